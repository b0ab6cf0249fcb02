/*
 * Wraps the AudioCacheService instance so a client bound in the same process can call it directly.
 * AudioCacheConnection casts the binder to this class.
 */
package com.evronor.radiocapitalfm;

import android.os.Binder;

/**
 * Binder returned by {@link AudioCacheService#onBind}; bound clients get the service from it.
 */
public class CacheBinder extends Binder {
	private final AudioCacheService service;

	public CacheBinder(AudioCacheService service) {
		this.service = service;
	}

	public AudioCacheService getService() {
		return service;
	}
}

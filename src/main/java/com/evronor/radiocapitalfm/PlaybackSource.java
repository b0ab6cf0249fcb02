/*
 * Lists the two places a screen may prefer: STREAM and CACHE.
 */
package com.evronor.radiocapitalfm;

/**
 * Where the screens prefer to play from.
 */
public enum PlaybackSource
{
	STREAM, CACHE
}

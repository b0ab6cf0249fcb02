/*
 * Broadcasts carry name(), so renaming a constant changes what receivers parse.
 */
package com.evronor.radiocapitalfm;

/**
 * The player's state, broadcast by name in AudioService's STATE_CHANGED.
 */
public enum PlaybackState
{
	Preparing, Playing, Paused, Stopped
}

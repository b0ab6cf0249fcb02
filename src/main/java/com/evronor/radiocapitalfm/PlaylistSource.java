/*
 * Only AUTOMATIC exists, and PlaylistStore saves and restores it by name.
 */
package com.evronor.radiocapitalfm;

/**
 * How a playlist's tracks were chosen.
 */
public enum PlaylistSource
{
	AUTOMATIC
}

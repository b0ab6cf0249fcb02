/*
 * Stored in preferences and broadcast by name, so renaming a constant breaks values saved earlier.
 */
package com.evronor.radiocapitalfm;

/**
 * Status of a playlist manager, kept in its preferences and sent by name in its broadcasts.
 */
public enum PlaylistStatus
{
	UNKNOWN,
	LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}

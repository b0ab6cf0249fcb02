/*
 * SHUFFLE makes Playlist.next pick a random index, and SEQUENTIAL steps by one.
 */
package com.evronor.radiocapitalfm;

/**
 * Order in which a playlist's tracks follow each other.
 */
public enum PlaylistMode
{
	SEQUENTIAL, SHUFFLE
}

/*
 * Three constants: no repeat, repeat of the current track, and repeat of the whole list.
 */
package com.evronor.radiocapitalfm;

/**
 * What happens when a track or the playlist ends.
 */
public enum RepeatMode
{
	OFF, ONE_TRACK, ALL_TRACKS
}

/*
 * Two constants that let playlist code tell a user-requested move apart from one caused by a track
 * finishing.
 */
package com.evronor.radiocapitalfm;

/**
 * Why a playlist moves to another track: a user's request or the end of a track.
 */
public enum TrackAdvance
{
	MANUAL, AUTOMATIC
}

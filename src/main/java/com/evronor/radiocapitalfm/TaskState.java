/*
 * Five constants that a background playlist task can report as it moves from waiting to running to
 * an outcome.
 */
package com.evronor.radiocapitalfm;

/**
 * The state of a playlist load, save or expansion.
 */
public enum TaskState
{
	PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}

/*
 * Holds only a process id, fixed at construction, for subclasses to build on.
 */
package com.ixvofen.naswall;

/**
 * A running process, known by its pid.
 */
public class ProcessEntry {

	public final int pid;

	public ProcessEntry(int pid) {
		this.pid = pid;
	}
}

/*
 * Names a process from the text of its /proc cmdline, taking everything before the first NUL and
 * trimming it. ProcFile supplies the text, and an empty name throws ProcessInfoException, so every
 * instance has a non-empty name.
 */
package com.ixvofen.naswall;

import java.io.IOException;

/**
 * A process of /proc whose name is read from its command line; an Android app process carries
 * its package name there, and a service process "package:service".
 */
public class ProcessInfo extends ProcessEntry {

	/** Thrown for a process without a command line, such as a kernel thread. */
	public static class ProcessInfoException extends Exception {
		public ProcessInfoException(int pid) {
			super("No command line for process " + pid);
		}
	}

	public final String processName;

	public ProcessInfo(int pid) throws IOException, ProcessInfoException {
		super(pid);
		String cmdline = new ProcFile("/proc/" + pid + "/cmdline").contents;
		// Arguments are NUL-separated, so "a.b:svc\0x" gives "a.b:svc". With no NUL, the whole
		// text is used.
		int end = cmdline.indexOf('\0');
		processName = (end >= 0 ? cmdline.substring(0, end) : cmdline).trim();
		if (processName.length() == 0) {
			throw new ProcessInfoException(pid);
		}
	}
}

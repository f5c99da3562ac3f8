/*
 * Writes to the Android log under one shared tag, but only after init has turned logging on, since
 * it starts disabled with the tag "logger". Every message is prefixed with the caller's
 * "(File:line)", found by creating an exception and reading its stack trace.
 */
package com.dalvirio.surya.android.util;

import android.util.Log;

public class Logger {
	
	private static String tag = "logger";
	private static boolean enabled = false;
	
	public static void init(String _tag, boolean _enabled) {
		tag = _tag;
		enabled = _enabled;
	}

	public void i(String s) {
		if(enabled)
			Log.i(tag, getFileName()+" : "+s);
	}

	public void i(String s, Throwable t) {
		if(enabled)
			Log.i(tag, getFileName()+" : "+s, t);
	}

	public void v(String s) {
		if(enabled)
			Log.v(tag, getFileName()+" : "+s);
	}

	public void v(String s, Throwable t) {
		if(enabled)
			Log.v(tag, getFileName()+" : "+s, t);
	}

	public static void d(String s) {
		if(enabled)
			Log.d(tag, getFileName()+" : "+s);
	}

	public static void d(String s, Throwable t) {
		if(enabled)
			Log.d(tag, getFileName()+" : "+s, t);
	}

	public static void w(String s) {
		if(enabled)
			Log.w(tag, getFileName()+" : "+s);
	}

	public static void w(String s, Throwable t) {
		if(enabled)
			Log.w(tag, getFileName()+" : "+s, t);
	}

	public static void e(String s) {
		if(enabled)
			Log.e(tag, getFileName()+" : "+s);
	}

	public static void e(String s, Throwable t) {
		if(enabled)
			Log.e(tag, getFileName()+" : "+s, t);
	}
	
	// Caller's "(File:line)" taken from the stack trace
	private static String getFileName() {
		Exception e = new Exception();
		StackTraceElement[] stack = e.getStackTrace();
		String ret = "";
		// Index 0 is this method and 1 the logging method, so 2 is its caller; a shorter trace
		// yields an empty prefix.
		if (stack.length > 2) {
			ret = "(" + stack[2].getFileName();
			ret += ":";
			ret += stack[2].getLineNumber() + ")";
		}
		return ret;
	}
}

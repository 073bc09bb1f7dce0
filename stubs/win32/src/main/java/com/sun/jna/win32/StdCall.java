/*
 * Stand-in for JNA's own com.sun.jna.win32.StdCall, for running stdcall interfaces on Linux against the
 * user32 and dwmapi stand-ins. JNA's version extends AltCallingConvention, which JNA refuses off Windows
 * ("Unrecognized calling convention: 63"); this empty one keeps the C convention. It must come ahead of
 * JNA's jar on the classpath.
 */
package com.sun.jna.win32;

public interface StdCall {
}

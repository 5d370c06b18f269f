/*
 * Static helpers: formatTime shows epoch milliseconds as local clock time, and byteToUnsignedInt
 * widens without sign (-1 becomes 255).
 */
package com.elrorix.midi.usb;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {
	public static String formatTime(long time) {
		return new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(time));
	}
	
	public static int byteToUnsignedInt(byte b) {
	    return b & 0xff;
	}
	
	/**
	 * The float cast makes the division floating-point, so a zero divisor yields Infinity or NaN
	 * rather than throwing.
	 */
	public static float safeDiv(int dividend, int divisor) {
		return (float)dividend / divisor;
	}
	
	public static float safeDiv(int dividend, long divisor) {
		return (float)dividend / divisor;
	}
	
	public static float safeDiv(long dividend, int divisor) {
		return (float)dividend / divisor;
	}
	
	public static float safeDiv(long dividend, long divisor) {
		return (float)dividend / divisor;
	}
}

/*
 * Prints one fixed version string to standard output.
 */
package com.dallaza.musicsmarthousekeeper;

/**
 * 输出版本号
 */
public class GetVersionCode {
	public static void main(String[] args) {
		// The literal is the only source of the printed value.
		System.out.println("1.2.2");
	}

}

/*
 * Holds one custom permission name as a string constant for code elsewhere.
 */
package com.miverex;

public final class Manifest {

	public final static class permission {
		public static final String miverex = "getui.permission.GetuiService.com.miverex";
	}
}

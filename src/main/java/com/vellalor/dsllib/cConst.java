/*
 * Holds five public integer constants with fixed values for use by other classes.
 */
package com.vellalor.dsllib;

public class cConst {
	public static final int CONST_S1 = 12;
	public static final int CONST_S2 = 5;
	public static final int CONST_S3 = 2014;
	public static final int CONST_S4 = 50;
	public static final int CONST_S5 = 10;
}

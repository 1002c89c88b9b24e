/*
 * Holds eleven layout resource IDs in private static fields, assigned once by the static
 * initializer.
 */
package com.solsatra.android.ANMP.GloftSRHM;

public final class LayoutResourceIds
{
	private static int layoutId1;
	private static int layoutId2;
	private static int layoutId3;
	private static int layoutId4;
	private static int layoutId5;
	private static int layoutId6;
	private static int layoutId7;
	private static int layoutId8;
	private static int layoutId9;
	private static int layoutId10;
	private static int layoutId11;
	
	static
	{
		// The values are consecutive in name order, so layoutIdN equals 2130903039 + N: layoutId1
		// is 2130903040 and layoutId11 is 2130903050.
		layoutId1 = 2130903040;
		layoutId2 = 2130903041;
		layoutId3 = 2130903042;
		layoutId4 = 2130903043;
		layoutId5 = 2130903044;
		layoutId6 = 2130903045;
		layoutId7 = 2130903046;
		layoutId8 = 2130903047;
		layoutId9 = 2130903048;
		layoutId10 = 2130903049;
		layoutId11 = 2130903050;
	}
}

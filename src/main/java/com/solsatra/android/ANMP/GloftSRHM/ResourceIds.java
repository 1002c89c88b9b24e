/*
 * Holds four int values with consecutive numbers in private static fields, plus a public
 * no-argument constructor.
 */
package com.solsatra.android.ANMP.GloftSRHM;

public final class ResourceIds
{
    public ResourceIds()
    {
    }
	
    private static int resourceIdFirst = 2130968576 /* 0x7f040000 */;

    private static int resourceIdSecond = 2130968577 /* 0x7f040001 */;

    private static int resourceIdThird = 2130968578 /* 0x7f040002 */;

    private static int resourceIdFourth = 2130968579 /* 0x7f040003 */;
}

/*
 * Holds twenty-eight integer resource IDs, two icons and twenty-six images, in private static
 * fields that the static initializer sets once when the class is first initialized.
 */
package com.solsatra.android.ANMP.GloftSRHM;

public final class ImageResourceIds
{
	private static int iconA;
	private static int iconB;
	private static int imageIdA;
	private static int imageIdB;
	private static int imageIdC;
	private static int imageIdD;
	private static int imageIdE;
	private static int imageIdF;
	private static int imageIdG;
	private static int imageIdH;
	private static int imageIdI;
	private static int imageIdJ;
	private static int imageIdK;
	private static int imageIdL;
	private static int imageIdM;
	private static int imageIdN;
	private static int imageIdO;
	private static int imageIdP;
	private static int imageIdQ;
	private static int imageIdR;
	private static int imageIdS;
	private static int imageIdT;
	private static int imageIdU;
	private static int imageIdV;
	private static int imageIdW;
	private static int imageIdX;
	private static int imageIdY;
	private static int imageIdZ;
	
	/**
	 * The values are the 28 consecutive numbers from 2131165184 to 2131165211, each used once, but
	 * they do not follow the letter order of the names: imageIdV holds the lowest value and
	 * imageIdB the highest.
	 */
	static
	{
		iconA = 2131165208;
		iconB = 2131165209;
		imageIdA = 2131165210;
		imageIdB = 2131165211;
		imageIdC = 2131165194;
		imageIdD = 2131165185;
		imageIdE = 2131165197;
		imageIdF = 2131165196;
		imageIdG = 2131165193;
		imageIdH = 2131165195;
		imageIdI = 2131165198;
		imageIdJ = 2131165201;
		imageIdK = 2131165199;
		imageIdL = 2131165200;
		imageIdM = 2131165186;
		imageIdN = 2131165203;
		imageIdO = 2131165204;
		imageIdP = 2131165202;
		imageIdQ = 2131165187;
		imageIdR = 2131165189;
		imageIdS = 2131165192;
		imageIdT = 2131165188;
		imageIdU = 2131165190;
		imageIdV = 2131165184;
		imageIdW = 2131165191;
		imageIdX = 2131165205;
		imageIdY = 2131165206;
		imageIdZ = 2131165207;
	}
}

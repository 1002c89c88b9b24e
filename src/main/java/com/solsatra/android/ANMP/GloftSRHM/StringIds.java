/*
 * Holds fifty-eight named integer identifiers as private static, non-final fields, readable and
 * writable only inside this class, which has no methods. The values run without gaps, rising by
 * one in declaration order from 2131034112 to 2131034169. Field names do not follow that sequence
 * exactly.
 */
package com.solsatra.android.ANMP.GloftSRHM;

public final class StringIds
{
    /**
     * The first of the run. Each later field is the one before it plus one, across the blank-line
     * groups too.
     */
    private static int DEFAULT = 2131034112;
    private static int AVAILABLE = 2131034113;
    private static int GAMEOVER = 2131034114;

    private static int CONGRATULATIONS = 2131034115;
    private static int SUBTUTORIALHINT_1 = 2131034116;
    private static int SUBTUTORIALHINT_2 = 2131034117;
    private static int SUBTUTORIALHINT_3 = 2131034118;
    private static int NOTIFICATION_BOOSTER = 2131034119;
    private static int NOTIFICATION_CANCEL = 2131034120;
    private static int OBJECTIVEBANNER_0 = 2131034121;
    private static int OBJECTIVEBANNER_1 = 2131034122;
    private static int OBJECTIVEBANNER_2 = 2131034123;
    private static int HELPERHINT_0 = 2131034124;

    private static int HELPERHINT_1 = 2131034125;
    private static int HELPERHINT_2 = 2131034126;
    private static int HELPERHINT_3 = 2131034127;
    private static int HELPERHINT_4 = 2131034128;
    private static int HELPERHINT_5 = 2131034129;
    /**
     * The value follows HELPERHINT_5 directly even though the name jumps from 5 to 7, so a hint's
     * number cannot be turned into an offset from HELPERHINT_0.
     */
    private static int HELPERHINT_7 = 2131034130;
    private static int HELPERHINT_8 = 2131034131;
    private static int HELPERHINT_9 = 2131034132;
    private static int HELPERHINT_10 = 2131034133;
    private static int HELPERHINT_11 = 2131034134;
    private static int HELPERHINTSTART_1 = 2131034135;
    private static int HELPERHINTSTART_2 = 2131034136;
    private static int FINALBOSSBANNER_0 = 2131034137;
    private static int FINALBOSSBANNER_1 = 2131034138;
    private static int FINALBOSSBANNER_2 = 2131034139;
    private static int BOSSBANNER_0 = 2131034140;

    private static int WARNING = 2131034141;
    private static int ASK_RATE = 2131034142;
    private static int THANKS_FOR_RATE = 2131034143;
    private static int LAB_PRESENTS = 2131034144;
    private static int LAB_MORE_INFO = 2131034145;
    private static int PURCHASE_BOOSTER = 2131034146;
    private static int PURCHASE_BOOST = 2131034147;
    /**
     * Java names are case-sensitive, so this field and wrong_code are separate fields with
     * separate values, 2131034148 here and 2131034161 there.
     */
    private static int WRONG_CODE = 2131034148;
    private static int TXT_RECEIVEABOOST = 2131034149;
    private static int PURCHASE_PROCESSING = 2131034150;
    private static int PURCHASE_NOTENOUGH_COINS = 2131034151;
    private static int PURCHASE_NOTENOUGH_COINS_MAIN = 2131034152;
    private static int PURCHASE_MORE_INFO = 2131034153;
    private static int PURCHASE_BUY = 2131034154;
    private static int BOOST_BONUS = 2131034155;
    private static int BOOST_BONUS_EXPLAIN = 2131034156;
    private static int BOOST_BLIND_DODGE = 2131034157;
    private static int BOOST_BLIND_DODGE_EXPLAIN = 2131034158;
    private static int BOOST_SLOW_DOWN = 2131034159;
    private static int BOOST_SLOW_DOWN_EXPLAIN = 2131034160;
    /**
     * Differs from WRONG_CODE only in case. Code that picks a field by name must match the case
     * exactly to get this value.
     */
    private static int wrong_code = 2131034161;
    private static int KEYWORD = 2131034162;
    private static int CODE = 2131034163;
    private static int UNLOCK = 2131034164;
    private static int GIVEMECODE = 2131034165;
    private static int NOW_JUST_CALL = 2131034166;
    private static int NO_THANKS2 = 2131034167;
    private static int LINK = 2131034168;
    /**
     * The last and highest value; a new entry placed after it would continue at 2131034170 to keep
     * the run without gaps.
     */
    private static int FOR_INSTANCES = 2131034169;
}

/*
 * Holds eleven named integer identifiers as private static, non-final fields, so only code inside
 * this class can read or change them; the class has no methods.
 */
package com.solsatra.android.ANMP.GloftSRHM;

public final class ColorIds
{    
    /**
     * Values rise by one in declaration order, from 0x7f060000 here to 0x7f06000a for
     * Textbox_Disabled.
     */
    private static int Background = 0x7f060000;
    private static int Base = 0x7f060001;
    private static int Textbox = 0x7f060002;
    private static int Textbox_Shadow = 0x7f060003;
    private static int Textbox_Tabbed = 0x7f060004;
    private static int Textbox_Selected = 0x7f060005;
    private static int Textbox_Selected_Tabbed = 0x7f060006;
    private static int Textbox_Text = 0x7f060007;
    private static int Textbox_Hint = 0x7f060008;
    private static int Textbox_Border = 0x7f060009;
    private static int Textbox_Disabled = 0x7f06000a;
}

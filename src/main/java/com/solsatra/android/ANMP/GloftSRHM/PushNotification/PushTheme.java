/*
 * init reads the status bar event text appearance once. The getters then return its colour and
 * size, or the defaults (null and 14) when init never ran or the style gives no value.
 */
package com.solsatra.android.ANMP.GloftSRHM.PushNotification;

import android.content.Context;
import android.content.res.TypedArray;

import com.solsatra.android.ANMP.GloftSRHM.R;

/**
 * Look of the custom notification: the platform's notification text colour and size.
 */
public class PushTheme
{
    private static Integer textColor = null;
    private static float textSize = 14f;

    public static void init(Context context)
    {
        // attributes in ascending id order, as obtainStyledAttributes needs
        TypedArray style = context.obtainStyledAttributes(android.R.style.TextAppearance_StatusBar_EventContent,
            new int[] { android.R.attr.textSize, android.R.attr.textColor });
        // Index 1 is textColor, following the array order above; null when the style sets no
        // colour.
        textColor = style.hasValue(1) ? Integer.valueOf(style.getColor(1, 0)) : null;
        if (style.hasValue(0))
        {
            // getDimension gives pixels, and dividing by scaledDensity turns them back into sp: 21
            // px at a scaledDensity of 1.5 gives 14.
            textSize = style.getDimension(0, 0) / context.getResources().getDisplayMetrics().scaledDensity;
        }
        style.recycle();
    }

    public static int getIcon()
    {
        return R.drawable.pn_icon;
    }

    public static Integer getTextColor()
    {
        return textColor;
    }

    public static float getTextSize()
    {
        return textSize;
    }
}

/*
 * Sets this TextView's typeface, at construction, from an asset font whose path comes from the
 * data_downloader_custom_font_name string resource.
 */
package com.solsatra.layout;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftSRHM.R;

public class DataDownloaderTextView extends TextView {

    private DataDownloaderTextView(Context context) {

        super(context);
        // The call follows super so that getContext can supply the assets and the string.
        applyCustomFont();
    }

    public DataDownloaderTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        applyCustomFont();
    }

    public DataDownloaderTextView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        applyCustomFont();
    }

    private void applyCustomFont() {

        // Edit mode skips the asset lookup, so previews draw with the default font.
        if (!isInEditMode()) {

            try {

                // The same resource name serves the Button variant, so both widgets share one
                // font.
                setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                        getContext().getString(R.string.data_downloader_custom_font_name)));

            } catch (Exception e) {

                // Keep the default typeface if the font asset can't be loaded.
            }
        }
    }
}

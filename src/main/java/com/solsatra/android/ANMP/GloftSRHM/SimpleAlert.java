/*
 * Builds a non-cancelable alert dialog with optional positive and negative buttons. Every button
 * dismisses the dialog, and a dismissal or cancel writes a line to the debug log.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class SimpleAlert
{
    /**
     * Returns an unshown Dialog that the caller must show. The dialog is owned by ownerActivity
     * and built with context.
     */
    public static Dialog Create(Activity ownerActivity, Context context, String title, String message, String button1, String button2)
    {
        Log.d("GAME", "------- SimpleAlert::Create");
                
        AlertDialog.Builder builer = new AlertDialog.Builder(context);

        builer.setTitle(title);
        builer.setMessage(message);
        // Back-press cancellation is disabled, so a dialog without buttons can only be closed by
        // code.
        builer.setCancelable(false);

	    // A null or empty label leaves the button out. If both labels are empty, the dialog shows
	    // no buttons.
	    if (button1 != null && button1.length() != 0)
        {           
            DialogInterface.OnClickListener okListener = null;

            // Either class does the same thing, since both inherit the same dismissing onClick;
            // only the listener's class depends on whether a title is set.
            if (title != null && title.length() != 0)
                okListener = new PositiveClickListenerWithTitle();
            else
                okListener = new PositiveClickListener();

            builer.setPositiveButton(button1, okListener);
        }

        if (button2 != null && button2.length() != 0)
        {
            DialogInterface.OnClickListener cancelListener = new NegativeClickListener();
            builer.setNegativeButton(button2, cancelListener);
        }

        // Runs only on programmatic cancel, because setCancelable(false) blocks back-press
        // cancellation.
        builer.setOnCancelListener(new CancelListener());
        
        
        
        Dialog dialog = builer.create();
        // Ties the dialog to the activity so that getOwnerActivity on the dialog returns it.
        dialog.setOwnerActivity(ownerActivity);
        // Set after create() on the built dialog, so it logs every close, whether from a button or
        // from code.
        dialog.setOnDismissListener(new DismissListener());
        
        return dialog;
    }

    // Each button closes the alert.
    static class PositiveClickListenerWithTitle implements DialogInterface.OnClickListener
    {
        @Override
        public final void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }
    }

    /**
     * Subclasses add no behaviour; they only give each button its own listener type.
     */
    static final class PositiveClickListener extends PositiveClickListenerWithTitle
    {
    }

    static final class NegativeClickListener extends PositiveClickListenerWithTitle
    {
    }

    static final class CancelListener implements DialogInterface.OnCancelListener
    {
        @Override
        public final void onCancel(DialogInterface dialog)
        {
            Log.d("GAME", "------- SimpleAlert cancelled");
        }
    }

    static final class DismissListener implements DialogInterface.OnDismissListener
    {
        @Override
        public final void onDismiss(DialogInterface dialog)
        {
            Log.d("GAME", "------- SimpleAlert dismissed");
        }
    }
};

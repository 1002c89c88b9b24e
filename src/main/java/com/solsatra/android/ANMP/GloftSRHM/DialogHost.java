package com.solsatra.android.ANMP.GloftSRHM;

/**
 * What a dialog's button listener keeps of the screen that shows the dialog
 * (CancelDialogListener, DismissDialogListener); their clicks do not use it.
 */
interface DialogHost
{
}

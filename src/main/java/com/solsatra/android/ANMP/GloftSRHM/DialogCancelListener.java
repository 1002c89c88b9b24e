/*
 * Clears GLiveMain.inputDialogOpen when the interact dialog is cancelled, so ItemsTouchListener
 * opens a new dialog on the next tap.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    private ItemsTouchListener p_itemsTouchListener;
    
	DialogCancelListener(final ItemsTouchListener p_itemsTouchListener) 
    {
		this.p_itemsTouchListener = p_itemsTouchListener;
	}

	@Override
	public final void onCancel(DialogInterface dialog) 
	{
		GLiveMain.inputDialogOpen = false;
	}
}

package com.solsatra.android.ANMP.GloftSRHM;

import android.content.DialogInterface;

/**
 * Dialog click listener holding a DialogHost reference; its onClick body is empty, so clicks run
 * no code here.
 */
final class DismissDialogListener implements DialogInterface.OnClickListener
{
	private DialogHost host;
	    
	DismissDialogListener(DialogHost host)
	{
		this.host = host;
	}
	    
	@Override
	public final void onClick(DialogInterface dialog, int i)
	{

	}
}

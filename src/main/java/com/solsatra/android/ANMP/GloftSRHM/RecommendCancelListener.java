package com.solsatra.android.ANMP.GloftSRHM;

import android.content.DialogInterface;

/**
 * Clears recommendOpen when the recommend dialog is cancelled, so the button can open it again.
 */
final class RecommendCancelListener implements DialogInterface.OnCancelListener
{
	private RecommendTouchListener p_recommendTouchListener;

	RecommendCancelListener(final RecommendTouchListener p_recommendTouchListener)
	{
		this.p_recommendTouchListener = p_recommendTouchListener;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		// Cancelling skips the item listeners, which otherwise clear this flag.
		GLiveMain.recommendOpen = false;
	}
}

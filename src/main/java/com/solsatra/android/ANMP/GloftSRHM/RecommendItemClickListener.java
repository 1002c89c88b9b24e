package com.solsatra.android.ANMP.GloftSRHM;

import android.content.DialogInterface;

/**
 * Options for the full recommend dialog: 0 loads the Facebook recommend page; 1 (Twitter) and 2
 * (e-mail) are the options of TwitterOrMailItemClickListener.
 */
final class RecommendItemClickListener implements DialogInterface.OnClickListener
{
	private RecommendTouchListener p_recommendTouchListener;

	RecommendItemClickListener(final RecommendTouchListener p_recommendTouchListener)
	{
		this.p_recommendTouchListener = p_recommendTouchListener;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int selectedOption)
	{
		GLiveMain.recommendOpen = false;

		// Options from 1 shift down by one, so 1 becomes Twitter (0) and 2 becomes e-mail (1).
		// Higher values do nothing there.
		if (selectedOption == 0)
			GLiveMain.webView.loadUrl(GLiveMain.baseUrl + "recommend/facebook/?ggi=" + GLiveMain.gginame);
		else
			new TwitterOrMailItemClickListener(p_recommendTouchListener).onClick(dialogInterface, selectedOption - 1);
	}
}

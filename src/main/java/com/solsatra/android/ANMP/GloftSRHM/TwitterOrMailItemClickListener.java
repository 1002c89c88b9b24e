package com.solsatra.android.ANMP.GloftSRHM;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Options for the recommend dialog without Facebook: 0 loads the Twitter recommend page and 1
 * starts an e-mail with the game's GL Live link.
 */
final class TwitterOrMailItemClickListener implements DialogInterface.OnClickListener
{
	private RecommendTouchListener p_recommendTouchListener;

	TwitterOrMailItemClickListener(final RecommendTouchListener p_recommendTouchListener)
	{
		this.p_recommendTouchListener = p_recommendTouchListener;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int selectedOption)
	{
		// Cleared for any option before the page load or the mail starts.
		GLiveMain.recommendOpen = false;

		if (selectedOption == 0)
			GLiveMain.webView.loadUrl(GLiveMain.baseUrl + "recommend/twitter/?ggi=" + GLiveMain.gginame);

		// message/rfc822 asks for mail apps. The text is baseUrl, then "?ggi=", then gginame.
		if (selectedOption == 1)
			GLiveMain.webView.getContext().startActivity(new Intent(Intent.ACTION_SEND).setType("message/rfc822").putExtra(Intent.EXTRA_TEXT, GLiveMain.baseUrl + "?ggi=" + GLiveMain.gginame));
	}
}

package com.solsatra.android.ANMP.GloftSRHM;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Link handling for the IGP page: market and YouTube links go to their apps, the signal-back URL
 * closes the IGP, info and redirect pages open in the browser, anything else loads in place.
 * After each page canGoBack tells the back key whether to go back in the page or close.
 */
final class GameWebViewClient extends WebViewClient
{
	private IGPFreemiumActivity activity;

	GameWebViewClient(IGPFreemiumActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Returning true means the URL was handled here. Returning false makes the WebView load it in
	 * place.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// The prefixes are checked in order, so a URL matching both the signal-back prefix and an
		// info or redirect prefix closes the IGP.
		if (url.startsWith("market://")) {
			IGPFreemiumActivity.openMarketFrom(activity, url);
		} else if (url.startsWith("vnd.youtube:")) {
			IGPFreemiumActivity.openYoutubeFrom(activity, url);
		} else if (url.startsWith(IGPFreemiumActivity.signalBackUrl)) {
			activity.closeAd();
		} else if (url.startsWith(IGPFreemiumActivity.infoUrl) || url.startsWith(IGPFreemiumActivity.redirectBaseUrl)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		// This is refreshed after every finished page, so it reflects the last page loaded.
		IGPFreemiumActivity.canGoBack = view.canGoBack();
	}
}

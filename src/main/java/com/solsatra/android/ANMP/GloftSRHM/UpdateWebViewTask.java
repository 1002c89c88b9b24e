/*
 * Runnable that calls GLiveMain.updateWebView when run, keeping the JavaScript interface it was
 * built with.
 */
package com.solsatra.android.ANMP.GloftSRHM;

final class UpdateWebViewTask implements Runnable
{
	    private GLiveMain.GLiveJavaScriptInterface jsInterface;
	    
	    UpdateWebViewTask(GLiveMain.GLiveJavaScriptInterface glivejavascriptinterface)
	    {
	    	jsInterface = glivejavascriptinterface;
	    }
	    
	    @Override
	    public final void run()
	    {
	        GLiveMain.updateWebView();
	    }
}

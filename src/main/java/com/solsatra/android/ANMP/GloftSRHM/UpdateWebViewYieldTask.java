/*
 * Runnable that calls GLiveMain.updateWebView and then Thread.yield, hinting the scheduler to let
 * other threads run.
 */
package com.solsatra.android.ANMP.GloftSRHM;

final class UpdateWebViewYieldTask implements Runnable
{
	    private GLiveMain.GLiveJavaScriptInterface jsInterface;

	    UpdateWebViewYieldTask(GLiveMain.GLiveJavaScriptInterface glivejavascriptinterface)
	    {
	    	jsInterface = glivejavascriptinterface;
	    }
	    
	    @Override
	    public final void run()
	    {
	        GLiveMain.updateWebView();
	        Thread.yield();
	    }
}

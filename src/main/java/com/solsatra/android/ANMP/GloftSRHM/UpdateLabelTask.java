/*
 * Runnable that sets GLiveMain's title label, refreshes its web view, then sets titleUpdated.
 */
package com.solsatra.android.ANMP.GloftSRHM;

final class UpdateLabelTask implements Runnable
{
	    private GLiveMain.GLiveJavaScriptInterface jsInterface;
	    
	    UpdateLabelTask(GLiveMain.GLiveJavaScriptInterface glivejavascriptinterface)
	    {
	        jsInterface = glivejavascriptinterface;
	    }
	    
	    @Override
	    public final void run()
	    {
	        // Twitter takes precedence over Facebook, and both take precedence over the indexed
	        // titles.
	        if(GLiveMain.isTwitter)
	        {
	            GLiveMain.titleView.setText("Twitter");
	        } 
	        else
	        if(GLiveMain.isFacebook)
	        {
	            GLiveMain.titleView.setText("Facebook");
	        } 
	        else
	        if(jsInterface.titleIndex > 0 && GLiveMain.titles[jsInterface.titleIndex - 1] != null)
	        {
	            GLiveMain.titleView.setText(GLiveMain.titles[jsInterface.titleIndex - 1]);
	        } 
	        else
	        {
	            GLiveMain.titleView.setText("");
	        }
	        GLiveMain.updateWebView();
	        GLiveMain.titleUpdated = true;
	    }
}

/*
 * Answers a friend request from a dialog by loading GLiveMain's response URL in its web view, with
 * FRIEND_ID replaced by the current friendId.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.content.DialogInterface;

final class FriendInviteDialogListener implements DialogInterface.OnClickListener
{
	private FriendRequestItemClickListener parent;
	    
	FriendInviteDialogListener(FriendRequestItemClickListener friendRequestListener)
	{
		parent = friendRequestListener;
	}
	    
	@Override
	public final void onClick(DialogInterface dialogInterface, int selectedOption)
	{
		// Option 0 appends "1" and option 1 appends "0" to the URL; any other index loads nothing.
		if (selectedOption == 0)
        {
    		GLiveMain.webView.loadUrl(GLiveMain.friendResponseUrl.replace("FRIEND_ID", GLiveMain.friendId) + 1);
        }
        if (selectedOption == 1)
        {
            GLiveMain.webView.loadUrl(GLiveMain.friendResponseUrl.replace("FRIEND_ID", GLiveMain.friendId) + 0);
        }
	}
}

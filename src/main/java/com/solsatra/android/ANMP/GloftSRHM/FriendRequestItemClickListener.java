package com.solsatra.android.ANMP.GloftSRHM;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Options for the items dialog when the user shown has sent a friend request: 0 and 1 as in
 * ProfileOrCompareItemClickListener, and 2 asks whether to accept or refuse the request.
 */
final class FriendRequestItemClickListener implements DialogInterface.OnClickListener
{
	private ItemsTouchListener p_itemsTouchListener;

	FriendRequestItemClickListener(final ItemsTouchListener p_itemsTouchListener)
	{
		this.p_itemsTouchListener = p_itemsTouchListener;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int selectedOption)
	{
		// Every option goes through ProfileOrCompareItemClickListener first, and option 2 also
		// opens the answer dialog.
		new ProfileOrCompareItemClickListener(p_itemsTouchListener).onClick(dialogInterface, selectedOption);

		if (selectedOption == 2)
		{
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(p_itemsTouchListener.main.context);
			// The title and the answer items are both picked by the language index selectedIndex.
			localBuilder.setTitle(p_itemsTouchListener.main.getString(GLiveMain.titleIds[GLiveMain.selectedIndex]));
			localBuilder.setItems(p_itemsTouchListener.answerItems[GLiveMain.selectedIndex], new FriendInviteDialogListener(this));
			// The new dialog is stored in GLiveMain.activeDialog and replaces any dialog stored
			// there before.
			GLiveMain.activeDialog = localBuilder.create();
			GLiveMain.activeDialog.show();
		}
	}
}

package com.solsatra.android.ANMP.GloftSRHM;

import android.content.DialogInterface;

/**
 * Options for the items dialog when the user shown is a friend: 0 opens the user's entry in the
 * overlay and 1 loads the compare page, as in ProfileOrCompareItemClickListener.
 */
final class FriendItemClickListener implements DialogInterface.OnClickListener
{
	private ItemsTouchListener p_itemsTouchListener;

	FriendItemClickListener(final ItemsTouchListener p_itemsTouchListener)
	{
		this.p_itemsTouchListener = p_itemsTouchListener;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int selectedOption)
	{
		// Every option goes to ProfileOrCompareItemClickListener unchanged; this class adds no
		// handling of its own.
		new ProfileOrCompareItemClickListener(p_itemsTouchListener).onClick(dialogInterface, selectedOption);
	}
}

/*
 * Accepts an edit only when every inserted character is an ASCII letter, digit or space and the
 * resulting text fits within maxLength; otherwise the field keeps its current text.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.text.InputFilter;
import android.text.Spanned;

final class AlphanumericInputFilter implements InputFilter
{
    private int maxLength;
	
	public AlphanumericInputFilter(int maxLength)
	{
		this.maxLength = maxLength;
	}
	
	private String allowedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ";
	
	// Accepts only letters, digits and spaces while the text stays within the length limit
	@Override
	public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// The resulting length is the current length, minus the replaced span, plus the inserted
		// span: 10 chars with 2 replaced by 3 gives 11.
		if (dest.length() - (dend - dstart) + (end - start) <= maxLength)
		{
			for (int i = start; i < end; i++)
			{
				boolean allowed = false;
				
				for (int j = 0; j < allowedChars.length(); j++)
				{
					if (source.charAt(i) == allowedChars.charAt(j))
					{
						allowed = true;
					}
				}
				
				if (!allowed)
				{
					// One disallowed character rejects the whole insertion, not just that
					// character.
					return "";
				}
			}
			
			// null keeps source as typed.
			return null;
		}
		
		return "";
	}
	
}

/*
 * Lays out YoText children in one row, each starting where the previous one's scaled width ends;
 * RefreshTextPosition redoes this after any text changes width.
 */
package com.welmelor.lib.util.widget;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;

public final class YoTextArray extends Entity
{
	public ArrayList<YoText>	mTextArray	= new ArrayList<YoText>();

	public YoTextArray(YoText... text_array)
	{
		int offsetX_sum = 0;
		for (int i = 0; i < text_array.length; i++)
		{
			YoText tmp = text_array[i];
			mTextArray.add(tmp);
			attachChild(tmp);

			tmp.setPosition(offsetX_sum, 0);
			// The int sum truncates each added width.
			offsetX_sum += tmp.getWidthScaled();
		}
	}

	public final void RefreshTextPosition()
	{
		int offsetX_sum = 0;
		for (YoText text : mTextArray)
		{
			text.setPosition(offsetX_sum, 0);
			offsetX_sum += text.getWidthScaled();
		}
	}

	public final YoText getText(int AtIndex)
	{
		// An index past the end gives null.
		return (AtIndex < mTextArray.size()) ? mTextArray.get(AtIndex) : null;
	}
}

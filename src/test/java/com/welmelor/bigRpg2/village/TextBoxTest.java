package com.welmelor.bigRpg2.village;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.welmelor.lib.R;
import com.welmelor.lib.input.YoInputWindow;
import com.welmelor.lib.input.YoTextInputListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The text box that names a character (job 27) and confirms a deletion (job 25); no launch. */
@RunWith(RobolectricTestRunner.class)
public class TextBoxTest {
	/** The name box takes 14 weights: a Chinese character weighs two, spaces go. */
	@Test
	public void theTextBoxCutsAtItsWeight() {
		assertEquals("一二三四五六七", typed("一二三四五六七八", 14));
		assertEquals("abcdefghijklmn", typed("abc defghijklmnop", 14));
	}

	private static String typed(final String pText, final int pMax) {
		final String[] got = new String[1];
		YoInputWindow.setTextboxDetail("", pMax);
		YoInputWindow.setInputListener(new YoTextInputListener() {
			@Override
			public void onTextInput(final String s) {
				got[0] = s;
			}
		});
		final YoInputWindow input = Robolectric.buildActivity(YoInputWindow.class).setup().get();
		((EditText) input.findViewById(R.id.editText1)).setText(pText);
		input.findViewById(R.id.button1).performClick();
		assertTrue(input.isFinishing());
		return got[0];
	}
}

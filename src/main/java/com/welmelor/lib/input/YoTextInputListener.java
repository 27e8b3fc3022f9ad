package com.welmelor.lib.input;

/**
 * Callback if the input is done
 */
public abstract class YoTextInputListener {
	public abstract void onTextInput(String s);
}

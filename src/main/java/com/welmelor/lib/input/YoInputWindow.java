/*
 * Runs a text-entry screen whose settings come from static fields set before it starts. onCreate
 * fills the box with the preset text and fakes a tap on it after 200 ms. When OK is pressed, it
 * removes spaces, cuts the text to the weight limit, writes it to the ChangeableText if one is set
 * and passes it to the listener if one is set. Then it closes.
 */
package com.welmelor.lib.input;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welmelor.lib.R;

import org.anddev.andengine.entity.text.ChangeableText;

public class YoInputWindow extends Activity {
	boolean mIsOkClicked = false;
	static String mWindowTitle;
	static ChangeableText mEditText = null;
	/**
	 * Weight limit: a character above code 126 weighs 2 and any other weighs 1.
	 */
	static int mMaxTextLength = -1;
	static String mText;
	static YoTextInputListener mInputListener = null;
	
	@SuppressLint("Recycle")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.textinput);
		Button okButton = (Button) findViewById(R.id.button1);
		final EditText edit = (EditText) findViewById(R.id.editText1);
		edit.setText(mText);
		Handler handler = null;
		
		handler = new Handler();
		// Simulate a tap on the text box so it gets focus
		handler.postDelayed(new Runnable(){
			public void run() {
				// A down event followed by an up event at 0,0 of the box, dispatched directly,
				// acts as a tap so the box takes focus.
				MotionEvent aCancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 
		                MotionEvent.ACTION_DOWN, 0, 0, 0);
				edit.dispatchTouchEvent(aCancelEvent);
				
				aCancelEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 
		                MotionEvent.ACTION_UP, 0, 0, 0);
				edit.dispatchTouchEvent(aCancelEvent);
			}}, 200);
		
		okButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mIsOkClicked = true;
				EditText edit = (EditText) findViewById(R.id.editText1);
				String text = edit.getText().toString();
				// Only plain spaces are removed; other whitespace stays.
				text = text.replaceAll(" ", "");
				
				// Limit by weight
				int startWeight = 0;
				int stopAtChar = 0;
				// The loop stops on the character that pushes the weight over the limit, and that
				// character is dropped. With limit 3 and "aéb", the weights run 1, 3, 4, so "aé"
				// is kept. With the default of -1 the first character already exceeds the limit,
				// so the result is empty.
				for(stopAtChar = 0 ; stopAtChar < text.length() ; ++stopAtChar){
					char token = text.charAt(stopAtChar);
					if(token > 126){
						startWeight += 2;
					} else {
						startWeight += 1;
					}
					
					if(startWeight > mMaxTextLength){break;}
				}
				text = text.substring(0, stopAtChar);
				
				if(mEditText != null){
					mEditText.setText(text);
				}
				
				if(mInputListener != null){
					mInputListener.onTextInput(text);
				}
				YoInputWindow.this.finish();
			}});
		
		this.setTitle(mWindowTitle);
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public static void setInputListener(YoTextInputListener inputListener){
		mInputListener = inputListener;
	}
	
	public static void setInputDetail(String windowTitle, ChangeableText editText){
		mWindowTitle = windowTitle;
		mEditText = editText;
	}
	
	/**
	 * mText is read when onCreate runs and mMaxTextLength when OK is pressed.
	 */
	public static void setTextboxDetail(String text, int maxLength){
		mText = text;
		mMaxTextLength = maxLength;
	}
}

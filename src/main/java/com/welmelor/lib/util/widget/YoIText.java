/*
 * Lets text-showing objects such as YoSpriteText be driven through one setText call.
 */
package com.welmelor.lib.util.widget;

/**
 * <p>達到多型可以控制Text的東西</p>
 * <p>e.g.</p><p>
 * YoJumpNumber會使用</p>
 */
public interface YoIText {
	public void setText(String string);
}

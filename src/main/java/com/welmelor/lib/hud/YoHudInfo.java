/*
 * Holds a HUD layer's name, z-index and modal-touch flag for the YoHud(YoHudInfo) constructor.
 */
package com.welmelor.lib.hud;

public final class YoHudInfo
{
	String mName;
	int mZIndex;
	boolean mModalTouch = false;

	public YoHudInfo( String name, int zIndex )
	{
		this.mName = name;
		this.mZIndex = zIndex;
	}
}

/*
 * Keeps one shared registry of named YoHud layers and stacks the visible ones as a chain of child
 * scenes on a HUD installed on the camera. Layers are registered by name in addHudLayer.
 * showHudLayer and hideHudLayer toggle a layer, and then _sortHudLayer rebuilds the chain from the
 * visible layers in ascending z-index. A counter lets several callers share the "Back" blocking
 * layer, and hideTopmostLayer closes the highest visible auto-hide layer. The blocking layer and
 * the ad layer are built by a timer one second after construction.
 */
package com.welmelor.lib.hud;

import android.util.Log;

import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.widget.YoButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.anddev.andengine.engine.camera.hud.HUD;

public final class YoHudMgr extends HUD {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static YoHudMgr instance;
	
	YoActivity mBaseActivity = YoActivity.getBaseActivity();
	/**
	 * The HUD set on the camera; layers are attached to this object, not to the manager itself,
	 * even though the manager extends HUD.
	 */
	HUD mHud;
	/**
	 * Keyed by layer name, so adding a layer whose name is already present replaces the map entry.
	 */
	HashMap<String, YoHud> mHudLayers = new HashMap<String, YoHud>();
	
	/**
	 * Number of showBlockHud calls not yet matched by hideBlockHud.
	 */
	int mBlockLayerCounter;
	
	boolean mShouldShowYoAd = true;
	YoAdHud mYoAdHud;
	
	public static YoHudMgr getInstance(){
		if(instance == null){
			instance = new YoHudMgr();
		}
		return instance;
	}
	
	private YoHudMgr(){
		mHud = new HUD();
		YoActivity.CAMERA.setHUD(mHud);
		
		mBaseActivity.createStrokeFont("FPS");
		mBaseActivity.createFont("White20", 20, 1024);

		// ::Init blocking HUD layer::
		new YoTimer(1f){
			@Override
			public void onTimePassed() {
				YoHud mBlockLayer = new YoHud("Back", -1);
				// A fully transparent 800 by 800 button at the origin whose click handler only
				// logs, so taps on it do nothing else.
				YoButton blockBg = new YoButton(mBlockLayer.mScene, 0, 0, 800, 800, YoActivity.getBaseActivity().getTexture("_black")){
					@Override
					public void onClickedEvent() {
						Log.e("YoHudMgr", "black bg");
					}
				};
				blockBg.setAlpha(0f);
				mBlockLayer.attachChild(blockBg);

				// Init YoAd hud if in ReleaseMode
				if(mBaseActivity.isReleaseMode()){
					mYoAdHud = YoAdHud.getInstance();
				}

				// Stops the timer after its first run so the layers are built once.
				super.stop();
			}
		}.start();
	}
	
	/**********************************************************************************
	 * # Core
	 **********************************************************************************/
	public HUD getHud(){
		return mHud;
	}
	
	
	
	public void showBlockHud(){
		// Only the first of nested calls shows the layer; after two calls the counter is 2, and
		// one hideBlockHud leaves the layer visible.
		if(mBlockLayerCounter == 0){
			showHudLayer("Back");
		}
		mBlockLayerCounter++;
	}
	
	public void hideBlockHud(){
		mBlockLayerCounter--;
		
		if(mBlockLayerCounter == 0){
			hideHudLayer("Back");
		}
		
		// A surplus hide takes the counter from 0 to -1, which hides nothing, and it is reset to 0
		// so the next showBlockHud shows the layer again.
		if(mBlockLayerCounter < 0){
			mBlockLayerCounter = 0;
		}
	}
	
	public void addHudLayer(YoHud hudLayer){
		mHudLayers.put(hudLayer.getName(), hudLayer);
		mHud.attachChild(hudLayer);
		mHud.sortChildren();
		
		// DEBUG
		ArrayList<YoHud> gg = new ArrayList<YoHud>();
		for (Map.Entry<String, YoHud> pairs : mHudLayers.entrySet()) {
			gg.add(pairs.getValue());
		}
		
		_sortHudLayer();
	}
	
	public void showHudLayer(String layerName){
		YoHud hudLayer = mHudLayers.get(layerName);
		
		if(hudLayer != null){
			hudLayer.setVisible(true);
			// Undoes the off-screen offset that hideHudLayer applies.
			hudLayer.setPosition(0, 0);
			_sortHudLayer();
		}
	}
	
	public void hideHudLayer(String layerName){
		YoHud hudLayer = mHudLayers.get(layerName);
		
		if(hudLayer != null){
			hudLayer.setVisible(false);
			
			// mParentScene is set by _sortHudLayer, so only a layer that is currently chained gets
			// detached.
			if(hudLayer.mParentScene != null){
				hudLayer.detach();
			}
			
			_sortHudLayer();
			hudLayer.setPosition(-100000, -100000);
		}
	}
	
	/**
	 * Returns false when no layer is both visible and auto-hide. Otherwise it hides the one with
	 * the largest z-index, calls its onAutoHide and returns true; on equal z-index the winner
	 * depends on map iteration order.
	 */
	public boolean hideTopmostLayer() {
		ArrayList<YoHud> visibleHud = new ArrayList<YoHud>();
		for (Map.Entry<String, YoHud> pairs : mHudLayers.entrySet()) {
			YoHud entry = pairs.getValue();
			if (entry.isVisible() && entry.isAutoHide()) {
				visibleHud.add(entry);
			}
		}

		// sorting
		for (int i = visibleHud.size() - 1; i > 0; i--) {
			for (int j = 0; j < i; j++) {
				if (visibleHud.get(j + 1).getZIndex() < visibleHud.get(j).getZIndex()) {
					YoHud temp = visibleHud.get(j);
					visibleHud.set(j, visibleHud.get(j + 1));
					visibleHud.set(j + 1, temp);
				}
			}
		}

		if (!visibleHud.isEmpty()) {
			visibleHud.get(visibleHud.size() - 1).hide();
			visibleHud.get(visibleHud.size() - 1).onAutoHide();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Detaches every visible layer and sorts them by ascending z-index with a bubble sort. The
	 * lowest becomes the child scene of mHud, and each next layer becomes the child of the one
	 * before it.
	 */
	private void _sortHudLayer(){
		ArrayList<YoHud> visibleHud = new ArrayList<YoHud>();
		
		for (Map.Entry<String, YoHud> pairs : mHudLayers.entrySet()) {
			YoHud entry= pairs.getValue();
			
			if(entry.isVisible()){
				visibleHud.add(entry);
				entry.detach();
			}
		}
		
		// sorting
	    int i,j, n = visibleHud.size()-1;
	    for (i=n; i>0; --i)
	       for (j=0; j<i; ++j)
	          if ( visibleHud.get(j+1).getZIndex() < visibleHud.get(j).getZIndex())
	          {
	             YoHud k = visibleHud.get(j);
	             visibleHud.set(j, visibleHud.get(j+1));
	             visibleHud.set(j+1, k);
	          }
		
		// Sorted position of the last layer that asks for modal touch, or -1 if none does.
		int latestModalTouch = -1;
		for(i = 0 ; i < visibleHud.size() ; ++i){
			if(visibleHud.get(i).mModalTouch){
				latestModalTouch = i;
			}
		}

		YoHud lastHud = null;
		for(i = 0 ; i < visibleHud.size() ; ++i){
			YoHud currentHud = visibleHud.get(i);
			// Every layer up to and including that one is attached modally; with three layers and
			// only the middle one modal, the value is 1, so layers 0 and 1 are modal and layer 2
			// is not.
			boolean isModal = i <= latestModalTouch ? true : false;
			
			if(lastHud == null){
				mHud.setChildScene(currentHud.getScene(), false, false, isModal);
				currentHud.mParentScene = mHud;
			} else {
				lastHud.setChildScene(currentHud.getScene(), isModal);
				currentHud.getScene().setParent(lastHud);
				currentHud.mParentScene = lastHud.getScene();
			}
			lastHud = currentHud;
		}
	}
	
	/**
	 * Returns true when ads are switched off or the ad was shown. It returns false only when ads
	 * are on but the ad layer is missing or not ready.
	 */
	public boolean showYoAd(){
		if(mShouldShowYoAd){
			if(mYoAdHud != null && mYoAdHud.mIsYoAdReady){
				mYoAdHud.show();
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
}

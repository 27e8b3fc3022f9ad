/*
 * Runs a gacha chest screen: a background layer with three invisible purchase zones, a diamond bar
 * and a close button, plus a "Gacha" menu that plays the chest-opening animation. A zone either
 * spends the free chest (left zone only) or goes through the bag check into showIsBuyMsg, which
 * compares diamonds with the zone's price and asks for confirmation. On confirm, showGetItemEffect
 * opens the menu with the matching chest and showItemGet adds the item icon; the icon only scales
 * in after the chest is tapped, and then the close overlay appears. The overlay hides the menu,
 * shows the item panel and detaches the icon. mIsShowGachaEffect blocks the back key while the
 * menu is open.
 */
package com.welmelor.bigRpg2.scene;

import android.opengl.GLES11;
import android.view.KeyEvent;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.R;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.hud.AddItemToBagCheck;
import com.welmelor.bigRpg2.hud.BuyDiamondHud;
import com.welmelor.bigRpg2.hud.ItemPanelMgr;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.hud.Window;
import com.welmelor.bigRpg2.hud.YesNoWindow;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.ItemCreator;
import com.welmelor.bigRpg2.widget.DiamondBar;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.util.YoIEntityModifierListener;
import com.welmelor.lib.util.particle.YoEmitter;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoMenuMgr;
import com.welmelor.lib.util.widget.YoMenuScene;
import com.welmelor.lib.util.widget.YoSprite;
import com.welmelor.lib.util.widget.YoText;
import com.welmelor.lib.util.widget.YoTiledButton;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseStrongIn;

public final class GachaScene extends YoScene{
	public static GachaScene instance;
	
	Entity mLayer_01;
	
	YoSprite mSpotLight;
	
	YoSprite mResultText;
	
	YoButton mCloseBtn;
	
	/**
	 * Set by showGetItemEffect and cleared by the close overlay; while true, onKeyDown swallows
	 * BACK without leaving the scene.
	 */
	boolean mIsShowGachaEffect = false;
	
	/**
	 * Last item drawn, kept so the close overlay can show it in the item panel once the animation
	 * is done.
	 */
	BaseItem mPreItem;
	
	/**
	 * Chest buttons in creation order 0 to 2, the same index used for prices; showGetItemEffect
	 * reads entries 0 to 2 directly.
	 */
	ArrayList<YoTiledButton> mBoxs = new ArrayList<YoTiledButton>(); 
	
	Entity mGachaEntity1;
	
	/**
	 * Holds the spotlight, result text, close overlay and each drawn icon; showGetItemEffect moves
	 * it to y 800, below the 480-high layout, and a chest click brings it back to 0.
	 */
	Entity mGachaEntity2;
	
	YoSprite mIcon;
	
	DiamondBar mDiamondBar;
	
	Sprite mFree;
	
	YoEmitter mEffect;
	
	
	@Override
	public void onEnterScene() {
		//++ Texture ++//
		createNewTextureCreator_markUnload("GachaSceneTexture.xml")
		.createLocalTexture ("GachaBg" 	      , 3)
		.createLocalTexture ("GachaFree"	  , 4)
		.createLocalTexture ("GachaBox0", 0, 2, 1)
		.createLocalTexture ("GachaBox1", 1, 2, 1)
		.createLocalTexture ("GachaBox2", 2, 2, 1)
		;
		createNewTextureCreator_markUnload("VillageSceneTexture.xml")
		.createLocalTexture ("Congratulation" 	, 4)
		.createLocalTexture ("ClickScreen" 	, 3)
		.createLocalTexture ("ShineEffect" 	   , 17)
		;
		//-- Texture --//
		
		YoMenuScene.Param param = new YoMenuScene.Param();
		param.mModalUpdate = true;
		YoMenuMgr menuMgr = YoMenuMgr.getInstance();
		YoMenuScene menu = new YoMenuScene(param);
		// Registered under "Gacha" so that showGetItemEffect can open it with showMenu("Gacha").
		menuMgr.mMenuMap.put("Gacha", menu);
		
		
		mGachaEntity1 = new Entity();
		menu.attachChild(mGachaEntity1);
		
		{
			mGachaEntity2 = new Entity();
			menu.attachChild(mGachaEntity2);

		{//++ 寶箱按鍵
			
				YoTiledButton button;
				for(int i = 0 ; i < 3 ; ++i){

					//建立按鍵
					button = new YoTiledButton(menu, 0, 0, getTiledTexture("GachaBox" + i)) {

						@Override
						public void onClickedEvent() {
							playSound("Open");
							setCurrentTileIndex(1);
							setTouchAreaEnabled(false);
							
							
							IEntityModifier.IEntityModifierListener listener = new IEntityModifier.IEntityModifierListener() {

								@Override
								public void onModifierStarted(IModifier<IEntity> pModifier,
										IEntity pItem) {
									// Old modifiers are cleared so a previous draw's fade and
									// scale do not stack; the text fades 0 to 1 over 0.5 s while
									// shrinking from 2x to 1x over 1 s.
									mResultText.clearEntityModifiers();
									mResultText.setAlpha(0f);
									AlphaModifier a_a = new AlphaModifier(0.5f, 0f, 1f);
									mResultText.registerEntityModifier(a_a );
									ScaleModifier e = new ScaleModifier(1, 2f, 1f, new YoIEntityModifierListener() {
										
										@Override
										public void onModifierStarted(IEntity pItem) {
											mResultText.setVisible(true);
										}
										
										@Override
										public void onModifierFinished(IEntity pItem) {
											
										}
									} ,EaseStrongIn.getInstance() ) ;
									mResultText.registerEntityModifier(e );
								}								
								
								@Override
								public void onModifierFinished(
										IModifier<IEntity> pModifier, IEntity pItem) {
									mSpotLight.setVisible(true);
									playSound("GetItem");
									mEffect.resume();
									mCloseBtn.setVisible(true);
								}
							};
							
							
							ScaleModifier a = new ScaleModifier(0.6f, 0f, 1f, listener ,EaseStrongIn.getInstance() ) ;
							mIcon.registerEntityModifier(a  );
							
							mGachaEntity2.setPosition( 0, 0);
							
						}
					};
					mGachaEntity1.attachChild(button);
					// All three chests share the centre of the 800x480 layout, e.g. a 200x200
					// chest sits at (300, 140); only one is visible at a time.
					button.setPosition((800-button.getWidth())/2, (480-button.getHeight())/2);
					mBoxs.add(button);
				}
			}//-- 寶箱按鍵

		{//++ 閃燿
			mSpotLight = new YoSprite(0, getTexture("ShineEffect"));
			mGachaEntity2.attachChild(mSpotLight);
			mSpotLight.setAlignCenter();

			mResultText = new YoSprite(15, getTexture("Congratulation"));
			mGachaEntity2.attachChild(mResultText);
			mResultText.setAlignHorizontalCenter(800);
			mResultText.setVisible(false);

			// Particles are spread over a full-screen rectangle centred at (400, 240), live 3 s
			// each and use SRC_ALPHA/ONE blending.
			YoEmitter.Param param1 = new YoEmitter.Param(getTexture("Light"), 
											4 , 
											6, 
											20);
			param1.rotationInit();
			param1.mX = 400;
			param1.mY = 240;
			param1.mWidth = 800;
			param1.mHeight = 480;
			param1.scaleInit( 1.6f);
			param1.mType = YoEmitter.EmitterType.RECTANGLE;
			param1.mMinLifeTime = 3;
			param1.mMaxLifeTime = 3;
			param1.mSourceBlendFunction = GLES11.GL_SRC_ALPHA;
			param1.mDestinationBlendFunction = GLES11.GL_ONE;

			mEffect = new YoEmitter(param1);
			menu.attachChild(mEffect);
			mEffect.addAlphaModifier(0, 1, 1, 1.5f);
			mEffect.addAlphaModifier(1, 0, 1.5f, 3);

			// Kept paused until the icon animation finishes; the close overlay pauses it again.
			mEffect.pause();

			// Registered once at creation: an endless 360-degree turn every 4 s, plus a 0.1 to 1
			// scale over 0.3 s.
			mSpotLight.registerEntityModifier( new LoopEntityModifier(new RotationModifier(4, 0, 360))  );
			mSpotLight.registerEntityModifier( new ScaleModifier(0.3f, 0.1f, 1) );
		}//-- 閃燿
			
				
		// Full-screen overlay with alpha 0, so it is invisible but catches a tap anywhere once
		// made visible at the end of the icon animation.
		mCloseBtn = new YoButton( menu, 0, 0, 800, 480, getTexture("White")) {

			@Override
			public void onClickedEvent() {
				hideMenu();
				mIsShowGachaEffect = false;
				mEffect.pause();
				ItemPanelMgr.getInstance().showItem_viewOnly(mPreItem);
				// The icon is moved away and detached on the update thread, so the scene graph
				// change happens there and not inside the click handler.
				YoActivity.mBaseActivity.runOnUpdateThread( new Runnable() {
					@Override
					public void run() {
						if( mIcon != null)
						{
							mIcon.setPosition(-1000, -1000);
							mIcon.detachSelf();
						}
					}
				} );
				
			}
		} ;
		
		mGachaEntity2.attachChild( mCloseBtn );
		mCloseBtn.setAlpha(0);
		}
		
		
		
		mLayer_01 = new Entity();
		
		attachChild( mLayer_01);
		
		Sprite bg = new Sprite(0, 0,  getTexture("GachaBg"));
		mLayer_01.attachChild(bg);
		
		//鑽石狀態欄
		mDiamondBar = new DiamondBar(500, this);
		mLayer_01.attachChild(mDiamondBar);
		
		{//++ 抽獎按鍵區塊
			{//++ LeftBtn
				// The three zones are 250x405 at x 15, 275 and 525, y 70, with alpha 0 so only the
				// background art shows.
				YoButton LeftBtn = new YoButton(this, 0, 0, 250, 405,  getTexture("White")) {

					@Override
					public void onClickedEvent() {
						playSound("Click");
						// The free chest skips the bag check and the price; the flag is cleared
						// first, so it grants one index-0 item and hides the free badge.
						if(MainPlayer.getInstance().getIsFreeChest())
						{
							MainPlayer.getInstance().setIsFreeChest(false);
							mFree.setVisible(false);
							BaseItem item = ItemCreator.getInstance().createGachaItem(0);
							mPreItem = item;
							showGetItemEffect(0);
							showItemGet(item);
							Bag.getInstance().addItem(item);
						}
						else
						{
							AddItemToBagCheck.getInstance().show( new AddItemToBagCheck.ICheckBagHandler() {

								@Override
								public void onAddToBagEvent() {
									showIsBuyMsg(0);
								}
							} );
						}
						
					}
					
				} ;
				attachChild( LeftBtn );
				LeftBtn.setPosition(15, 70);
				LeftBtn.setAlpha(0);
			}//-- LeftBtn
			
			
			mFree = new Sprite(32, 389, getTexture("GachaFree"));
			attachChild(mFree);
			// The badge reflects the free-chest flag as it stands when the scene is entered.
			if( !MainPlayer.getInstance().getIsFreeChest() )
				mFree.setVisible(false);
					
			
			
			{//++ CenterBtn
				YoButton CenterBtn = new YoButton(this, 0, 0, 250, 405,  getTexture("White")) {

					@Override
					public void onClickedEvent() {
						playSound("Click");
						
						AddItemToBagCheck.getInstance().show( new AddItemToBagCheck.ICheckBagHandler() {

							@Override
							public void onAddToBagEvent() {
								showIsBuyMsg(1);
							}
						} );
						
						
					}
					
				} ;
				attachChild( CenterBtn );
				CenterBtn.setPosition(275, 70);
				CenterBtn.setAlpha(0);
					
			}//-- CenterBtn
			
			{//++ RightBtn
				YoButton RightBtn = new YoButton(this, 0, 0, 250, 405,  getTexture("White")) {

					@Override
					public void onClickedEvent() {
						playSound("Click");
						
						AddItemToBagCheck.getInstance().show( new AddItemToBagCheck.ICheckBagHandler() {

							@Override
							public void onAddToBagEvent() {
								showIsBuyMsg(2);
							}
						} );
						
					}
					
				} ;
				attachChild( RightBtn );
				RightBtn.setPosition(525, 70);
				RightBtn.setAlpha(0);
					
			}//-- RightBtn
		}//-- 抽獎按鍵區塊
		
		
			
		{//++ 關閉按鍵區塊
			//關閉按鍵
			{
				YoButton close = new YoButton(this, 750, 5, getTexture("CloseBtn")) {
					
					@Override
					public void onClickedEvent() {
						playSound("Click");
						toScene("VillageScene");
					}
				};
				
				mLayer_01.attachChild(close);
			}
			
		}//-- 關閉按鍵區塊
	}
	
	@Override
	public void onExitScene() {
		// Cleared so the next onEnterScene starts from three fresh buttons; otherwise indices 0 to
		// 2 would still point at the old ones.
		mBoxs.clear();
		cleanScene();
		unloadMarkedTexturePacks();
	}
	
	/**
	 * Maps index 0, 1, 2 to 1, 5 and 10 diamonds; any other index keeps price 0.
	 */
	public final void showIsBuyMsg( final int index){
		
		int price = 0;
		
		
		switch ( index ) {
		case 0:
			price = 1;
			break;
		case 1:
			price = 5;
			break;
		case 2:
			price = 10;
			break;
		}
		
		final int finalPrice = price;
		// Too few diamonds opens an OK window leading to BuyDiamondHud, whose hide handler
		// refreshes the diamond bar so a purchase shows up at once.
		if(Bag.getInstance().getDiamond() < finalPrice )
		{//鑽石不夠
			OkWindow.IOkWindowEvent e = new OkWindow.IOkWindowEvent() {
				
				@Override
				public void onOkClicked() {
					playSound("Click");
					OkWindow.getInstance().hide();
					
					BuyDiamondHud.getInstance().setHideHandler(new BuyDiamondHud.IBuyDiamondHudHandler() {
						
						@Override
						public void onHideEvent() {
							mDiamondBar.update();
						}
					});
					BuyDiamondHud.getInstance().show();
				}
			};
			
			OkWindow.getInstance().setText("鑽石不足!", "鑽石可以透過Y幣購買喔");
			OkWindow.getInstance().show(e);
		}
		else
		{//鑽石足夠

			YesNoWindow.IYesNoWindowEvent event = new YesNoWindow.IYesNoWindowEvent() {
				
				@Override
				public void onYesClicked( Window window) {
					playSound("Buy");					
					YesNoWindow.getInstance().hide();
					BaseItem item = ItemCreator.getInstance().createGachaItem(index);
					
					GameAnalytics.newDesignEvent("GachaChest : Index " 
							+ index , 1.f);
					mPreItem = item;
					showGetItemEffect(index);
					showItemGet(item);
					
					Bag.getInstance().modifyDiamond( -finalPrice );
					Bag.getInstance().addItem(item);
					mDiamondBar.update();
				}
				
				@Override
				public void onNoClicked(Window window) {
					playSound("Click");
					YesNoWindow.getInstance().hide();
				}
			};
			YesNoWindow.getInstance().setText("", 
					getRString(R.string.Cost)+" " + price +" "+ getRString(R.string.DaimondPuchase)+"?");
			
			YesNoWindow.getInstance().show(event);		
		}
		
	}
	
	public final void showItemGet( final BaseItem pItem ){
		
		// A new icon is built for each draw and attached to mGachaEntity2, so it stays off screen
		// until a chest is tapped.
		mIcon = new YoSprite(0, getTexture( pItem.getIconName() ));
		mGachaEntity2.attachChild(mIcon);
		mIcon.setAlignCenter();
		
		//顯示數量
		{
			YoText amont = new YoText(0, 0, "Strok30", "x" + pItem.getAmount() );
			mIcon.attachChild( amont );
			// Centres the amount label horizontally under the icon at y 60, e.g. a 40-wide label
			// on a 100-wide icon goes to x 30.
			amont.setPosition( (mIcon.getWidth()-amont.getWidth())/2 , 60);
		}
		
		
	}
	
	/**
	 * Every chest is hidden, reset to tile 0 and made untouchable, then only the one at listIndex
	 * is re-enabled; an index outside 0 to 2 leaves none to tap.
	 */
	public final void showGetItemEffect( int listIndex ){
		mIsShowGachaEffect = true;
		showMenu("Gacha");
		mGachaEntity2.setPosition( 0, 800);
		
		for( YoTiledButton btn : mBoxs)
		{
			btn.setVisible(false);
			btn.setCurrentTileIndex(0);
			btn.setTouchAreaEnabled(false);
		}
		
		switch ( listIndex ) {
		case 0:
			mBoxs.get(0).setVisible(true);
			mBoxs.get(0).setCurrentTileIndex(0);
			mBoxs.get(0).setTouchAreaEnabled(true);
			break;
		case 1:
			mBoxs.get(1).setVisible(true);
			mBoxs.get(1).setCurrentTileIndex(0);
			mBoxs.get(1).setTouchAreaEnabled(true);
			break;
		case 2:
			mBoxs.get(2).setVisible(true);
			mBoxs.get(2).setCurrentTileIndex(0);
			mBoxs.get(2).setTouchAreaEnabled(true);
			break;
		}
		// Spotlight and close overlay stay hidden until the chest's icon animation finishes.
		mSpotLight.setVisible(false);
		mCloseBtn.setVisible(false);
	}
	
	
	//##########################################################
    // 監控BACK鍵
    //##########################################################
	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {

		// MENU presses are consumed; BACK is consumed too but only returns to the village when no
		// gacha animation is showing; other keys return false.
		switch (pKeyCode) {

		case KeyEvent.KEYCODE_MENU:
			if(pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
			break;

		case KeyEvent.KEYCODE_BACK:
			if(pEvent.getAction() == KeyEvent.ACTION_DOWN) {
				if( !mIsShowGachaEffect ){
					playSound("Click");
					toScene("VillageScene");
				}
				return true;
			}
			break;
		}

		return false;
	}

	

			
}

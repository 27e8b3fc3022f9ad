/*
 * Shows a details panel for one item: its name coloured by rarity, a main stat line, up to eight
 * hole and attribute rows, a requirement line and up to three action buttons whose labels depend
 * on the context. Each showItem* entry point stores the item and an IEquipHandler, picks the
 * button labels, and calls setPanelInfo. setPanelInfo rebuilds the content on the engine's update
 * thread and ends by calling show(), which aligns the texts. A button click forwards to the
 * handler's onButton1Event, onButton2Event or onButton3Event and then hides the panel, and hide()
 * clears mItem and hides every button. Each showXxxEffect method first resets all animations
 * through hideAllEffect and then loops a highlight on one part of the panel.
 */
package com.welmelor.bigRpg2.hud;

import android.util.SparseArray;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.R;
import com.welmelor.bigRpg2.attribute.Attribute;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.Potion;
import com.welmelor.bigRpg2.item.StackableItem;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.hud.YoHud;
import com.welmelor.lib.hud.YoHudInfo;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;
import com.welmelor.lib.util.widget.YoTextArray;
import com.welmelor.lib.util.widget.YoTiledButton;

import java.util.ArrayList;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.ColorModifier;
import org.anddev.andengine.entity.modifier.DelayModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.modifier.ScaleModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.util.MathUtils;
import org.anddev.andengine.util.modifier.ease.EaseStrongIn;

/**
 * A HUD layer. The main instance also dims the screen and catches taps outside the panel, while a
 * secondary instance shows only the panel itself.
 */
public final class ItemPanel extends YoHud {
    /**
     * isMainPanel turns on the block HUD, auto-hide, the dark backdrop, the full-screen close
     * catcher and the close button. A secondary panel gets none of these, so mBg, mCloseBg and
     * mCloseBtn stay null there, and show() and hide() check for that.
     */
    public ItemPanel( YoHudInfo info, boolean isMainPanel ) {
        super( info );

        mUseBlockHud = isMainPanel;
        mIsAutoHide = isMainPanel;
        mIsMainPanel = isMainPanel;

        if ( isMainPanel ) {
            // The backdrop starts at -100 and is 1000 by 1000, so it overhangs every screen edge.
            // It is tinted black at 0.8 alpha.
            mBg = new Sprite( -100, -100, 1000, 1000, getTexture( "White" ) );
            mBg.setColor( 0, 0, 0 );
            mBg.setAlpha( 0.8f );
            attachChild( mBg );
        }

        // Every text, button and sprite below is a child of mPanel, so their coordinates are
        // relative to it, and setPanelPosition moves them all together.
        mPanel = new Sprite( 415, 0, getTexture( "ItemPanel" ) );
        attachChild( mPanel );

        // These constructor strings are only placeholders; setPanelInfo overwrites the name, main
        // text and requirement text before the panel is first made visible.
        mRNameText = new YoText( 130, 70, "White30", "椅天屠龍箭", 12 );
        mRNameText.setScale( 0.9f );
        mPanel.attachChild( mRNameText );

        mRMainText = new YoText( 0, 142, "White30", "攻擊力100~120", 40 );
        mRMainText.setScale( 0.9f );
        // The main stat line wraps at 24, so long attribute labels break instead of overflowing
        // the panel.
        mRMainText.setWordWrapLength( 24 );
        mPanel.attachChild( mRMainText );

        mRRequestText = new YoText( 235, 40, "White20", "", 20 );
        mPanel.attachChild( mRRequestText );

        mRequireLvText = new YoText( 135, 115, "White20", "需求等級:1", 20 );
        mPanel.attachChild( mRequireLvText );

        // Value rows start at mHoleX + mHoleSize = 140, just right of each 40-wide hole icon.
        // show() and setPanelInfo reuse the same sum when they reset a row's x.
        mHoleX = 100;
        mHoleSize = 40;

        // Builds a fixed set of eight rows spaced 30 apart, with the text 3 lower than its hole.
        // For example, row 2 has its hole at (100, 235) and its text at (140, 238). setPanelInfo
        // indexes these lists by hole count and attribute count, so it assumes at most eight of
        // each. The hole texture is deep-copied for each hole so that each hole can show its own
        // tile index.
        for ( int i = 0; i < 8; i++ ) {
            TiledSprite hole = new TiledSprite( mHoleX, i * 30 + 175, getTiledTexture( "Hole" ).deepCopy() );
            mPanel.attachChild( hole );
            mHoles.add( hole );

            YoText testName = new YoText( 0, 0, "White20", 20 );
            YoText testValue = new YoText( 0, 0, "White20", 4 );
            YoTextArray testArray = new YoTextArray( testName, testValue );
            testArray.setPosition( mHoleX + mHoleSize, i * 30 + 178 );
            mPanel.attachChild( testArray );
            mRValueTexts.add( testArray );
        }

        // Three generic action buttons sit at x 0, 126 and 254 along y 417. Their labels are set
        // by setPanelInfo, and each click plays a sound, forwards to the current handler if one is
        // set, and then hides the panel.
        mBtn1 = new YoTiledButton( mScene, 0, 417, getTiledTexture( "TagBtn2" ) ) {
            @Override
            public void init() {
                mBtn1Text = new YoText( 25, 8, "White20", "裝備", 6 );
                this.attachChild( mBtn1Text );
                mBtn1Text.setAlignCenter( this );
                mBtn1Text.setAutoAlignHorizontalCenter( this );
            }

            @Override
            public void onClickedEvent() {
                playSound( "Click" );

                // The handler is called before hide(), so it still sees mItem set to the shown
                // item; hide() clears mItem afterwards.
                if ( mEquipHandler != null ) {
                    mEquipHandler.onButton1Event();
                }

                ItemPanel.this.hide();
            }
        };
        mPanel.attachChild( mBtn1 );

        mBtn2 = new YoTiledButton( mScene, 126, 417, getTiledTexture( "TagBtn2" ) ) {
            @Override
            public void init() {
                mBtn2Text = new YoText( 25, 8, "White20", "裝備", 6 );
                this.attachChild( mBtn2Text );
                mBtn2Text.setAlignCenter( this );
                mBtn2Text.setAutoAlignHorizontalCenter( this );
            }

            @Override
            public void onClickedEvent() {
                playSound( "Click" );

                if ( mEquipHandler != null ) {
                    mEquipHandler.onButton2Event();
                }

                ItemPanel.this.hide();
            }
        };
        mPanel.attachChild( mBtn2 );

        mBtn3 = new YoTiledButton( mScene, 254, 417, getTiledTexture( "TagBtn2" ) ) {
            @Override
            public void init() {
                mBtn3Text = new YoText( 25, 8, "White20", "裝備", 6 );
                this.attachChild( mBtn3Text );
                mBtn3Text.setAlignCenter( this );
                mBtn3Text.setAutoAlignHorizontalCenter( this );
            }

            @Override
            public void onClickedEvent() {
                playSound( "Click" );

                if ( mEquipHandler != null ) {
                    mEquipHandler.onButton3Event();
                }

                ItemPanel.this.hide();
            }
        };
        mPanel.attachChild( mBtn3 );

        // All three start hidden. setPanelInfo shows only those that are given a non-empty label.
        mBtn1.setVisible( false );
        mBtn3.setVisible( false );
        mBtn2.setVisible( false );

        // The panel body stays invisible until setPanelInfo's update-thread work makes it visible.
        mPanel.setVisible( false );

        // 戰利品強化
        mLootEnhanceBtn = new YoTiledButton( mScene, 134, 430, 153, 55, getTiledTexture( "TagBtn" ) ) {
            // The label is black. The badge blinks in a loop (fade out over 0.4 s, fade in over
            // 0.5 s with a strong ease-in, hold for 0.5 s, so 1.4 s per cycle).
            // showItem_enhanceLoot shows the badge only when the bag holds item 60002.
            @Override
            public void init() {
                YoText text = new YoText( 25, 8, "White20", "戰利品強化", 6 );
                this.attachChild( text );
                text.setAlignCenter( this );
                text.setColor( 0, 0, 0 );

                mFreeUseSprite = new Sprite( 73, 38, getTexture( "UseFree" ) );
                attachChild( mFreeUseSprite );

                mFreeUseSprite.registerEntityModifier( new LoopEntityModifier(
                        new SequenceEntityModifier( new AlphaModifier( 0.4f, 1, 0 ), new AlphaModifier( 0.5f, 0, 1,
                                EaseStrongIn.getInstance() ), new DelayModifier( 0.5f ) ) ) );
            }

            @Override
            public void onClickedEvent() {
                playSound( "Click" );

                // Only items passing ItemType.isType(mItem, 1) that are not potions continue. This
                // is the same test setPanelInfo uses for its equipment branch, so the Equipment
                // casts below hold.
                if ( !ItemType.isType( mItem, 1 ) || mItem.mItemType._getOriginalValue() == ItemType.POTION ) {
                    return;
                }

                // With a ticket, confirming uses up one item 60002. Without one, confirming costs
                // one diamond. Either way the equipment's value rises by a random 5 to 10 (for
                // example, 100 becomes somewhere from 105 to 110).
                if ( mHasFreeTicket ) {
                    YesNoWindow.getInstance().setText( "", "使用戰利品精鍊卷強化裝備!" );
                    YesNoWindow.getInstance().show( new YesNoWindow.IYesNoWindowEvent() {
                        @Override
                        public void onYesClicked( Window window ) {
                            window.hide();

                            // After the boost, the button is hidden so each showing allows only
                            // one enhancement. The handler is told through onButton2Event, the
                            // panel is rebuilt in view-only mode with the new value, and the bag's
                            // auto-save timer is restarted so the change is saved.
                            Bag.getInstance().reduceItemByID( 60002, 1 );
                            Equipment equip = (Equipment) mItem;
                            equip.setValue( equip.mValue._getOriginalValue() + MathUtils.random( 5, 10 ) );
                            mLootEnhanceBtn.setVisible( false );
                            mEquipHandler.onButton2Event();

                            showItem_viewOnly( equip );

                            Bag.getInstance().mAutoSaveTimer.restart();
                        }

                        @Override
                        public void onNoClicked( Window window ) {
                            window.hide();
                        }
                    } );
                } else {
                    YesNoWindow.getInstance().setText( "", "使用1鑽石強化裝備!" );
                    YesNoWindow.getInstance().show( new YesNoWindow.IYesNoWindowEvent() {
                        @Override
                        public void onYesClicked( Window window ) {
                            window.hide();

                            // The diamond balance is checked only after the player confirms. With
                            // zero or fewer diamonds the value is untouched, and the OK window
                            // leads to BuyDiamondHud with no hide handler.
                            if ( Bag.getInstance().mWarehouse.mDiamond._getOriginalValue() <= 0 ) {
                                OkWindow.getInstance().setText( "鑽石不足!", "鑽石可使用Y幣購買" );
                                OkWindow.getInstance().show( new OkWindow.IOkWindowEvent() {
                                    @Override
                                    public void onOkClicked() {
                                        playSound( "Click" );
                                        OkWindow.getInstance().hide();
                                        BuyDiamondHud.getInstance().setHideHandler( null );
                                        BuyDiamondHud.getInstance().show();
                                    }
                                } );
                            } else {
                                // The analytics design event is recorded before the diamond is
                                // deducted and the same 5-to-10 boost is applied.
                                GameAnalytics.newDesignEvent( "Reduce Diamond : Ticket : Equipment", 1f );
                                Bag.getInstance().modifyDiamond( -1 );
                                Equipment equip = (Equipment) mItem;
                                equip.setValue( equip.mValue._getOriginalValue() + MathUtils.random( 5, 10 ) );
                                mLootEnhanceBtn.setVisible( false );
                                mEquipHandler.onButton2Event();

                                showItem_viewOnly( equip );

                                Bag.getInstance().mAutoSaveTimer.restart();
                            }
                        }

                        @Override
                        public void onNoClicked( Window window ) {
                            window.hide();
                        }
                    } );
                }
            }
        };
        mPanel.attachChild( mLootEnhanceBtn );
        // Places this button so that it and the keep button form a centred pair with a 20-wide
        // gap. With a 400-wide panel and 153-wide buttons, x = (400 - 326) / 2 = 37, and the keep
        // button sits at 37 + 173 = 210.
        mLootEnhanceBtn.setPosition( (mPanel.getWidth() - ( mLootEnhanceBtn.getWidth() + 10 ) * 2) / 2, 430 );

        // A keep toggle. onButton1Event runs first, and then the label is re-read from
        // ResultHud.getIsSellable, so it shows the state after the handler ran: the keep string
        // while the item is sellable, the unkeep string otherwise.
        mBeKeepedBtn = new YoTiledButton( mScene, 134, 430, 153, 55, getTiledTexture( "TagBtn" ) ) {
            @Override
            public void init() {
                mBeHoldedText = new YoText( 25, 8, "White20", "Hold", 6 );
                this.attachChild( mBeHoldedText );
                mBeHoldedText.setAlignCenter( this );
                mBeHoldedText.setColor( 0, 0, 0 );
            }

            @Override
            public void onClickedEvent() {
                playSound( "Click" );

                mEquipHandler.onButton1Event();

                if ( ResultHud.getInstance().getIsSellable( mItem ) ) {
                    mBeHoldedText.setText( getRString( R.string.keep ) );
                } else {
                    mBeHoldedText.setText( getRString( R.string.unkeep ) );
                }

                // The label's width changes with its text, so it is re-centred inside the button
                // after every change.
                mBeHoldedText.setPosition( (mBeKeepedBtn.getWidth() - mBeHoldedText.getWidth()) / 2, mBeHoldedText.getY() );

                ItemPanel.this.hide();
            }
        };

        mPanel.attachChild( mBeKeepedBtn );
        mBeKeepedBtn.setPosition( (mPanel.getWidth() - ( mLootEnhanceBtn.getWidth() + 10 ) * 2) / 2 + (mLootEnhanceBtn.getWidth() + 20), 430 );

        if ( isMainPanel ) {
            // A fully transparent 800 by 480 button covering the whole screen. show() makes it
            // visible only outside EnhanceScene.
            mCloseBg = new YoButton( mScene, 0, 0, 800, 480, getTexture( "White" ) );
            attachChild( mCloseBg );
            mCloseBg.setAlpha( 0 );
            mCloseBg.setVisible( false );

            // From EnhanceScene, closing first switches to CharScene. In every case it then hides
            // the panel through ItemPanelMgr rather than directly.
            mCloseBtn = new YoButton( mScene, 333, 5, getTexture( "CloseBtn" ) ) {
                @Override
                public void onClickedEvent() {
                    playSound( "Click" );

                    if ( YoActivity.mBaseActivity.getCurrentScene() == YoActivity.mBaseActivity.getYoScene( "EnhanceScene" ) ) {
                        toScene( "CharScene" );
                    }

                    ItemPanelMgr.getInstance().hide();
                }
            };
            mPanel.attachChild( mCloseBtn );
        }

        // The grid's tile index is chosen in setPanelInfo (the rarity level for equipment,
        // otherwise 0), and the item icon is centred inside it.
        mGrid = new TiledSprite( 60, 58, 66, 66, getTiledTexture( "BagGrid" ).deepCopy() );
        mPanel.attachChild( mGrid );

        // The rarity star stays hidden until setPanelInfo finds a rarity level above zero. Its
        // number text is positioned inside the star and coloured with 0.
        mRareStar = new Sprite( 71, 25, getTexture( "RareStar" ) );
        mRareStar.setVisible( false );
        mPanel.attachChild( mRareStar );

        mRareText = new YoText( mRareStar, "White20", "1" );
        mRareText.setPosition( 16, 11 );
        mRareText.setColor( 0 );
    }

    boolean mIsMainPanel;

    @Override
    public void show() {
        // Texts are aligned only after super.show(), and always against the panel's current width.
        super.show();

        final float width = mPanel.getWidth();

        mRMainText.setAlignHorizontalCenter( width );

        // Potions and other non-equipment items put their description in row 0 and have it
        // centred. Equipment resets row 0 to x 140. For example, a 400-wide panel with row texts
        // 120 and 30 wide gives x = (400 - 150) / 2 = 125.
        if ( mCenterAlignFirstLine ) {
            final YoTextArray yoTextArray = mRValueTexts.get( 0 );
            // The row's text positions are refreshed before their scaled widths are summed, so the
            // width reflects the newly set text.
            yoTextArray.RefreshTextPosition();

            float _tWidth = 0;

            for ( final YoText yoText : yoTextArray.mTextArray ) {
                _tWidth += yoText.getWidthScaled();
            }

            yoTextArray.setPosition( (width - _tWidth) / 2, yoTextArray.getY() );
        } else {
            mRValueTexts.get( 0 ).setPosition( mHoleX + mHoleSize, mRValueTexts.get( 0 ).getY() );
        }

        // mBg is non-null only for the main panel, and so is mCloseBg. Inside EnhanceScene the
        // backdrop, the close catcher and the block HUD are all hidden, so that scene stays usable
        // behind the panel.
        if ( mBg != null ) {
            if ( YoActivity.mBaseActivity.getCurrentScene() == YoActivity.mBaseActivity.getYoScene( "EnhanceScene" ) ) {
                mBg.setVisible( false );
                mCloseBg.setVisible( false );

                mHudMgr.hideBlockHud();
            } else {
                mBg.setVisible( true );
                mCloseBg.setVisible( true );
            }
        }
    }

    /** 戰利品強化用券 能強化亂數 */
    boolean mHasFreeTicket = false;

    /**
     * The item currently on display. Button callbacks read it, and hide() sets it back to null.
     */
    BaseItem mItem;
    ItemPanelMgr.IEquipHandler mEquipHandler;

    /**
     * General bag view. Only items passing isType(item, 4) get a first-button label, and button 2
     * has no label. Button 3 reads "出售" for tradable items other than ID 9997 and "丟棄" otherwise.
     * Unlike the other entry points, this one does not recentre the panel.
     */
    public void showItem( BaseItem item, ItemPanelMgr.IEquipHandler iEquipHandler ) {
        mItem = item;
        mEquipHandler = iEquipHandler;

        String btn1 = "";
        if ( ItemType.isType( item, 4 ) ) {
            btn1 = "使用";
        }

        String btn3;

        if ( item.isTradable() && item.mItemID._getOriginalValue() != 9997 ) {
            btn3 = "出售";
        } else {
            btn3 = "丟棄";
        }

        setPanelInfo( item, btn1, "", btn3 );
    }

    /**
     * Loot result view. The ticket flag and the badge come from the bag's count of item 60002.
     */
    public void showItem_enhanceLoot( BaseItem item, ItemPanelMgr.IEquipHandler iEquipHandler ) {
        mItem = item;
        mEquipHandler = iEquipHandler;

        if ( Bag.getInstance().getItemAmountByID( 60002 ) > 0 ) {
            mHasFreeTicket = true;
        } else {
            mHasFreeTicket = false;
        }

        mFreeUseSprite.setVisible( mHasFreeTicket );

        // setPanelInfo hides the loot-enhance and keep buttons synchronously, so they must be made
        // visible after this call and not before it.
        setPanelInfo( item, "", "", "" );

        mLootEnhanceBtn.setVisible( true );
        mBeKeepedBtn.setVisible( true );

        mLootEnhanceBtn.setPosition( (mPanel.getWidth() - ( mLootEnhanceBtn.getWidth() + 10 ) * 2) / 2, 430 );
        mBeKeepedBtn.setPosition( (mPanel.getWidth() - ( mLootEnhanceBtn.getWidth() + 10 ) * 2) / 2 + (mLootEnhanceBtn.getWidth() + 20), 430 );

        // Centres the panel on x 400, half of the 800-wide screen area that the close catcher
        // covers. A 400-wide panel lands at x 200.
        setPanelPosition( 400 - mPanel.getWidth() / 2 );

        if ( ResultHud.getInstance().getIsSellable( item ) ) {
            mBeHoldedText.setText( getRString( R.string.keep ) );
        } else {
            mBeHoldedText.setText( getRString( R.string.unkeep ) );
        }

        mBeHoldedText.setPosition( (mBeKeepedBtn.getWidth() - mBeHoldedText.getWidth()) / 2, mBeHoldedText.getY() );
    }

    /**
     * Shows the keep toggle alone, centred at (panelWidth - buttonWidth) / 2, with its label
     * chosen the same way as in showItem_enhanceLoot.
     */
    public void showItem_holdLoot( BaseItem item, ItemPanelMgr.IEquipHandler iEquipHandler ) {
        mItem = item;
        mEquipHandler = iEquipHandler;

        setPanelInfo( item, "", "", "" );

        mBeKeepedBtn.setVisible( true );

        mBeKeepedBtn.setPosition( (mPanel.getWidth() - mBeKeepedBtn.getWidth()) / 2, 430 );

        setPanelPosition( 400 - mPanel.getWidth() / 2 );

        if ( ResultHud.getInstance().getIsSellable( item ) ) {
            mBeHoldedText.setText( getRString( R.string.keep ) );
        } else {
            mBeHoldedText.setText( getRString( R.string.unkeep ) );
        }

        mBeHoldedText.setPosition( (mBeKeepedBtn.getWidth() - mBeHoldedText.getWidth()) / 2, mBeHoldedText.getY() );
    }

    /**
     * The single label goes into the third button slot, so it appears on mBtn3 and fires
     * onButton3Event. Unlike showItem, this method does not single out ID 9997.
     */
    public void showItem_sellOnly( BaseItem item, ItemPanelMgr.IEquipHandler iEquipHandler ) {
        mItem = item;
        mEquipHandler = iEquipHandler;

        String btn2;

        if ( item.isTradable() ) {
            btn2 = "出售";
        } else {
            btn2 = "丟棄";
        }

        setPanelInfo( item, "", "", btn2 );
        setPanelPosition( 400 - mPanel.getWidth() / 2 );
    }

    /**
     * Button 2 gets the "強化" label and button 3 gets sell or discard, while button 1 keeps its
     * prior visibility.
     */
    public void showItem_enhanceSell( BaseItem item, ItemPanelMgr.IEquipHandler iEquipHandler ) {
        mItem = item;
        mEquipHandler = iEquipHandler;

        String btn3;

        if ( item.isTradable() ) {
            btn3 = "出售";
        } else {
            btn3 = "丟棄";
        }

        setPanelInfo( item, "", "強化", btn3 );
        setPanelPosition( 400 - mPanel.getWidth() / 2 );
    }

    /**
     * No labels are passed, so no new buttons are shown. mEquipHandler is left as the previous
     * entry point set it.
     */
    public void showItem_viewOnly( BaseItem item ) {
        mItem = item;

        setPanelInfo( item, "", "", "" );
        setPanelPosition( 400 - mPanel.getWidth() / 2 );
    }

    /**
     * A potion in the bag gets two shortcut labels on buttons 1 and 2, plus sell or discard on
     * button 3.
     */
    public void showBagPotion( Potion p, ItemPanelMgr.IEquipHandler iEquipHandler ) {
        mItem = p;
        mEquipHandler = iEquipHandler;

        String btn3;

        if ( p.isTradable() ) {
            btn3 = "出售";
        } else {
            btn3 = "丟棄";
        }

        setPanelInfo( p, "快捷1", "快捷2", btn3 );
        setPanelPosition( 400 - mPanel.getWidth() / 2 );
    }

    /**
     * An equipped potion offers only the button 1 action.
     */
    public void showEquipedPotion( Potion p, ItemPanelMgr.IEquipHandler iEquipHandler ) {
        mItem = p;
        mEquipHandler = iEquipHandler;

        setPanelInfo( p, "卸下", "", "" );
        setPanelPosition( 400 - mPanel.getWidth() / 2 );
    }

    /**
     * Equipped equipment offers buttons 1 and 2. setPanelInfo does not run its level check on this
     * one, because that check only applies when button 1 is visible and the required level exceeds
     * the player's.
     */
    public void showEquipedEquipment( Equipment equip, ItemPanelMgr.IEquipHandler iEquipHandler ) {
        mItem = equip;
        mEquipHandler = iEquipHandler;

        setPanelInfo( equip, "卸下", "強化", "" );

        setPanelPosition( 400 - mPanel.getWidth() / 2 );
    }

    /**
     * Bag equipment offers equip, enhance and sell or discard. setPanelInfo hides the equip button
     * again if the player's level is too low.
     */
    public void showBagEquipment( Equipment equip, ItemPanelMgr.IEquipHandler iEquipHandler ) {
        mItem = equip;
        mEquipHandler = iEquipHandler;

        String btn3;
        if ( equip.isTradable() ) {
            btn3 = "出售";
        } else {
            btn3 = "丟棄";
        }

        setPanelInfo( equip, "裝備", "強化", btn3 );

        setPanelPosition( 400 - mPanel.getWidth() / 2 );
    }

    /**
     * Both lists always hold eight entries, and index i in one pairs with index i in the other.
     */
    ArrayList<YoTextArray> mRValueTexts = new ArrayList<YoTextArray>();
    ArrayList<TiledSprite> mHoles = new ArrayList<TiledSprite>();

    /**
     * Written inside setPanelInfo's update-thread runnable just before that runnable calls show(),
     * so show() always reads the value for the current item.
     */
    boolean mCenterAlignFirstLine = false;

    int mHoleX;
    int mHoleSize;

    YoText mRRequestText;
    YoText mRNameText;
    YoText mRequireLvText;

    Sprite mFreeUseSprite;

    /**
     * Only the loot-enhance and keep buttons and the level-text blink are reset synchronously. All
     * other changes run on the update thread because they detach and attach entities. A button
     * given an empty label keeps its previous visibility, so hidden buttons rely on hide() or the
     * constructor having hidden them.
     */
    public void setPanelInfo( final BaseItem item, final String btn1, final String btn2, final String btn3 ) {
        mLootEnhanceBtn.setVisible( false );
        mBeKeepedBtn.setVisible( false );

        mRequireLvText.clearEntityModifiers();
        mRequireLvText.setColor( 1 );

        mBase.runOnUpdateThread( new Runnable() {
            @Override
            public void run() {
                mRNameText.setColor( 1 );

                // The previous item's icon is detached before a new one is created, so the grid
                // holds at most one icon.
                if ( mIcon != null ) {
                    mIcon.detachSelf();
                }

                mIcon = null;

                int rareLv;

                rareLv = 0;

                // Every hole is first hidden and set to tile 1. Holes that carry an attribute are
                // switched to tile 0 further down.
                for ( TiledSprite up : mHoles ) {
                    up.setCurrentTileIndex( 1 );
                    up.setVisible( false );
                }

                if ( !btn1.equals( "" ) ) {
                    mBtn1Text.setText( btn1 );

                    mBtn1Text.setAlignHorizontalCenter( mBtn1 );
                    mBtn1.setVisible( true );
                }

                if ( !btn2.equals( "" ) ) {
                    mBtn2Text.setText( btn2 );

                    mBtn2Text.setAlignHorizontalCenter( mBtn2 );
                    mBtn2.setVisible( true );
                }

                if ( !btn3.equals( "" ) ) {
                    mBtn3Text.setText( btn3 );

                    mBtn3Text.setAlignHorizontalCenter( mBtn3 );
                    mBtn3.setVisible( true );
                }

                mPanel.setVisible( true );

                String itemName = item.getName();

                /** 清除舊有 */
                int i;

                // All eight rows are cleared so that text from a previously shown item never
                // survives.
                for ( i = 0; i < mRValueTexts.size(); i++ ) {
                    mRValueTexts.get( i ).getText( 0 ).setText( "" );
                    mRValueTexts.get( i ).getText( 1 ).setText( "" );
                }

                if ( item.mItemType._getOriginalValue() != ItemType.POTION && ItemType.isType( item, 1 ) ) {
                    final Equipment equip = (Equipment) item;
                    mGrid.setCurrentTileIndex( equip.mRareLv._getOriginalValue() );
                } else {
                    mGrid.setCurrentTileIndex( 0 );
                }

                mIcon = new Sprite( 0, 0, getTexture( item.getIconName() ) );
                mGrid.attachChild( mIcon );

                // Centres the icon in the grid. For example, a 66-wide grid and a 50-wide icon
                // give an offset of 8.
                mIcon.setPosition( (mGrid.getWidth() - mIcon.getWidth()) / 2, (mGrid.getHeight() - mIcon.getHeight()) / 2 );

                if ( item.mItemType._getOriginalValue() == ItemType.POTION ) {
                    mRMainText.setText( "數量 : " + item.mAmount._getOriginalValue() );

                    mRRequestText.setText( "不可交易" );

                    mRValueTexts.get( 0 ).getText( 0 ).setText( item.getDesc() );
                    mCenterAlignFirstLine = true;
                } else if ( ItemType.isType( item, 1 ) ) {
                    mCenterAlignFirstLine = false;

                    final Equipment equip = (Equipment) item;

                    rareLv = equip.mRareLv._getOriginalValue();

                    // A positive enhancement level is appended to the name, so level 3 adds "+3".
                    // Level 0 leaves the name unchanged.
                    if ( equip.mEnhancedLv._getOriginalValue() > 0 ) {
                        itemName += "+" + equip.mEnhancedLv._getOriginalValue();
                    }

                    // IDs below 3000 use the attributeName2 label. These are the same ranges the
                    // weapon job check below splits into 0-999, 1000-1999 and 2000-2999.
                    if ( equip.mItemID._getOriginalValue() < 3000 ) {
                        mRMainText.setText( getRString( R.string.attributeName2 ) + " : " + equip.mValue._getOriginalValue() );
                    } else {
                        final int equipType = equip.mItemType._getOriginalValue();

                        if ( equipType == ItemType.EQ_ARMOR ) {
                            mRMainText.setText( getRString( R.string.attributeName3 ) + " : " + equip.mValue._getOriginalValue() );
                        } else if ( equipType == ItemType.EQ_BELT ) {
                            mRMainText.setText( getRString( R.string.attributeName4 ) + " : " + equip.mValue._getOriginalValue() );
                        } else if ( equipType == ItemType.EQ_GLOVE ) {
                            mRMainText.setText( getRString( R.string.attributeName5 ) + " : " + equip.mValue._getOriginalValue() );
                        } else if ( equipType == ItemType.EQ_HELMET ) {
                            mRMainText.setText( getRString( R.string.attributeName3 ) + " : " + equip.mValue._getOriginalValue() );
                        } else if ( equipType == ItemType.EQ_NECKLACE ) {
                            // Necklaces map from base ID 6000 and rings from 7000. Ring 7003 gives
                            // offset 3, index 9 and attributeName9. An ID outside the eight-wide
                            // range returns -1, matches no case, and leaves the main text as it
                            // was.
                            switch ( getAccessoryAttributeIndex( equip, 6000 ) ) {
                                case 6:
                                    mRMainText.setText( getRString( R.string.attributeName6 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;

                                case 7:
                                    mRMainText.setText( getRString( R.string.attributeName7 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;

                                case 8:
                                    mRMainText.setText( getRString( R.string.attributeName8 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;

                                case 9:
                                    mRMainText.setText( getRString( R.string.attributeName9 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;

                                case 10:
                                    mRMainText.setText( getRString( R.string.attributeName10 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;

                                case 11:
                                    mRMainText.setText( getRString( R.string.attributeName11 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;

                                case 12:
                                    mRMainText.setText( getRString( R.string.attributeName12 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;

                                case 13:
                                    mRMainText.setText( getRString( R.string.attributeName13 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;
                            }
                        } else if ( equipType == ItemType.EQ_RING ) {
                            switch ( getAccessoryAttributeIndex( equip, 7000 ) ) {
                                case 6:
                                    mRMainText.setText( getRString( R.string.attributeName6 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;

                                case 7:
                                    mRMainText.setText( getRString( R.string.attributeName7 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;

                                case 8:
                                    mRMainText.setText( getRString( R.string.attributeName8 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;

                                case 9:
                                    mRMainText.setText( getRString( R.string.attributeName9 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;

                                case 10:
                                    mRMainText.setText( getRString( R.string.attributeName10 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;

                                case 11:
                                    mRMainText.setText( getRString( R.string.attributeName11 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;

                                case 12:
                                    mRMainText.setText( getRString( R.string.attributeName12 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;

                                case 13:
                                    mRMainText.setText( getRString( R.string.attributeName13 ) + " : " + equip.mValue._getOriginalValue() );
                                    break;
                            }
                        }
                    }

                    // Rows 0 to holes-1 are first marked "可鑲嵌", and then the attribute loop below
                    // overwrites the leading rows. For example, with 3 holes and 1 attribute, row
                    // 0 shows the attribute with hole tile 0, and rows 1 and 2 stay "可鑲嵌" with
                    // tile 1.
                    for ( i = 0; i < equip.mHole._getOriginalValue(); i++ ) {
                        mRValueTexts.get( i ).getText( 0 ).setText( "可鑲嵌" );
                        mRValueTexts.get( i ).setPosition( mHoleX + mHoleSize, mRValueTexts.get( i ).getY() );
                    }

                    final SparseArray<Attribute> array = equip.mExtraAttributeMap;

                    for ( i = 0; i < array.size(); i++ ) {
                        final int key = array.keyAt( i );
                        final Attribute extraAttribute = array.get( key );

                        // The string is offset from R.string.eat0 by the attribute type, so the
                        // eat strings' resource IDs must stay consecutive in type order.
                        mRValueTexts.get( i ).getText( 0 ).setText( getRString( R.string.eat0 + extraAttribute.getType() ) );

                        String valueStr = "+";

                        // An add of 5 shows "+5". An add of 0 leaves just "+".
                        if ( extraAttribute.getValueAdd() != 0 ) {
                            valueStr += extraAttribute.getValueAdd();
                        }

                        mRValueTexts.get( i ).getText( 1 ).setText( valueStr );
                        mRValueTexts.get( i ).RefreshTextPosition();

                        mRValueTexts.get( i ).setVisible( true );

                        mHoles.get( i ).setVisible( true );
                        mHoles.get( i ).setCurrentTileIndex( 0 );
                    }

                    // Every hole up to the hole count is shown, including the ones without an
                    // attribute, which keep tile 1.
                    for ( i = 0; i < equip.mHole._getOriginalValue(); i++ ) {
                        mHoles.get( i ).setVisible( true );
                    }

                    if ( equip.mIsEquiped ) {
                        mRRequestText.setText( "裝備中" );
                    } else {
                        mRRequestText.setText( "可交易" );
                    }

                    mRequireLvText.setVisible( true );
                    mRequireLvText.setText( getRString( R.string.requireLevel ) + equip.getRequireLv() );

                    // The level check applies only when button 1 is showing. It hides that button
                    // and blinks the requirement text from white to red and back every 0.4 s. The
                    // next setPanelInfo call clears the blink.
                    if ( mBtn1.isVisible() ) {
                        if ( MainPlayer.getInstance().mPlayerData.getLevel() < equip.getRequireLv() ) {
                            mBtn1.setVisible( false );

                            mRequireLvText.registerEntityModifier( new LoopEntityModifier( new SequenceEntityModifier(
                                    new ColorModifier( 0.2f, 1, 1, 1, 0, 1, 0 ), new ColorModifier( 0.2f, 1, 1, 0, 1, 0, 1 ) ) ) );
                        }
                    }

                    // The job check applies only to weapons. Job 0 accepts IDs 0-999, job 1
                    // accepts 1000-1999 and job 2 accepts 2000-2999. A mismatch replaces the
                    // requirement text with "職業不符", and any other job value skips the check.
                    if ( equip.mItemType._getOriginalValue() == ItemType.EQ_WEAPON ) {
                        final int job = MainPlayer.getInstance().mPlayerData.getJob();
                        final int equipID = equip.mItemID._getOriginalValue();

                        switch ( job ) {
                            case 0:
                                if ( !(equipID >= 0 && equipID < 1000) ) {
                                    mRequireLvText.setText( "職業不符" );
                                }

                                break;

                            case 1:
                                if ( !(equipID >= 1000 && equipID < 2000) ) {
                                    mRequireLvText.setText( "職業不符" );
                                }

                                break;

                            case 2:
                                if ( !(equipID >= 2000 && equipID < 3000) ) {
                                    mRequireLvText.setText( "職業不符" );
                                }

                                break;
                        }
                    }
                } else {
                    // Non-equipment, non-potion items: tradability sets the request text, and row
                    // 0 carries the description, which is centred by show().
                    if ( item.isTradable() ) {
                        mRRequestText.setText( "可交易" );
                    } else {
                        mRRequestText.setText( "不可交易" );
                    }

                    // Items passing isType(item, 2) are cast to StackableItem to read their
                    // amount, except ID 9997, which shows its price instead.
                    if ( ItemType.isType( item, 2 ) ) {
                        if ( item.mItemID._getOriginalValue() == 9997 ) {
                            mRMainText.setText( "面額 : " + item.getPrice() );
                        } else {
                            mRMainText.setText( "數量 : " + ( (StackableItem) item ).mAmount._getOriginalValue() );
                        }
                    } else {
                        mRMainText.setText( "不可堆疊" );
                    }

                    mRValueTexts.get( 0 ).getText( 0 ).setText( item.getDesc() );

                    setPanelPosition( 400 - mPanel.getWidth() / 2 );
                    mCenterAlignFirstLine = true;

                    mRequireLvText.setVisible( false );
                }

                mRNameText.setText( itemName );

                // The star appears only for levels above 0. Levels 1 to 8 each get a name colour,
                // and any other level keeps the white set at the top of the runnable.
                if ( rareLv > 0 ) {
                    mRareStar.setVisible( true );
                    mRareText.setText( rareLv + "" );
                } else {
                    mRareStar.setVisible( false );
                }

                switch ( rareLv ) {
                    case 1:
                        mRNameText.setColor( 1, 1, 1 );
                        break;

                    case 2:
                        mRNameText.setColor( 0, 0.62f, 1 );
                        break;

                    case 3:
                        mRNameText.setColor( 0, 1, 0.98f );
                        break;

                    case 4:
                        mRNameText.setColor( 0.02f, 0.85f, 0.25f );
                        break;

                    case 5:
                        mRNameText.setColor( 1, 0.92f, 0.35f );
                        break;

                    case 6:
                        mRNameText.setColor( 1, 0.4f, 0.1f );
                        break;

                    case 7:
                        mRNameText.setColor( 1, 0, 0 );
                        break;

                    case 8:
                        mRNameText.setColor( 0.99f, 0, 1 );
                        break;
                }

                // Called last so that show() aligns the texts it has just filled.
                show();
            }
        } );
    }

    /** Maps an accessory ID to its attribute name index: baseID..baseID+7 give 6..13, anything else -1. */
    private static int getAccessoryAttributeIndex( Equipment equip, int baseID ) {
        final int offset = equip.mItemID._getOriginalValue() - baseID;

        if ( offset >= 0 && offset <= 7 ) {
            return offset + 6;
        }

        return -1;
    }

    /**
     * Only x changes. The panel's y stays as the constructor set it.
     */
    public void setPanelPosition( float x ) {
        mPanel.setPosition( x, mPanel.getY() );
    }

    /**
     * Created and detached only inside update-thread runnables, from setPanelInfo and hide().
     */
    Sprite mIcon;

    /**
     * Stops every highlight loop and restores the default colours and scale. The requirement-level
     * blink is not touched here; setPanelInfo clears it.
     */
    public void hideAllEffect() {
        mRareText.clearEntityModifiers();
        mRareStar.clearEntityModifiers();
        mRareStar.setScale( 1 );
        mRareText.setColor( 0 );

        mRMainText.clearEntityModifiers();
        mRMainText.setColor( 1 );

        for ( TiledSprite hole : mHoles ) {
            hole.clearEntityModifiers();
        }

        for ( int i = 0; i < mRValueTexts.size(); i++ ) {
            mRValueTexts.get( i ).getText( 0 ).clearEntityModifiers();
            mRValueTexts.get( i ).getText( 1 ).clearEntityModifiers();

            mRValueTexts.get( i ).getText( 0 ).setColor( 1 );
            mRValueTexts.get( i ).getText( 1 ).setColor( 1 );
        }
    }

    /**
     * The star pulses from scale 1 to 1.3 and back, 0.5 s per cycle.
     */
    public void showRareEffect() {
        hideAllEffect();

        final Entity text = mRareStar;

        text.clearEntityModifiers();

        text.registerEntityModifier( new LoopEntityModifier( new SequenceEntityModifier( new ScaleModifier( 0.25f, 1, 1.3f ),
                new ScaleModifier( 0.25f, 1.3f, 1 ) ) ) );
    }

    public void showBaseEffect() {
        hideAllEffect();

        registerColorEffect( mRMainText );
    }

    /**
     * Loops the text from white toward green (red 1 to 0.25, blue 1 to 0.11) and back, 0.7 s per
     * cycle. Any earlier modifier on the text is cleared first.
     */
    private static void registerColorEffect( YoText text ) {
        text.clearEntityModifiers();

        text.registerEntityModifier( new LoopEntityModifier( new SequenceEntityModifier( new ColorModifier( 0.35f, 1, 0.25f, 1, 1, 1, 0.11f ),
                new ColorModifier( 0.35f, 0.25f, 1, 1, 1, 0.11f, 1 ) ) ) );
    }

    /**
     * Each hole turns a full 360 degrees every 3 s, starting from its current rotation.
     */
    public void showHoleEffect() {
        hideAllEffect();

        for ( TiledSprite hole : mHoles ) {
            hole.clearEntityModifiers();

            hole.registerEntityModifier( new LoopEntityModifier( new RotationModifier( 3, hole.getRotation(), hole.getRotation() + 360 ) ) );
        }
    }

    /**
     * Highlights both columns of all eight rows, including empty ones.
     */
    public void showAttributeTypeEffect() {
        hideAllEffect();

        int i;

        for ( i = 0; i < mRValueTexts.size(); i++ ) {
            registerColorEffect( mRValueTexts.get( i ).getText( 0 ) );
        }

        for ( i = 0; i < mRValueTexts.size(); i++ ) {
            registerColorEffect( mRValueTexts.get( i ).getText( 1 ) );
        }
    }

    /**
     * Highlights only the value column, leaving the attribute names steady.
     */
    public void showAttributeValueEffect() {
        hideAllEffect();

        for ( int i = 0; i < mRValueTexts.size(); i++ ) {
            registerColorEffect( mRValueTexts.get( i ).getText( 1 ) );
        }
    }

    YoTiledButton mBtn1;
    YoTiledButton mBtn2;
    YoTiledButton mBtn3;

    YoButton mCloseBtn;

    YoButton mCloseBg;

    Sprite mBg;

    Sprite mPanel;

    TiledSprite mGrid;

    YoText mRareText;

    Sprite mRareStar;

    YoText mRMainText;

    YoText mBtn1Text;
    YoText mBtn2Text;
    YoText mBtn3Text;
    YoText mBeHoldedText;

    YoTiledButton mLootEnhanceBtn;
    YoTiledButton mBeKeepedBtn;

    @Override
    public void hide() {
        // mItem is cleared first, so callbacks that run after hiding see no item.
        mItem = null;

        // mBtn1 stays null until the constructor has built the buttons, so this block is skipped
        // for any hide() that runs before then.
        if ( mBtn1 != null ) {
            mLootEnhanceBtn.setVisible( false );
            mBeKeepedBtn.setVisible( false );

            mBtn1.setVisible( false );
            mBtn3.setVisible( false );
            mBtn2.setVisible( false );
            mPanel.setVisible( false );

            if ( mCloseBg != null ) {
                mCloseBg.setVisible( false );
            }

            // ItemPanelMgr is told to hide only when this panel was actually visible.
            if ( this.isVisible() ) {
                super.hide();

                ItemPanelMgr.getInstance().hide();
            }

            if ( mIcon != null ) {
                // The icon is detached on the update thread. It is checked again inside the
                // runnable because setPanelInfo's runnable may replace or clear it first.
                mBase.runOnUpdateThread( new Runnable() {
                    @Override
                    public void run() {
                        if ( mIcon != null ) {
                            mIcon.detachSelf();
                        }

                        mIcon = null;
                    }
                } );
            }
        }

        super.hide();
    }

    @Override
    public void onAutoHide() {
        if ( YoActivity.mBaseActivity.getCurrentScene() == YoActivity.mBaseActivity.getYoScene( "EnhanceScene" ) ) {
            toScene( "CharScene" );
        }
    }
}

/*
 * Runs the equipment enhancement screen, where one piece of equipment is upgraded with stones from
 * the bag on three tab pages: enhance (page 0), modify (page 1) and socket (page 2). onEnterScene
 * builds the sprites and buttons, takes the item off the player if it was worn, and opens page 0.
 * setPage and the arrow buttons change mPage and mItemIndex, and modifyItemIndex turns that pair
 * into a stone ID for _setEnhanceIcon, which refreshes the texts, the panel effects and the OK
 * button state. The OK and fast buttons spend stones, change mItem, save it and redraw through
 * that same path. mItem must be assigned before the scene is entered, and onExitScene puts a
 * removed item back on.
 */
package com.welmelor.bigRpg2.scene;

import android.view.KeyEvent;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.R;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.hud.BuyDiamondHud;
import com.welmelor.bigRpg2.hud.ItemPanel;
import com.welmelor.bigRpg2.hud.ItemPanelMgr;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.hud.Window;
import com.welmelor.bigRpg2.hud.YesNoWindow;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.ItemDB;
import com.welmelor.bigRpg2.item.Warehouse;
import com.welmelor.bigRpg2.network.WebCharInfoMgr;
import com.welmelor.bigRpg2.quest.QuestMgr;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.network.YoClient;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoText;
import com.welmelor.lib.util.widget.YoTiledButton;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.sprite.TiledSprite;
import org.anddev.andengine.util.MathUtils;

public final class EnhanceScene extends YoScene {

    /**
     * Single shared scene, created on the first getInstance call and reused on every later visit,
     * so fields such as mItem keep their values between visits.
     */
    static EnhanceScene instance;

    public static EnhanceScene getInstance() {
        if (instance == null) instance = new EnhanceScene();
        return instance;
    }

    EnhanceScene() {
    }

    /**
     * Bag-grid sprite attached at 192,132 and never made visible; it only serves as the frame the
     * stone icon is centred in.
     */
    TiledSprite mGrid;

    Sprite mBg, mEnhanceStoneIcon;
    /**
     * Tab buttons for the three pages; setPage gives the selected one tile 0 and the others tile
     * 1.
     */
    YoTiledButton[] mTags = new YoTiledButton[3];

    YoText mAmountText, mNameText, mDescText, mSuccRateText;
    YoButton mOkBtn, mFastEnchanceBtn, mLeftArrow, mRightArrow;

    /**
     * mPage stays -1 until setPage runs. The meaning of mItemIndex depends on the page: on page 0
     * it is an attribute slot, or -1 for the base value; on page 1 it is the modification type, 0
     * to 6; on page 2 it is the attribute slot to socket.
     */
    int mPage = -1, mItemIndex;
    /**
     * Main item panel, fetched once when the scene object is built; it shows mItem and its
     * highlight effects beside the enhance panel.
     */
    ItemPanel mPanel = ItemPanelMgr.getInstance().mMainPanel;
    Equipment mItem;
    boolean mIsEquip = false;
    /**
     * mEnhanceStoneID holds the stone ID last passed to _setEnhanceIcon and is read back by the
     * buttons. When fast enhance starts, mFastEnchanceUsedStone is replaced by a reference to that
     * same object.
     */
    YoInt mFastEnchanceUsedStone = new YoInt(), mEnhanceStoneID = new YoInt();

    Bag mBag = Bag.getInstance();

    /**
     * Switches tabs: it highlights the chosen tag, shows both arrows and places the buttons. Only
     * page 0 keeps the fast button in view; the other pages park it at 1000,1000 and centre the OK
     * button. Showing the arrows here brings them back after modifyItemIndex hid them for an item
     * without attributes. _resetEnhanceIcon then picks the first choice of the new page.
     */
    public final void setPage(int page) {
        for (int i = 0; i < mTags.length; ++i) mTags[i].setCurrentTileIndex(1);
        mTags[page].setCurrentTileIndex(0);
        mPage = page;

        mLeftArrow.setVisible(true);
        mRightArrow.setVisible(true);

        if (mPage == 0) {
            mOkBtn.setPosition(74, 380);
            mFastEnchanceBtn.setPosition(244, 380);
        } else {
            mOkBtn.setPosition(154, 380);
            mFastEnchanceBtn.setPosition(1000, 1000);
        }

        _resetEnhanceIcon();
    }

    /**
     * Moves the selection by dist (-1, 0 or +1 from the callers) and wraps it into the page's
     * range before showing the matching stone. Page 1 wraps over 0 to StoneModifyAmount-1 and uses
     * stone 40010 plus the index. Page 2 wraps over 0 to StoneAmount-1 and uses 40100 plus the
     * index. Page 0 adds the base value as index -1, which is shown with the item's own enhance
     * stone ID. A dist of 0 only checks and refreshes the current choice.
     */
    public final void modifyItemIndex(int dist) {
        mItemIndex += dist;

        switch (mPage) {
            case 0:
                // An item with no extra attributes can only enhance its base value, so the index
                // is forced to -1 and both arrows are hidden.
                if (mItem.mExtraAttributeMap.size() <= 0) {
                    mItemIndex = -1;
                    mLeftArrow.setVisible(false);
                    mRightArrow.setVisible(false);
                } else if (dist != 0) {
                    // Skip attribute slots the item does not have; -1 stands for the base value
                    while (true) {
                        // Each pass wraps the index first and tests it afterwards. Reaching -1
                        // stops the loop, so a full cycle ends there even when the item has no
                        // attribute in range. Example with attributes in slots 0 and 2: from -1 a
                        // right press lands on 0. Another press checks 1, finds it missing and
                        // stops on 2. The next press runs past the last slot and wraps to -1.
                        if (mItemIndex > Values.StoneAmount._getOriginalValue() - 1) mItemIndex = -1;
                        else if (mItemIndex < -1) mItemIndex = Values.StoneAmount._getOriginalValue() - 1;

                        if (mItemIndex < 0) break;

                        if (mItem.hasAttribute(mItemIndex)) break;
                        else mItemIndex += dist;
                    }
                }

                // -1 shows the stone this item needs for base enhancement. Any slot uses stone
                // 40100 plus the slot number, which is the same ID the OK button later spends.
                if (mItemIndex == -1) _setEnhanceIcon(mItem.getEnhancedItemID());
                else _setEnhanceIcon(40100 + mItemIndex);

                break;
            case 1:
                if (mItemIndex > Values.StoneModifyAmount._getOriginalValue() - 1) mItemIndex = 0;
                else if (mItemIndex < 0) mItemIndex = Values.StoneModifyAmount._getOriginalValue() - 1;

                // Each modification type has its own stone, 40010 plus the index; the OK button
                // spends that same ID after it applies the change.
                _setEnhanceIcon(40010 + mItemIndex);

                break;
            case 2:
                if (mItemIndex > Values.StoneAmount._getOriginalValue() - 1) mItemIndex = 0;
                else if (mItemIndex < 0) mItemIndex = Values.StoneAmount._getOriginalValue() - 1;

                _setEnhanceIcon(40100 + mItemIndex);

                break;
        }
    }

    /**
     * Starts a page on its first choice, which is -1 (the base value) on page 0 and 0 on the other
     * pages. It then lets modifyItemIndex(0) check that choice and show it.
     */
    private void _resetEnhanceIcon() {
        mItemIndex = 0;
        switch (mPage) {
            case 0:
                mItemIndex = -1;
                break;
        }
        modifyItemIndex(0);
    }

    /**
     * Records the stone ID and enables the buttons only if the bag holds at least one of that
     * stone. It then queues the text, effect and icon work on the update thread. That queued work
     * runs after this enable step and can disable the buttons again when a limit applies, so a
     * button enabled here may still end up grey.
     */
    final void _setEnhanceIcon(final int itemID) {
        mEnhanceStoneID._generateCheckValue(itemID);

        if (Bag.getInstance().getItemAmountByID(itemID) > 0) _setOkBtnEnable(true);
        else _setOkBtnEnable(false);

        mBaseActivity.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                // The bag count is read again when the task runs, so a stone spent by the click
                // that triggered this refresh is already counted.
                mAmountText.setText("持有" + Bag.getInstance().getItemAmountByID(itemID));
                mNameText.setText(ItemDB.getInstance().getName(itemID));
                mDescText.setText(ItemDB.getInstance().getDesc(itemID));

                switch (mPage) {
                    case 0:
                        mPanel.hideAllEffect();
                        if (mItemIndex == -1) {
                            // Base-value success rate by enhanced level L: 90-10L up to L=4, then
                            // 59-(L-5) up to L=39, and 100 from L=40 on. Worked: L=0 gives 90%,
                            // L=4 gives 50%, L=5 goes back up to 59%, and L=39 gives 25%. The OK
                            // and fast buttons roll against this same formula.
                            mSuccRateText.setText("成功率 " + (mItem.getEnhancedLevel() <= 4 ? (90 - mItem.getEnhancedLevel() * 10) : (mItem.getEnhancedLevel() <= 39 ? (59 - (mItem.getEnhancedLevel() - 5)) : 100)) + "%");
                            // The rarity limit takes precedence over the rate: the text is
                            // replaced and both buttons are turned off.
                            if (mItem.getIsCanEnhanceValueByRare() == false) {
                                mSuccRateText.setText("已達裝備強化上限");
                                _setOkBtnEnable(false);
                            }
                        } else {
                            // Attribute success rate by current value V: 100-10V up to V=4,
                            // 50-5(V-4) up to V=10, 20-(V-10) up to V=20, 10-(V-20) up to V=25,
                            // and 5 after that. Worked: V=0 gives 100%, V=4 gives 60%, V=5 gives
                            // 45%, V=10 gives 20%, V=20 gives 10%, and both V=25 and V=30 give 5%.
                            mSuccRateText.setText("成功率 " + (mItem.getAttributeValue(mItemIndex) <= 4 ? (100 - mItem.getAttributeValue(mItemIndex) * 10) : (mItem.getAttributeValue(mItemIndex) <= 10 ? (50 - (mItem.getAttributeValue(mItemIndex) - 4) * 5) : (mItem.getAttributeValue(mItemIndex) <= 20 ? (20 - (mItem.getAttributeValue(mItemIndex) - 10)) : ((mItem.getAttributeValue(mItemIndex) <= 25 ? (10 - (mItem.getAttributeValue(mItemIndex) - 20)) : 5))))) + "%");
                            // The rarity check is tested before the level check, so an item that
                            // fails both shows the limit-reached text.
                            if (mItem.getIsCanCnhanceExtraValueByRare(mItemIndex) == false) {
                                mSuccRateText.setText("已達裝備強化上限");
                                _setOkBtnEnable(false);
                            } else if (mItem.getIsCanEnhanceExtraValue(mItemIndex) == false) {
                                mSuccRateText.setText("角色等級不足無法繼續強化");
                                _setOkBtnEnable(false);
                            }
                        }
                        break;
                    case 1:
                        mSuccRateText.setText("");
                        // Base-value modification (index 4) is blocked once the unenhanced base,
                        // mValue minus mEnhancedLv, already meets the level cap. Removing an
                        // attribute (index 6) is blocked when the item has none. Example: mValue
                        // 15 with mEnhancedLv 5 gives a base of 10, so a cap of 10 blocks the
                        // button.
                        if (mItemIndex == 4 && mItem.mValue._getOriginalValue() - mItem.mEnhancedLv._getOriginalValue() >= mItem.getMaxBaseValueByLv()) {
                            mSuccRateText.setText("角色等級不足無法繼續強化");
                            _setOkBtnEnable(false);
                        } else if (mItemIndex == 6 && mItem.mExtraAttributeMap.size() <= 0) {
                            mSuccRateText.setText("裝備無屬性可移除");
                            _setOkBtnEnable(false);
                        }
                        // Highlights the part of the panel that each modification touches. Indexes
                        // 1 and 5 share the attribute-value effect, and indexes 0 and 6 share the
                        // attribute-type effect.
                        switch (mItemIndex) {
                            case 0:
                                mPanel.showAttributeTypeEffect();
                                break;
                            case 1:
                                mPanel.showAttributeValueEffect();
                                break;
                            case 2:
                                mPanel.showRareEffect();
                                break;
                            case 3:
                                mPanel.showHoleEffect();
                                break;
                            case 4:
                                mPanel.showBaseEffect();
                                break;
                            case 5:
                                mPanel.showAttributeValueEffect();
                                break;
                            case 6:
                                mPanel.showAttributeTypeEffect();
                                break;
                        }
                        break;
                    case 2:
                        mPanel.hideAllEffect();
                        // Socketing is blocked when the slot already holds this attribute or no
                        // free hole is left. Only the middle case leaves the buttons as they were
                        // set from the bag count.
                        if (mItem.hasAttribute(mItemIndex)) {
                            mSuccRateText.setText("已鑲嵌");
                            _setOkBtnEnable(false);
                        } else if (mItem.hasFreeHole()) {
                            mSuccRateText.setText("可鑲嵌");
                        } else {
                            mSuccRateText.setText("無可用鑲嵌孔");
                            _setOkBtnEnable(false);
                        }
                        break;
                }

                // The previous icon is detached, moved away and hidden before a new sprite
                // replaces it, so repeated refreshes leave a single icon attached to mBg.
                if (mEnhanceStoneIcon != null) {
                    mEnhanceStoneIcon.detachSelf();
                    mEnhanceStoneIcon.setPosition(-1000, -1000);
                    mEnhanceStoneIcon.setVisible(false);
                }
                mEnhanceStoneIcon = new Sprite(192, 132, getTexture(ItemDB.getInstance().getIconName(itemID)));
                mBg.attachChild(mEnhanceStoneIcon);
                // Centres the new icon in the grid cell: x is the grid x plus (grid width minus
                // icon width)/2, and y is worked out the same way.
                mEnhanceStoneIcon.setPosition(mGrid.getX() + (mGrid.getWidth() - mEnhanceStoneIcon.getWidth()) / 2, mGrid.getY() + (mGrid.getHeight() - mEnhanceStoneIcon.getHeight()) / 2);
            }
        });
    }

    /**
     * Turns the OK and fast buttons off and greys them to 0.4 brightness, or turns them on and
     * restores full colour. Both buttons change together, even on pages where the fast button sits
     * out of view.
     */
    final void _setOkBtnEnable(boolean enable) {
        if (enable) {
            mOkBtn.setColor(1, 1, 1);
            mOkBtn.setEnabled(true);

            mFastEnchanceBtn.setColor(1, 1, 1);
            mFastEnchanceBtn.setEnabled(true);
        } else {
            mOkBtn.setColor(0.4f, 0.4f, 0.4f);
            mOkBtn.setEnabled(false);

            mFastEnchanceBtn.setColor(0.4f, 0.4f, 0.4f);
            mFastEnchanceBtn.setEnabled(false);
        }
    }

    @Override
    public void onEnterScene() {
        // Builds the whole panel on each entry. The texture pack is marked so that onExitScene can
        // unload it. A worn item is taken off first, and mIsEquip records that so it can be
        // equipped again on exit.
        createNewTextureCreator_markUnload("EnhanceSceneTexture.xml").createLocalTexture("EnhancePanel", 0);

        mIsEquip = false;
        if (mItem.mIsEquiped) {
            MainPlayer.getInstance().removeEquipment(mItem.getType());
            mIsEquip = true;
        }

        mBg = new Sprite(0, 0, getTexture("EnhancePanel"));
        attachChild(mBg);

        // A deep copy of the shared grid texture is attached hidden at 192,132 to give the icon
        // its centring frame.
        mGrid = new TiledSprite(0, 0, getTiledTexture("BagGrid").deepCopy());
        attachChild(mGrid);
        mGrid.setPosition(192, 132);
        mGrid.setVisible(false);

        // Each tag button plays the click sound and switches page; setPage then resets the
        // selection for the new page.
        mTags[0] = new YoTiledButton(mScene, 66, 7, 100, 50, getTiledTexture("TagBtn2").deepCopy()) {
            @Override
            public void init() {
                YoText text = new YoText(0, 0, "White20", "強化");
                text.setColor(0, 0, 0);
                this.attachChild(text);
                text.setAlignCenter(this);
            }

            @Override
            public void onClickedEvent() {
                playSound("Click");
                setPage(0);
            }
        };
        mBg.attachChild(mTags[0]);

        mTags[1] = new YoTiledButton(mScene, 174, 7, 100, 50, getTiledTexture("TagBtn2").deepCopy()) {
            @Override
            public void init() {
                YoText text = new YoText(0, 0, "White20", "改造");
                text.setColor(0, 0, 0);
                this.attachChild(text);
                text.setAlignCenter(this);
            }

            @Override
            public void onClickedEvent() {
                playSound("Click");
                setPage(1);
            }
        };
        mBg.attachChild(mTags[1]);

        mTags[2] = new YoTiledButton(mScene, 281, 7, 100, 50, getTiledTexture("TagBtn2").deepCopy()) {
            @Override
            public void init() {
                YoText text = new YoText(0, 0, "White20", "鑲嵌");
                text.setColor(0, 0, 0);
                this.attachChild(text);
                text.setAlignCenter(this);
            }

            @Override
            public void onClickedEvent() {
                playSound("Click");
                setPage(2);
            }
        };
        mBg.attachChild(mTags[2]);

        // The arrows step the selection by one; the right arrow uses the same texture, mirrored.
        mLeftArrow = new YoButton(mScene, 108, 165, getTexture("ArrowBtn").deepCopy()) {
            @Override
            public void onClickedEvent() {
                playSound("Click");
                modifyItemIndex(-1);
            }
        };
        mBg.attachChild(mLeftArrow);

        mRightArrow = new YoButton(mScene, 290, 165, getTexture("ArrowBtn").deepCopy()) {
            @Override
            public void onClickedEvent() {
                playSound("Click");
                modifyItemIndex(1);
            }
        };
        mRightArrow.setFlippedHorizontal(true);
        mBg.attachChild(mRightArrow);

        mNameText = new YoText(164, 82, "White30", 10);
        mNameText.setAutoAlignHorizontalCenter(mBg);
        mBg.attachChild(mNameText);

        mAmountText = new YoText(164, 233, "White30", 10);
        mAmountText.setAutoAlignHorizontalCenter(mBg);
        mBg.attachChild(mAmountText);

        mDescText = new YoText(136, 275, "White30", 30);
        mDescText.setAutoAlignHorizontalCenter(mBg);
        mBg.attachChild(mDescText);

        mSuccRateText = new YoText(126, 329, "White30", "成功率 100%", 20);
        mSuccRateText.setAutoAlignHorizontalCenter(mBg);
        mBg.attachChild(mSuccRateText);

        // Applies one action on the current page. Pages 0 and 1 act at once and then reach the
        // shared save and redraw at the end. Page 2 asks for a diamond first and returns early, so
        // its save and redraw happen in the dialog callback instead.
        mOkBtn = new YoButton(mScene, 134, 380, 148, 48, getTexture("Button")) {
            @Override
            public void init() {
                YoText text = new YoText(0, 0, "White20", "強化");
                text.setColor(0, 0, 0);
                this.attachChild(text);
                text.setAlignCenter(this);
            }

            @Override
            public void onClickedEvent() {
                switch (mPage) {
                    case 0:
                        if (mItemIndex == -1) {
                            // The stone is taken before the roll, so a failed attempt still uses
                            // it up.
                            mBag.reduceItemByID(mItem.getEnhancedItemID(), 1);

                            int randomNum = MathUtils.random(1, 100);
                            String succString;
                            if (randomNum <= (mItem.getEnhancedLevel() <= 4 ? (90 - mItem.getEnhancedLevel() * 10) : (mItem.getEnhancedLevel() <= 39 ? (59 - (mItem.getEnhancedLevel() - 5)) : 100))) {
                                succString = "Success";
                                playSound("Succ");
                                mItem.addEnhancedLevel();
                                QuestMgr.getInstance().quest(1, -1);
                            } else {
                                succString = "Fail";
                                playSound("Broke");
                                QuestMgr.getInstance().quest(2, -1);
                            }
                            // The event records the level after the roll, so a success logs the
                            // new level.
                            GameAnalytics.newDesignEvent("Enhance : Normal : Base Value : " + succString + " : Lv" + mItem.getEnhancedLevel(), 1f);
                        } else {
                            // An attribute slot spends stone 40100 plus the slot number and, on
                            // success, raises that attribute through enhanceAttribute.
                            mBag.reduceItemByID(40100 + mItemIndex, 1);

                            int randomNum = MathUtils.random(1, 100);
                            String succString;
                            if (randomNum <= (mItem.getAttributeValue(mItemIndex) <= 4 ? (100 - mItem.getAttributeValue(mItemIndex) * 10) : (mItem.getAttributeValue(mItemIndex) <= 10 ? (50 - (mItem.getAttributeValue(mItemIndex) - 4) * 5) : (mItem.getAttributeValue(mItemIndex) <= 20 ? (20 - (mItem.getAttributeValue(mItemIndex) - 10)) : ((mItem.getAttributeValue(mItemIndex) <= 25 ? (10 - (mItem.getAttributeValue(mItemIndex) - 20)) : 5)))))) {
                                succString = "Success";
                                playSound("Succ");
                                mItem.enhanceAttribute(mItemIndex);
                                QuestMgr.getInstance().quest(1, -1);
                            } else {
                                succString = "Fail";
                                playSound("Broke");
                                QuestMgr.getInstance().quest(2, -1);
                            }
                            GameAnalytics.newDesignEvent("Enhance : Normal : Attribute : " + succString + " : Lv" + mItem.getAttributeValue(mItemIndex), 1f);
                        }
                        break;
                    case 1:
                        // Page 1 makes no roll. The index selects both the change applied here and
                        // the stone spent after the switch.
                        playSound("Succ");
                        switch (mItemIndex) {
                            case 0:
                                mItem.randomizeEnhanceAttributeType();
                                GameAnalytics.newDesignEvent("Enhance : Modify : Random Attribute Type", 1f);
                                break;
                            case 1:
                                mItem.randomizeAttributeAndKeepOldValue();
                                GameAnalytics.newDesignEvent("Enhance : Modify : Random Attribute Value", 1f);
                                break;
                            case 2:
                                // Rerolling rarity or holes also rerolls the attribute types. A
                                // result above 5 stars or above 4 holes opens a congratulation
                                // window.
                                mItem.randomizeRareLv();
                                mItem.randomizeEnhanceAttributeType();
                                if (mItem.getRareLevel() > 5) {
                                    OkWindow.getInstance().setText("恭喜", "出現稀有度" + mItem.getRareLevel() + "星的裝備!");
                                    OkWindow.getInstance().show();
                                }
                                GameAnalytics.newDesignEvent("Enhance : Modify : Random Rare Lv", 1f);
                                break;
                            case 3:
                                mItem.randomizeHole();
                                mItem.randomizeEnhanceAttributeType();
                                if (mItem.getHole() > 4) {
                                    OkWindow.getInstance().setText("恭喜", "出現" + mItem.getHole() + "洞的裝備!");
                                    OkWindow.getInstance().show();
                                }
                                GameAnalytics.newDesignEvent("Enhance : Modify : Random Hole", 1f);
                                break;
                            case 4: {
                                // Keep the base value under the level cap and not below zero
                                YoInt maxChange = new YoInt(5);
                                // The change starts out between -4 and +5. maxChange is cut so
                                // that base plus change stays within the level cap, and minChange
                                // is cut so that mValue cannot drop below 0. Example: mValue 12,
                                // mEnhancedLv 3 and a cap of 11 give a base of 9 and a maxChange
                                // of 2, so the added amount is drawn from -4 to 2.
                                YoInt minChange = new YoInt(-4);
                                YoInt baseValue = new YoInt(mItem.mValue._getOriginalValue() - mItem.mEnhancedLv._getOriginalValue());
                                if (baseValue._getOriginalValue() + maxChange._getOriginalValue() > mItem.getMaxBaseValueByLv()) maxChange._generateCheckValue(mItem.getMaxBaseValueByLv() - baseValue._getOriginalValue());
                                if (mItem.mValue._getOriginalValue() + minChange._getOriginalValue() < 0) minChange._generateCheckValue(-mItem.mValue._getOriginalValue());
                                mItem.mValue.add(MathUtils.random(minChange._getOriginalValue(), maxChange._getOriginalValue()));
                                GameAnalytics.newDesignEvent("Enhance : Modify : Random Base Value", 1f);
                                break;
                            }
                            case 5:
                                mItem.randomizeEnhanceAttributeValuebyLv();
                                GameAnalytics.newDesignEvent("Enhance : Modify : Random Attribute Value", 1f);
                                break;
                            case 6: {
                                // Removes one attribute chosen at random; with an empty map
                                // nothing is removed.
                                int attributeCount = mItem.mExtraAttributeMap.size();
                                if (attributeCount > 0) mItem.mExtraAttributeMap.removeAt(MathUtils.random(0, attributeCount - 1));
                                GameAnalytics.newDesignEvent("Enhance : Modify : Random Remove Attribute", 1f);
                                break;
                            }
                        }
                        // The stone spent matches the modification index, 40010 plus the index,
                        // which is the stone shown in the preview.
                        mBag.reduceItemByID(40010 + mItemIndex, 1);
                        break;
                    case 2:
                        playSound("Click");
                        // Socketing costs one diamond on top of the stone. The dialog callbacks
                        // run later, after this click handler has returned.
                        YesNoWindow.getInstance().setText("", "鑲嵌消耗1鑽石");
                        YesNoWindow.getInstance().show(new YesNoWindow.IYesNoWindowEvent() {
                            @Override
                            public void onYesClicked(Window window) {
                                window.hide();
                                // With no diamonds, the OK window leads on to the diamond shop and
                                // nothing is spent.
                                if (Bag.getInstance().getDiamond() <= 0) {
                                    OkWindow.getInstance().setText("鑽石不足!", "鑽石可使用Y幣購買");
                                    OkWindow.getInstance().show(new OkWindow.IOkWindowEvent() {
                                        @Override
                                        public void onOkClicked() {
                                            playSound("Click");
                                            OkWindow.getInstance().hide();
                                            BuyDiamondHud.getInstance().setHideHandler(null);
                                            BuyDiamondHud.getInstance().show();
                                        }
                                    });
                                } else {
                                    // Spends the diamond and the slot's stone; after the diamond
                                    // check, socketing needs no roll to succeed.
                                    mBag.modifyDiamond(-1);
                                    mBag.reduceItemByID(40100 + mItemIndex, 1);
                                    playSound("Succ");

                                    // One draw in ten (a 5 out of 0 to 9) also grants an enhanced
                                    // level. When that takes the level past 100, the player's
                                    // level, the warehouse diamonds and gold, and the item's name,
                                    // level and total attribute value are sent through
                                    // WebCharInfoMgr.logCheckEquip.
                                    if (MathUtils.random(0, 9) == 5) {
                                        mItem.addEnhancedLevel();
                                        if (mItem.getEnhancedLevel() > 100) {
                                            int gold = Warehouse.getInstance().getGold();
                                            int diamond = Warehouse.getInstance().getDiamond();
                                            int level = MainPlayer.getInstance().mPlayerData.getLevel();
                                            WebCharInfoMgr webCharInfoMgr = WebCharInfoMgr.getInstance();
                                            String info = "lv=" + level + ",d=" + diamond + ",g=" + gold + ":" + mItem.getName() + "+" + mItem.getEnhancedLevel() + ":" + mItem.getTotalAttributeValue();
                                            webCharInfoMgr.logCheckEquip(info);
                                        }
                                    }
                                    mItem.addExtraAttribute(mItemIndex, 1);
                                    GameAnalytics.newDesignEvent("Enhance : Set Attribute : Attribute : " + mItemIndex + ", Result:Succ", 1f);

                                    // The shared save and redraw are repeated here because the
                                    // click handler returned before this callback ran.
                                    mItem.save();
                                    if (mItemIndex == -1) _setEnhanceIcon(mItem.getEnhancedItemID());
                                    else _setEnhanceIcon(mEnhanceStoneID._getOriginalValue());
                                    mPanel.showItem_viewOnly(mItem);
                                    mPanel.setPanelPosition(420);
                                }
                            }

                            @Override
                            public void onNoClicked(Window window) {
                                window.hide();
                            }
                        });
                        return;
                }

                // Saves the item, refreshes the preview for the current choice using the stored
                // stone ID, then redraws the item panel and places it with setPanelPosition(420).
                mItem.save();
                if (mItemIndex == -1) _setEnhanceIcon(mItem.getEnhancedItemID());
                else _setEnhanceIcon(mEnhanceStoneID._getOriginalValue());
                mPanel.showItem_viewOnly(mItem);
                mPanel.setPanelPosition(420);
            }
        };
        mBg.attachChild(mOkBtn);

        // Repeats the current page-0 action until it cannot continue: the stones run out, the
        // rarity limit is reached or the level check fails. One sound plays for the whole run, and
        // the save and redraw happen once, after the loop.
        mFastEnchanceBtn = new YoButton(this, 0, 0, 148, 48, getTexture("Button")) {
            @Override
            public void init() {
                YoText text = new YoText(0, 0, "White20", getRString(R.string.fastenchance));
                text.setColor(0, 0, 0);
                this.attachChild(text);
                text.setAlignCenter(this);
            }

            @Override
            public void onClickedEvent() {
                playSound("Succ");

                // Both fields now refer to the same YoInt, so the stone check below reads the
                // stone ID chosen in the preview.
                mFastEnchanceUsedStone = mEnhanceStoneID;

                // Keep enhancing until the stones run out or a limit is reached
                boolean canFastEnchanceAll = true;
                String succString;
                // Each pass first checks that another attempt is possible, then spends one stone
                // and rolls. The bag supply ends the loop, unless one of the breaks below ends it
                // sooner.
                while (canFastEnchanceAll) {
                    if (mItemIndex == -1) {
                        // For the base value, the bag must hold the item's required stone and
                        // getIsCanEnhanceExtraValue(-1) must pass. For 40000 to 40003 the required
                        // ID must also equal the previewed one, while 40004 is accepted whatever
                        // was previewed. The previewed ID does not change inside the loop, so if a
                        // success switches the required ID to a different one of 40000 to 40003,
                        // the match fails and the run stops.
                        if (mBag.getItemAmountByID(mItem.getEnhancedItemID()) > 0 && mItem.getIsCanEnhanceExtraValue(mItemIndex) == true && ((mItem.getEnhancedItemID() == 40000 && mFastEnchanceUsedStone._getOriginalValue() == 40000) || (mItem.getEnhancedItemID() == 40001 && mFastEnchanceUsedStone._getOriginalValue() == 40001) || (mItem.getEnhancedItemID() == 40002 && mFastEnchanceUsedStone._getOriginalValue() == 40002) || (mItem.getEnhancedItemID() == 40003 && mFastEnchanceUsedStone._getOriginalValue() == 40003) || (mItem.getEnhancedItemID() == 40004))) canFastEnchanceAll = true;
                        else canFastEnchanceAll = false;
                    } else {
                        if (mBag.getItemAmountByID(mEnhanceStoneID._getOriginalValue()) > 0) canFastEnchanceAll = true;
                        else canFastEnchanceAll = false;
                    }

                    if (canFastEnchanceAll) {
                        if (mItemIndex == -1) {
                            // The rarity limit is checked on every pass; reaching it shows the
                            // limit text, greys the buttons and leaves the loop. The roll uses the
                            // same base-value formula as the preview.
                            if (mItem.getIsCanEnhanceValueByRare() == true) {
                                mBag.reduceItemByID(mItem.getEnhancedItemID(), 1);

                                int randomNum = MathUtils.random(1, 100);
                                if (randomNum <= (mItem.getEnhancedLevel() <= 4 ? (90 - mItem.getEnhancedLevel() * 10) : (mItem.getEnhancedLevel() <= 39 ? (59 - (mItem.getEnhancedLevel() - 5)) : 100))) {
                                    succString = "Success";
                                    mItem.addEnhancedLevel();
                                    QuestMgr.getInstance().quest(1, -1);
                                } else {
                                    succString = "Fail";
                                    QuestMgr.getInstance().quest(2, -1);
                                }
                                GameAnalytics.newDesignEvent("Enhance : Normal : Base Value : " + succString + " : Lv" + mItem.getEnhancedLevel(), 1f);
                            } else {
                                mSuccRateText.setText("已達裝備強化上限");
                                _setOkBtnEnable(false);
                                break;
                            }
                        } else {
                            // The rate text is rewritten on each pass, and _setEnhanceIcon after
                            // the loop sets it once more for the final state.
                            mSuccRateText.setText("成功率 " + (mItem.getAttributeValue(mItemIndex) <= 4 ? (100 - mItem.getAttributeValue(mItemIndex) * 10) : (mItem.getAttributeValue(mItemIndex) <= 10 ? (50 - (mItem.getAttributeValue(mItemIndex) - 4) * 5) : (mItem.getAttributeValue(mItemIndex) <= 20 ? (20 - (mItem.getAttributeValue(mItemIndex) - 10)) : ((mItem.getAttributeValue(mItemIndex) <= 25 ? (10 - (mItem.getAttributeValue(mItemIndex) - 20)) : 5))))) + "%");
                            if (mItem.getIsCanCnhanceExtraValueByRare(mItemIndex) == false) {
                                mSuccRateText.setText("已達裝備強化上限");
                                _setOkBtnEnable(false);
                                break;
                            } else {
                                if (mItem.getIsCanEnhanceExtraValue(mItemIndex) == true) {
                                    // Uses the same stone, roll and analytics event as a single OK
                                    // press on an attribute slot, but plays no sound.
                                    mBag.reduceItemByID(40100 + mItemIndex, 1);

                                    // This roll spans 1 to 100, so the chance per stone here
                                    // matches the shown rate; a 70% label gives 70 in 100.
                                    int randomNum = MathUtils.random(1, 100);
                                    if (randomNum <= (mItem.getAttributeValue(mItemIndex) <= 4 ? (100 - mItem.getAttributeValue(mItemIndex) * 10) : (mItem.getAttributeValue(mItemIndex) <= 10 ? (50 - (mItem.getAttributeValue(mItemIndex) - 4) * 5) : (mItem.getAttributeValue(mItemIndex) <= 20 ? (20 - (mItem.getAttributeValue(mItemIndex) - 10)) : ((mItem.getAttributeValue(mItemIndex) <= 25 ? (10 - (mItem.getAttributeValue(mItemIndex) - 20)) : 5)))))) {
                                        succString = "Success";
                                        mItem.enhanceAttribute(mItemIndex);
                                        QuestMgr.getInstance().quest(1, -1);
                                    } else {
                                        succString = "Fail";
                                        QuestMgr.getInstance().quest(2, -1);
                                    }
                                    GameAnalytics.newDesignEvent("Enhance : Normal : Attribute : " + succString + " : Lv" + mItem.getAttributeValue(mItemIndex), 1f);
                                } else {
                                    mSuccRateText.setText("角色等級不足無法繼續強化");
                                    _setOkBtnEnable(false);
                                    break;
                                }
                            }
                        }

                    }
                }

                // After the loop the preview is refreshed for the item's current state, and the
                // item is saved once for the whole run.
                if (mItemIndex == -1) _setEnhanceIcon(mItem.getEnhancedItemID());
                else _setEnhanceIcon(mEnhanceStoneID._getOriginalValue());
                mItem.save();
                mPanel.showItem_viewOnly(mItem);
                mPanel.setPanelPosition(420);
            }
        };
        mBg.attachChild(mFastEnchanceBtn);

        // Shows the item before page 0 opens. setPage already resets the selection, and the
        // _resetEnhanceIcon call after it performs that same reset again.
        mPanel.showItem_viewOnly(mItem);
        mPanel.setPanelPosition(420);
        setPage(0);
        _resetEnhanceIcon();
    }

    @Override
    public void onExitScene() {
        // Equips the item again only if onEnterScene took it off. It then hides the panel effects
        // and the sub panel, calls cleanScene and unloads the texture packs marked on entry.
        if (mIsEquip == true) MainPlayer.getInstance().equip(mItem);
        mPanel.hideAllEffect();
        ItemPanelMgr.getInstance().mSubPanel.hide();
        this.cleanScene();
        this.unloadMarkedTexturePacks();
    }

    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
        // The back key leads to CharScene and consumes the event; every other key returns false
        // and is left unhandled here.
        if ((pKeyCode == KeyEvent.KEYCODE_BACK) && pEvent.getAction() == KeyEvent.ACTION_DOWN) {
            playSound("Click");
            this.toScene("CharScene");
            return true;
        }
        return false;
    }

}

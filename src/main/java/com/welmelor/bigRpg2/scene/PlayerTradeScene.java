/*
 * Runs a two-player item trade screen: tradable bag items are shown in pages, the player drags
 * them into four own trade slots, and four opponent slots are filled through public calls on the
 * scene. onSceneTouchEvent moves items from bag pages into own slots and calls takeFromBag, which
 * sends each slot to PlayerTradeClient; setOtherTradingList, setOpponentReady, exchangeItem,
 * recvItemOk and the disconnect handlers update the scene from outside. exchangeItem removes own
 * offered items from the Bag and restarts a success timer that adds the opponent's items and a
 * longer fail timer that undoes the trade. The lock flags, mIsDragable and the ok/reduce/change
 * flags are shared by all these paths. setTradeBtnEnable(true) resets the ok/reduce/change flags
 * for each new offer.
 */
package com.welmelor.bigRpg2.scene;

import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.R;
import com.welmelor.bigRpg2.SaveKeyMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.hud.ItemPanelMgr;
import com.welmelor.bigRpg2.hud.NoBtnWindow;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.hud.TradeINumInput;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.item.Check;
import com.welmelor.bigRpg2.item.EquipableItem;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.GroupedItem;
import com.welmelor.bigRpg2.item.ItemDB;
import com.welmelor.bigRpg2.item.StackableItem;
import com.welmelor.bigRpg2.item.TradeItem;
import com.welmelor.bigRpg2.network.CmdList;
import com.welmelor.bigRpg2.network.PlayerTradeClient;
import com.welmelor.bigRpg2.network.WebCharInfoMgr;
import com.welmelor.bigRpg2.playerTrade.ItemGrid;
import com.welmelor.bigRpg2.playerTrade.ItemPage;
import com.welmelor.bigRpg2.playerTrade.Pointer;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.YoScene;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.widget.YoButton;
import com.welmelor.lib.util.widget.YoSpriteText;
import com.welmelor.lib.util.widget.YoText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.util.MathUtils;

public final class PlayerTradeScene extends YoScene
        implements Scene.IOnSceneTouchListener
{

    /**
     * Holds the one scene object that getInstance creates on its first call; the same object is
     * reused on every visit, so onEnterScene and onExitScene must reset per-visit state.
     */
    static PlayerTradeScene instance;
    final String mTAG = "PlayerTradeScene";
    /**
     * Grid found under the pointer at ACTION_DOWN. It can be a bag page grid, an own slot or an
     * opponent slot. It is cleared again at ACTION_UP and when the opponent locks.
     */
    ItemGrid mSelectedGrid;
    /**
     * Touch-down coordinates. A move more than 30 units from this point counts as a drag attempt.
     */
    float mClickX;
    float mClickY;
    int mPressState;
    /**
     * The four own trade slots. A slot's index in this list is the position that takeFromBag sends
     * to the peer.
     */
    ArrayList<ItemGrid> mSelfTradeGrids;
    /**
     * The four opponent slots, indexed by the gridPos that setOtherTradingList and
     * removeOtherTradingList receive.
     */
    ArrayList<ItemGrid> mOtherTradeGrids;
    /**
     * Bag page grids whose item was moved wholly or partly into an own slot. Calling
     * restoreItem(true) on each one puts its item back when a trade is cancelled or the peer
     * disconnects, or when a slot is overwritten.
     */
    ArrayList<ItemGrid> mSelectedBagItemGrid;
    /**
     * Index of the visible bag page. It is read with _getOriginalValue and set with
     * _generateCheckValue.
     */
    YoInt mPage;
    /**
     * Number of bag pages computed by updateBag. It is never below 1, so page 0 always exists.
     */
    int mMaxPage;
    /**
     * One ItemPage per page. Only the current page sits at (390,120); the others are parked
     * off-screen.
     */
    ArrayList<ItemPage> mItemPages;
    String mRoomID;
    /**
     * Follows the finger. Grids are hit-tested against it, and it carries the dragged item's icon.
     */
    Pointer mPointer;
    /**
     * Gates drags out of bag grids. It is false before the opponent joins, while either side is
     * locked and after a disconnect.
     */
    boolean mIsDragable;
    /**
     * Set once a drag has taken the item out of its grid during the current gesture, so takeItem
     * runs at most once per touch.
     */
    boolean mIsMoved;
    /**
     * Decides the trade button label and lets the host lock first; it is set by setHost.
     */
    boolean mIsHost;
    boolean mIsOpponentConnected;
    YoButton mLeftArrow;
    YoButton mRightArrow;
    /**
     * Flat list of tradable bag items, cut into pages of Values.OnePageSlot items.
     */
    ArrayList<BaseItem> mBagItems;
    // 雙方確認狀態下,無法動作
    boolean mIsSelfTradingLock;
    /**
     * Set by setOpponentReady(true). It also lets the non-host press the trade button.
     */
    boolean mIsOtherTradingLock;
    /**
     * Set when mDragCDTimer has run 0.2 after touch-down. A drag can only start after that, and
     * each ACTION_UP clears it again.
     */
    boolean mIsDragCDtimeup;
    /**
     * Set by onOpponentDisconnect. exchangeItem does nothing while it is true. onEnterScene and
     * setTradeBtnEnable(true) clear it.
     */
    boolean mIsDisconnect;
    Bag mBag;
    ArrayList<BaseItem> mCheckSelfList;
    /**
     * Snapshot of the opponent slot items, taken when the opponent locks.
     */
    ArrayList<BaseItem> mCheckOtherList;
    String mOpponentName;
    /**
     * Account of the opponent. It goes into the trade logs and enables the report button when it
     * is not empty.
     */
    String mOpponentAccount;
    /**
     * True when the touch-down grid is one of the own slots; such grids are never dragged.
     */
    boolean mIsSelectSelftTradeGrids;
    /**
     * Counts recvItemOk calls since exchangeItem reset it. The result of the trade is decided when
     * the count reaches 2.
     */
    int mOkCount;
    /**
     * Set when recvItemOk reaches two calls. The success timer reads it to decide whether it
     * should finish the trade itself.
     */
    boolean mIsRecvOk;
    /**
     * Set by exchangeItem after own offered items were removed from the Bag; recvItemOk reads it.
     */
    boolean mIsReduceOk;
    /**
     * Set by the success timer after the opponent's items were added to the Bag; recvItemOk reads
     * it.
     */
    boolean mIsChangeOk;
    YoButton mTradeBtn;
    YoText mTradeBtnText;

    /**
     * Layer for the background, grids and widgets. It is attached first, so mLayer_02 is drawn
     * above it.
     */
    Entity mLayer_01;
    /**
     * Top layer holding only the pointer, so a dragged icon is drawn over the grids.
     */
    Entity mLayer_02;
    YoSpriteText mRoomIDText;
    YoText mPageText;
    YoText mOpponentStateText;
    YoText mMyNameText;
    YoText mOpponentNameText;
    private YoButton mCheckBtn;
    /**
     * Only allocates the collections and clears the flags. Every widget (mTradeBtn, mPageText,
     * mOpponentStateText, timers) is created in onEnterScene, so methods that touch widgets need
     * onEnterScene to have run first.
     */
    public PlayerTradeScene()
    {
        // 背包
        mBag = Bag.getInstance();
        // 背包用分頁
        mItemPages = new ArrayList<ItemPage>();
        mBagItems = new ArrayList<BaseItem>();
        // 自己
        mSelfTradeGrids = new ArrayList<ItemGrid>();
        // 對方
        mOtherTradeGrids = new ArrayList<ItemGrid>();

        mSelectedBagItemGrid = new ArrayList<ItemGrid>();

        mCheckSelfList = new ArrayList<BaseItem>();
        mCheckOtherList = new ArrayList<BaseItem>();

        mRoomID = "";
        mPage = new YoInt();
        mMaxPage = 0;
        mIsDragable = false;
        mIsMoved = false;
        mIsHost = false;
        mIsOpponentConnected = false;
        mIsSelfTradingLock = false;
        mIsOtherTradingLock = false;
        mIsDragCDtimeup = false;
        mIsDisconnect = false;
        mOpponentName = "";
        mOpponentAccount = "";
        mIsSelectSelftTradeGrids = false;
        mOkCount = 0;
        mIsRecvOk = false;
        mIsReduceOk = false;
        mIsChangeOk = false;
    }

    /**
     * Drag-delay timer. It is resumed at touch-down and sets mIsDragCDtimeup after 0.2.
     */
    YoTimer mDragCDTimer;
    /**
     * Registers this scene as its own touch listener and builds the drag-delay timer.
     */
    @Override
    public void loadScene()
    {
        mScene.setOnSceneTouchListener(this);

        mDragCDTimer = new YoTimer(0.2f)
        {
            @Override
            public void onTimePassed()
            {
                // Pausing inside the callback makes the timer fire once per press; the next
                // ACTION_DOWN resets and resumes it.
                mIsDragCDtimeup = true;
                pause();
            }
        };
        // Started and then paused at once, so it exists but stays idle until the first touch.
        mDragCDTimer.start();
        mDragCDTimer.pause();
    }

    YoTimer mSuccTimer;
    YoTimer mFailTimer;
    /**
     * Builds the whole UI on each entry: background, close and page arrows, bag pages, the 4+4
     * slots, pointer, trade and report buttons, and the success and fail timers. The order of
     * steps matters, because later steps read widgets that earlier steps created.
     */
    @Override
    public void onEnterScene()
    {
        // Sends a GameAnalytics design event on every entry to the scene.
        GameAnalytics.newDesignEvent("Player Trade", 1.0f);
        // These flags are reset here because the singleton keeps their values from the previous
        // visit.
        mIsOpponentConnected = false;
        mIsSelfTradingLock = false;
        mIsDisconnect = false;

        mLayer_01 = new Entity();
        attachChild(mLayer_01);
        mLayer_02 = new Entity();
        attachChild(mLayer_02);

        final String CONFIG = "PlayerTradeSceneTexture.xml";
        // The texture pack is marked for unloading, so unloadMarkedTexturePacks in onExitScene
        // frees it.
        createNewTextureCreator_markUnload(CONFIG).createLocalTexture("PlayerTradeBg", 0);

        Sprite bg = new Sprite(0, 0,
                getTexture("PlayerTradeBg"));
        mLayer_01.attachChild(bg);

        YoButton close = new YoButton(this, 750, 5,
                getTexture("CloseBtn"))
        {
            @Override
            public void onClickedEvent()
            {
                // Closing is ignored while the own side has locked its offer.
                if (!mIsSelfTradingLock)
                {
                    playSound("Click");
                    toScene("VillageScene");
                }
            }
        };
        mLayer_01.attachChild(close);

        // Shows mRoomID, so setRoomId must run before entering the scene for the ID to appear.
        mRoomIDText = new YoSpriteText(120, 46, "n", 35);
        mLayer_01.attachChild(mRoomIDText);
        mRoomIDText.setText(mRoomID);

        // 頁面箭頭
        mLeftArrow = new YoButton(this, 743, 180,
                getTexture("ArrowBtn").deepCopy())
        {

            @Override
            public void onClickedEvent()
            {
                playSound("Click");

                // Hides the current page off-screen, steps back one page and wraps around. Example
                // with 3 pages: page 0 becomes -1, which wraps to 2, and the label shows 3.
                mItemPages.get(mPage._getOriginalValue()).setPosition(-10000, 100000);
                mPage.add(-1);

                // Wrap-around in both directions keeps the index inside 0..size-1 for the get call
                // below.
                if (mPage._getOriginalValue() >= mItemPages.size())
                {
                    mPage._generateCheckValue(0);
                }
                else if (mPage._getOriginalValue() < 0)
                {
                    mPage._generateCheckValue(mItemPages.size() - 1);
                }
                // The label is 1-based, while the index is 0-based.
                mPageText.setText((mPage._getOriginalValue() + 1) + "");
                mItemPages.get(mPage._getOriginalValue()).setPosition(390, 120);
            }
        };
        mLayer_01.attachChild(mLeftArrow);
        mLeftArrow.setRotation(90.0f);

        // Same as the left arrow but steps forward. Example with 3 pages: page 2 becomes 3, which
        // wraps to 0, and the label shows 1.
        mRightArrow = new YoButton(this, 743, 340,
                getTexture("ArrowBtn").deepCopy())
        {

            @Override
            public void onClickedEvent()
            {
                playSound("Click");

                mItemPages.get(mPage._getOriginalValue()).setPosition(-10000, 100000);
                mPage.add(1);

                if (mPage._getOriginalValue() >= mItemPages.size())
                {
                    mPage._generateCheckValue(0);
                }
                else if (mPage._getOriginalValue() < 0)
                {
                    mPage._generateCheckValue(mItemPages.size() - 1);
                }
                mPageText.setText((mPage._getOriginalValue() + 1) + "");
                mItemPages.get(mPage._getOriginalValue()).setPosition(390, 120);

            }
        };
        // Mirrors the shared arrow texture so this button points the other way from the left
        // arrow.
        mRightArrow.setFlippedHorizontal(true);
        mLayer_01.attachChild(mRightArrow);
        mRightArrow.setRotation(90.0f);

        // Must exist before updateBag, which sets this text after it rebuilds the pages.
        mPageText = new YoText(760, 270, "Strok30", "1", 2);
        mLayer_01.attachChild(mPageText);

        // 讀取背包內容
        updateBag();

        // 產生格子
        for (int x = 0; x < 4; x++)
        {
            // Each pass creates one own slot at y=320 and one opponent slot at y=170, at x = 20 +
            // 87*x: 20, 107, 194 and 281.
            ItemGrid aItemGrid = new ItemGrid();
            mLayer_01.attachChild(aItemGrid);
            mSelfTradeGrids.add(aItemGrid);
            aItemGrid.setPosition(20 + (x * 87), 320);
            // Own slots use type 1 and opponent slots type 2. Drops only start from type 0 grids,
            // and type 2 grids are never dragged.
            aItemGrid.setGridType(1);

            ItemGrid aItemGrid_02 = new ItemGrid();
            mLayer_01.attachChild(aItemGrid_02);
            mOtherTradeGrids.add(aItemGrid_02);
            aItemGrid_02.setPosition(20 + (x * 87), 170);
            aItemGrid_02.setGridType(2);
        }

        // Put on the top layer, so the dragged icon is drawn above everything in mLayer_01.
        mPointer = new Pointer();
        mLayer_02.attachChild(mPointer);

        // Stays hidden until setOpponentReady makes it visible.
        mOpponentStateText = new YoText(125, 240, "White20",
                getRString(R.string.OtherIsSelecting), 10);
        attachChild(mOpponentStateText);
        mOpponentStateText.setVisible(false);

        // Trade button. Pressing it locks the own offer and, if the items fit in the bag, sends
        // "d" to the peer.
        mTradeBtn = new YoButton(this, 100, 265, 180, 40,
                getTexture("Button"))
        {
            @Override
            public void init()
            {
                mTradeBtnText = new YoText(this, "White20",
                        "等待對方鎖定",
                        10);

                mTradeBtnText.setAutoAlignHorizontalCenter(this);
                mTradeBtnText.setColor(0F);
                // The label depends on mIsHost, so setHost must run before onEnterScene for the
                // correct text.
                if (mIsHost)
                {
                    mTradeBtnText.setText(getRString(R.string.TransactionReady));

                }
                else
                {
                    mTradeBtnText.setText("等待對方鎖定");

                }
            }

            @Override
            public void onClickedEvent()
            {
                playSound("Click");
                // The host may lock while not yet locked; the non-host may act only once the
                // opponent has locked. Example: a non-host whose opponent is unlocked presses the
                // button and nothing happens.
                if ((!mIsSelfTradingLock && mIsHost)
                        || mIsOtherTradingLock)
                {

                    // The own side is locked before the bag check. On failure,
                    // showSelfFullBagError unlocks it again.
                    _setTradeBtnLocked(true);

                    // isFullBag simulates the exchange against the current bag. If it does not
                    // fit, the error path sends "l" instead of "d".
                    if (!isFullBag())
                    {
                        PlayerTradeClient.getInstance().sendMesg("d");
                    }
                    else
                    {
                        showSelfFullBagError();
                    }

                    mCheckSelfList.clear();
                    for (int i = 0; i < mSelfTradeGrids.size(); i++)
                    {
                        if (mSelfTradeGrids.get(i).mItem == null)
                        {
                            mCheckSelfList.add(mSelfTradeGrids.get(i).mItem);
                        }
                    }
                }
            }
        };
        mLayer_01.attachChild(mTradeBtn);

        // Shows the first bag page; updateBag already created it.
        mItemPages.get(0).setPosition(390, 120);

        // Centers the name in a 202-wide strip that starts at x=87: x = 87 + (202 - width)/2.
        // Example: a width of 60 gives 87 + 71 = 158.
        mMyNameText = new YoText(0, 425, "White20", MainPlayer
                .getInstance().mPlayerData.getName());
        mMyNameText.setColor(0F);
        mMyNameText.setPosition(87
                        + (202 - mMyNameText.getWidth())
                        / 2,
                mMyNameText.getY());
        mLayer_01.attachChild(mMyNameText);

        // Stays empty until setOpponentName runs or the end of this method copies mOpponentName
        // into it.
        mOpponentNameText = new YoText(0, 121, "White20", "", 10);
        mOpponentNameText.setColor(0F);
        mLayer_01.attachChild(mOpponentNameText);

        mItemPages.get(0).setPosition(390, 120);

        // Shows a network stability warning popup on every entry.
        OkWindow.getInstance().setText("請確保網路穩定再交易",
                "交易中斷會造成物品消失請小心過程不要中斷連線物品如果消失需自行負責");
        OkWindow.getInstance().show();

        // Report button. It logs a report naming the opponent account, then moves itself to
        // (1000,1000) off-screen, so it works once per visit.
        mCheckBtn = new YoButton(this, 120, 80, getTexture("Button"))
        {
            @Override
            public void init()
            {
                YoText text = new YoText(this, "White20", "檢舉回報");
                text.setColor(0F);
            }

            @Override
            public void onClickedEvent()
            {
                playSound("Click");
                // No report is sent while no opponent account is known.
                if (!mOpponentAccount.equals(""))
                {
                    WebCharInfoMgr
                            .getInstance()
                            .logTradeCheck(
                                    getFullAccount(), "檢舉:" + mOpponentAccount,
                                    "");
                }
                setPosition(1000, 1000);
            }
        };
        mLayer_01.attachChild(mCheckBtn);

        // At entry all slots are empty, so isTradable is false and the button is parked
        // off-screen.
        setTradeBtnEnable(isTradable());
        mTradeBtn.setColor(1F, 1F, 1F);

        // One-shot success step, run 10 after exchangeItem unless paused earlier. It adds every
        // opponent slot item to the Bag, logs large transfers, clears both slot sets, rotates the
        // save key and sends "r".
        mSuccTimer = new YoTimer(10)
        {
            @Override
            public void onTimePassed()
            {
                int oreNum = 0;
                int checkPrice = 0;
                String checkKey = "";
                String reportMsg = "r:";
                for (int i = 0; i < mOtherTradeGrids.size(); i++)
                {
                    if (mOtherTradeGrids.get(i).getItem() != null)
                    {
                        ItemGrid aGrid = mOtherTradeGrids.get(i);
                        BaseItem item = ((TradeItem) aGrid.getItem()).mOriginItem;
                        // Type 1 items are cast to Equipment. They are logged when the enhanced
                        // level is at least 100 or the total attribute value is at least 600.
                        if (ItemType.isType(item, 1))
                        {
                            Equipment e = (Equipment) item;
                            if (e.getEnhancedLevel() >= 100
                                    || e.getTotalAttributeValue() >= 600)
                            {
                                WebCharInfoMgr
                                        .getInstance()
                                        .logTradEquip(
                                                "r", e,
                                                mOpponentAccount);
                            }
                        }
                        else if (item.getItemID() == 9997)
                        {
                            // CheckBook
                            checkPrice += ((Check) item).getSellPrice();
                            // Builds "price=key," pairs. Example: checks of 500000 and 700000 give
                            // checkPrice 1200000, which passes the threshold below, and checkKey
                            // "500000=k1,700000=k2,".
                            checkKey += ((Check) item).getSellPrice()
                                    + "="
                                    + ((Check) item).mCheckKey
                                    + ",";
                        }
                        else
                        {
                            // Other items add their amount to oreNum and append name+amount+"," to
                            // the report. Example: 30 of one item and 25 of another give oreNum
                            // 55, which is logged.
                            int a = aGrid.getItem().getAmount();
                            oreNum += a;
                            reportMsg += ItemDB.getInstance().getName(item.getItemID())
                                    + aGrid.getItem().getAmount()
                                    + ",";
                        }
                        // Every received item is added, whatever logging branch it took.
                        mBag.addItem(item);
                    }
                }

                // Here the report is sent at 50 or more; exchangeItem uses more than 50 for the
                // sent side.
                if (oreNum >= 50)
                {
                    // log 素材交易
                    reportMsg += ",";
                    reportMsg += mOpponentAccount;
                    WebCharInfoMgr
                            .getInstance()
                            .logTradeItem(getFullAccount(),
                                    reportMsg);
                }

                // Check totals of 1,000,000 or more are logged together with their price/key
                // pairs.
                if (checkPrice >= 1000000)
                {
                    String aMsg = "r" + checkPrice + ","
                            + mOpponentAccount;

                    WebCharInfoMgr
                            .getInstance()
                            .logTradeCheck(getFullAccount(),
                                    aMsg,
                                    checkKey);
                }

                // Both slot sets are emptied, so the old offer cannot be exchanged twice.
                for (ItemGrid ig : mSelfTradeGrids)
                {
                    ig.reset();
                }

                for (ItemGrid ig : mOtherTradeGrids)
                {
                    ig.reset();
                }

                // Marks the received side as done before the key change and the "r" message;
                // recvItemOk uses this flag to finish the trade.
                mIsChangeOk = true;
                Log.e(mTAG, "ChangeOK");
                SaveKeyMgr.getInstance().changeKey();
                PlayerTradeClient.getInstance().sendMesg("r");

                // If both acknowledgements already arrived, the trade is finished here; otherwise
                // recvItemOk finishes it when the second one comes and sees mIsChangeOk.
                if (mIsRecvOk)
                {
                    NoBtnWindow.getInstance().hide();
                    OkWindow.getInstance().setText("",
                            getRString(R.string.transactionComplete));
                    OkWindow.getInstance().show();

                    setTradeBtnEnable(false);
                    mIsOtherTradingLock = false;
                    _setTradeBtnLocked(false);
                    setOpponentReady(false);

                    updateBag();
                }
                // The timer pauses itself, so it runs once until exchangeItem restarts it.
                pause();
            }
        };
        // Started and then paused so it waits idle for exchangeItem.
        mSuccTimer.start();
        mSuccTimer.pause();

        // One-shot fail step at 30. recvItemOk pauses it on the second acknowledgement, as do the
        // full-bag errors and the disconnect handler. If it still fires, it shows the failure
        // popup, reduces the own offered items from the Bag and clears both slot sets.
        mFailTimer = new YoTimer(30)
        {
            @Override
            public void onTimePassed()
            {
                NoBtnWindow.getInstance().hide();
                OkWindow.getInstance().setText("網路不穩", "交易失敗!");
                OkWindow.getInstance().show();

                for (int i = 0; i < mSelfTradeGrids.size(); i++)
                {
                    if (mSelfTradeGrids.get(i).getItem() != null)
                    {
                        ItemGrid aGrid = mSelfTradeGrids.get(i);
                        BaseItem item = ((TradeItem) aGrid.getItem()).mOriginItem;
                        // Removal depends on the kind of item. Type 1 is removed by instance, ID
                        // 9997 by instance and amount, and anything else by ID and amount.
                        if (ItemType.isType(item, 1))
                        {
                            mBag.reduceItem(item);
                        }
                        else if (item.getItemID() == 9997)
                        {
                            mBag.reduceItem(item,
                                    aGrid.getItem()
                                            .getAmount());
                        }
                        else
                        {
                            mBag.reduceItemByID(item.getItemID(),
                                    aGrid.getItem()
                                            .getAmount());
                        }
                    }
                }

                for (ItemGrid ig : mSelfTradeGrids)
                {
                    ig.reset();
                }

                for (ItemGrid ig : mOtherTradeGrids)
                {
                    ig.reset();
                }
                pause();
            }
        };

        mFailTimer.start();
        mFailTimer.pause();

        // Applies a name that setOpponentName stored before this text widget existed, and centers
        // it like the own name.
        mOpponentNameText.setText(mOpponentName);
        mOpponentNameText
                .setPosition(87
                        + (202 - mOpponentNameText.getWidth())
                        / 2,
                        mOpponentNameText.getY());
    }

    /**
     * Switches the own lock, the drag permission and the button look together. Locking greys the
     * button and shows the locked label; unlocking restores the role-based label.
     */
    private void _setTradeBtnLocked(boolean isLocked)
    {
        if (isLocked)
        {
            mIsSelfTradingLock = true;
            mIsDragable = false;

            mTradeBtn.setColor(0.5f, 0.5f, 0.5f);
            mTradeBtnText.setText(getRString(R.string.IsLocked));
            mTradeBtnText.setColor(1F);

            // The lock popup appears only when the own side locks while the opponent is still
            // unlocked.
            if (mIsSelfTradingLock && !mIsOtherTradingLock)
            {
                OkWindow.getInstance().setText("",
                        getRString(R.string.transactionLock));
                OkWindow.getInstance().show();
            }
        }
        else
        {
            mIsSelfTradingLock = false;
            // Unlocking also turns dragging back on.
            mIsDragable = true;

            mTradeBtn.setColor(1F, 1F, 1F);
            if (mIsHost)
            {
                mTradeBtnText.setText(getRString(R.string.TransactionReady));
            }
            else
            {
                mTradeBtnText.setText("等待對方鎖定");
            }

            mTradeBtnText.setColor(0F);
        }
    }

    /**
     * Stops both timers and marks the connection close as normal before closing it. It clears all
     * lists so the next onEnterScene builds four fresh slots instead of appending to stale ones
     * (index 0..3 would otherwise point at old grids), then frees the scene and its textures.
     */
    @Override
    public void onExitScene()
    {
        mSuccTimer.stop();
        mFailTimer.stop();
        mIsDragable = false;
        mIsSelfTradingLock = false;
        mIsOtherTradingLock = false;
        mOpponentName = "";

        NoBtnWindow.getInstance().hide();
        TradeINumInput.getInstance().hide();

        PlayerTradeClient client = PlayerTradeClient.getInstance();
        client.mIsNormalClose = true;
        client.closeConnection();

        mIsMoved = false;

        mItemPages.clear();
        mBagItems.clear();
        mSelfTradeGrids.clear();
        mOtherTradeGrids.clear();
        mSelectedBagItemGrid.clear();

        setTradeBtnEnable(false);
        mTradeBtn.setColor(1F, 1F, 1F);

        // The page index is reset, so the next visit starts on page 1.
        mPage._generateCheckValue(0);
        cleanScene();
        unloadMarkedTexturePacks();
    }

    /**
     * Shows the opponent's status text. When the opponent is ready, dragging stops, any drag in
     * progress is undone and the opponent's offer is snapshot. When not ready, dragging is turned
     * back on.
     */
    public void setOpponentReady(boolean isReady)
    {
        mOpponentStateText.setVisible(true);
        if (isReady)
        {
            mOpponentStateText.setText(getRString(R.string.OtherReady));
        }
        else
        {
            mOpponentStateText.setText(getRString(R.string.OtherIsSelecting));
        }
        if (isReady)
        {
            mIsDragable = false;
            mIsOtherTradingLock = true;
            // If the user is dragging at that moment, the item goes back to its grid with
            // restoreItem(false) and the icon is dropped, so the drag ends cleanly.
            if (mSelectedGrid != null)
            {
                // 歸還包裹
                mSelectedGrid.restoreItem(false);
                mSelectedGrid = null;
                mIsItemDraged = false;
                mIsMoved = false;

                mSelectedGrid = null;
                mPointer.dropIcon();
            }

            // The lock popup appears only when the opponent locks first; _setTradeBtnLocked covers
            // the other order.
            if (!mIsSelfTradingLock && mIsOtherTradingLock)
            {
                OkWindow.getInstance().setText("",
                        getRString(R.string.transactionLock));
                OkWindow.getInstance().show();
            }

            mCheckOtherList.clear();
            for (int i = 0; i < mOtherTradeGrids.size(); i++)
            {
                if (mOtherTradeGrids.get(i).getItem() != null)
                {
                    BaseItem item = mOtherTradeGrids.get(i).getItem();
                    mCheckOtherList.add(item);
                }
            }

        }
        else
        {
            // onOpponentDisconnect calls this with false and afterwards sets mIsDragable back to
            // false, so the order of those calls matters.
            mIsDragable = true;
            mIsOtherTradingLock = false;
        }
    }

    /**
     * Only stores the value; onEnterScene puts it on screen, so it must be called before entering.
     */
    public void setRoomId(String roomId)
    {
        mRoomID = roomId;
    }

    /**
     * A non-host runs onOpponentConnect right away, which enables drags and shows the join popup.
     * A host waits for a separate onOpponentConnect call.
     */
    public void setHost(boolean isHost)
    {
        mIsHost = isHost;
        if (!isHost)
        {
            onOpponentConnect();
        }
    }

    public void setOpponentName(String name, String account)
    {
        mOpponentAccount = account;
        // When the opponent account equals the own full account, the activity's onDestroy is
        // called and the name is not stored.
        if (mOpponentAccount.equals(getFullAccount()))
        {
            mBaseActivity.onDestroy();
        }
        else
        {
            mOpponentName = name;
            // The text widget exists only after onEnterScene. Before that, the name is kept in
            // mOpponentName and applied at the end of onEnterScene.
            if (mOpponentNameText != null)
            {
                mOpponentNameText.setText(name);
                mOpponentNameText.setPosition(
                        87
                                + (202 - mOpponentNameText.getWidth()) / 2,
                        mOpponentNameText.getY());
            }
        }
    }

    /**
     * Returns the own slot under the pointer. If the dragged item is type 2 and some own slot
     * already holds the same item ID (other than 9997), that slot is returned instead, so stacks
     * land together. The last match wins. Example: the pointer is over slot 0 while slot 2 holds
     * the same ID, so slot 2 is returned. mSelectedGrid must be non-null.
     */
    private ItemGrid checkCollideTradingGride()
    {
        ItemGrid returnGrid = null;
        ItemGrid oreGrid = null;

        for (ItemGrid g : mSelfTradeGrids)
        {
            if (mPointer.collidesWith(g.getCollider()))
            {
                returnGrid = g;
                break;
            }
        }

        // The same-ID search runs only when the pointer is over some own slot; otherwise the
        // result stays null.
        if (returnGrid != null)
        {
            if (ItemType.isType(mSelectedGrid.getItem(), 2))
            {
                for (ItemGrid g : mSelfTradeGrids)
                {
                    if (g.getItem() != null
                            && g.getItem().getItemID() == mSelectedGrid
                            .getItem().getItemID()
                            && g.getItem().getItemID() != 9997)
                    {
                        oreGrid = g;
                    }
                }
            }
        }

        if (oreGrid != null)
        {
            returnGrid = oreGrid;
        }
        return returnGrid;
    }

    /**
     * Rebuilds the bag pages from the Bag. Old pages are detached, and the lists and the drag
     * records are cleared. Unequipped tradable equipment is collected first, then stackables. The
     * items are laid out page by page, and the view returns to page 1.
     */
    public void updateBag()
    {
        for (ItemPage p : mItemPages)
        {
            p.detach();
        }

        mItemPages.clear();
        mBagItems.clear();
        mSelectedBagItemGrid.clear();

        HashMap<String, GroupedItem> sList = mBag.mStackables;
        SparseArray<EquipableItem> equipList = mBag.mEquipments;

        // 裝備
        for (int i = 0; i < equipList.size(); i++)
        {
            // Equipped items are skipped, and so are equipment pieces whose isTradable is false.
            if (!equipList.get(equipList.keyAt(i)).mIsEquiped)
            {
                if (equipList.get(equipList.keyAt(i)).isTradable())
                {
                    mBagItems.add(equipList.get(equipList.keyAt(i)));
                }
            }
        }

        // 素材
        for (Map.Entry<String, GroupedItem> e : sList.entrySet())
        {
            GroupedItem item = (GroupedItem) e.getValue();

            // A group with ID 9997 is expanded into its individual entries without an isTradable
            // check. Every other group is added as one item if it is tradable.
            if (item.getItemID() == 9997)
            {
                ArrayList<StackableItem> checkList = new ArrayList<StackableItem>();
                for (int i = 0; i < item.mItemGroup.size(); i++)
                {
                    checkList.add((StackableItem) item.mItemGroup.get(item.mItemGroup
                            .keyAt(i)));
                }

                for (int i = 0; i < checkList.size(); i++)
                {
                    mBagItems.add((BaseItem) checkList.get(i));
                }
            }
            else
            {
                if (((BaseItem) item).isTradable())
                {
                    mBagItems.add((BaseItem) item);
                }
            }
        }

        // init page
        mMaxPage = mBagItems.size() % Values.OnePageSlot._getOriginalValue() > 0 ? mBagItems
                .size() / Values.OnePageSlot._getOriginalValue() + 1 : mBagItems.size()
                / Values.OnePageSlot._getOriginalValue();
        // Ceiling division of the item count by slots per page. Example with 12 slots per page: 25
        // items give 2 with remainder 1, so 3 pages. An empty bag gives 0, which is forced to 1 so
        // that get(0) below and the arrow handlers always have a page.
        if (mMaxPage == 0)
        {
            mMaxPage = 1;
        }
        for (int i = 0; i < mMaxPage; i++)
        {
            ItemPage aItemPage = new ItemPage();
            mLayer_01.attachChild(aItemPage);
            mItemPages.add(aItemPage);
            // New pages start off-screen; only page 0 is moved into view below.
            aItemPage.setPosition(-1000, -1000);
        }
        for (int p = 0; p < mMaxPage; p++)
        {
            ItemPage aPage = mItemPages.get(p);
            for (int i = 0; i < Values.OnePageSlot._getOriginalValue(); i++)
            {
                // The item index is slotsPerPage*p + i. Example with 12 slots per page: p=1, i=3
                // gives item 15. The test stops the last page from reading past the list.
                if (Values.OnePageSlot._getOriginalValue() * p + i < mBagItems.size())
                {
                    BaseItem aItem = mBagItems.get(Values.OnePageSlot._getOriginalValue()
                            * p + i);
                    if (aItem != null)
                    {
                        aPage.setItem(aItem);
                    }
                }
            }
        }

        // After any rebuild the view goes back to the first page, whatever page was shown before.
        mItemPages.get(0).setPosition(390, 120);
        mPage._generateCheckValue(0);
        mPageText.setText((mPage._getOriginalValue() + 1) + "");
    }

    /**
     * Called once per acknowledgement. At the second call the fail timer stops. If exchangeItem
     * had not reduced the own items, the trade is treated as failed: the own offered items are
     * reduced, the slots cleared and the UI reset. If the success timer already ran, the trade is
     * finished here.
     */
    public void recvItemOk()
    {
        mOkCount++;
        if (mOkCount >= 2)
        {
            mIsRecvOk = true;
            mFailTimer.pause();
            if (!mIsReduceOk)
            {
                Log.e(mTAG, "RecvFail");
                NoBtnWindow.getInstance().hide();
                OkWindow.getInstance().setText("網路不穩", "交易失敗!");
                OkWindow.getInstance().show();

                for (int i = 0; i < mSelfTradeGrids.size(); i++)
                {
                    if (mSelfTradeGrids.get(i).getItem() != null)
                    {
                        ItemGrid aGrid = mSelfTradeGrids.get(i);
                        BaseItem item = ((TradeItem) aGrid.getItem()).mOriginItem;
                        if (ItemType.isType(item, 1))
                        {
                            mBag.reduceItem(item);
                        }
                        else if (item.getItemID() == 9997)
                        {
                            mBag.reduceItem(item,
                                    aGrid.getItem()
                                            .getAmount());
                        }
                        else
                        {
                            mBag.reduceItemByID(item.getItemID(),
                                    aGrid.getItem()
                                            .getAmount());
                        }
                    }
                }

                for (ItemGrid g : mSelfTradeGrids)
                {
                    g.reset();
                }

                for (ItemGrid g : mOtherTradeGrids)
                {
                    g.reset();
                }
                setTradeBtnEnable(false);
                mIsOtherTradingLock = false;
                _setTradeBtnLocked(false);
                setOpponentReady(false);
                updateBag();
                return;
            }

            // If the success timer has not fired yet, nothing more happens here; that timer sees
            // mIsRecvOk and finishes the trade itself.
            if (mIsChangeOk)
            {
                NoBtnWindow.getInstance().hide();
                OkWindow.getInstance().setText("",
                        getRString(R.string.transactionComplete));
                OkWindow.getInstance().show();

                setTradeBtnEnable(false);
                mIsOtherTradingLock = false;
                _setTradeBtnLocked(false);
                setOpponentReady(false);
                updateBag();
            }
        }
    }

    /**
     * Resets the acknowledgement count. Unless the peer disconnected, it shows a waiting popup,
     * removes every own offered item from the Bag according to its kind, logs large transfers,
     * saves to the cloud and restarts both result timers.
     */
    public void exchangeItem()
    {
        mOkCount = 0;
        if (!mIsDisconnect)
        {
            NoBtnWindow.getInstance().setText("", "交易進行中,請稍候");
            NoBtnWindow.getInstance().show();

            int oreNum = 0;
            int checkPrice = 0;
            String checkKey = "";
            String reportMsg = "s:";
            for (int i = 0; i < mSelfTradeGrids.size(); i++)
            {
                if (mSelfTradeGrids.get(i).getItem() != null)
                {
                    ItemGrid aGrid = mSelfTradeGrids.get(i);

                    BaseItem item = ((TradeItem) aGrid.getItem()).mOriginItem;
                    if (ItemType.isType(item, 1))
                    {
                        mBag.reduceItem(item);
                        Equipment e = (Equipment) item;
                        if (e.getEnhancedLevel() >= 100
                                || e.getTotalAttributeValue() >= 600)
                        {
                            WebCharInfoMgr
                                    .getInstance()
                                    .logTradEquip(
                                            "s", e,
                                            mOpponentAccount);
                        }
                    }
                    else if (item.getItemID() == 9997)
                    {
                        mBag.reduceItem(item, aGrid.getItem().getAmount());
                        checkPrice += ((Check) item).getSellPrice();
                        checkKey += ((Check) item).getSellPrice()
                                + "="
                                + ((Check) item).mCheckKey
                                + ",";
                    }
                    else
                    {
                        int a = aGrid.getItem().getAmount();
                        oreNum += a;
                        reportMsg += ItemDB.getInstance().getName(item.getItemID())
                                + aGrid.getItem().getAmount()
                                + ",";
                        mBag.reduceItemByID(item.getItemID(), aGrid.getItem()
                                .getAmount());
                    }
                }
            }

            // Sent ore is logged only above 50. Example: 50 is not logged, 51 is.
            if (oreNum > 50)
            {
                // log 素材交易
                reportMsg += ",";
                reportMsg += mOpponentAccount;
                WebCharInfoMgr
                        .getInstance().logTradeItem(
                                getFullAccount(), reportMsg);
                // Clears mIsCheck on SaveKeyMgr before the cloud save below; the check branch does
                // the same.
                SaveKeyMgr.getInstance().mIsCheck = false;
            }
            if (checkPrice >= 1000000)
            {
                String aMsg = "s" + checkPrice + "," + mOpponentAccount;

                WebCharInfoMgr.getInstance().logTradeCheck(getFullAccount(),
                        aMsg,
                        checkKey);
                SaveKeyMgr.getInstance().mIsCheck = false;
            }
            // Lets recvItemOk tell that the own side's removal finished.
            mIsReduceOk = true;
            // Saving after the reductions means the cloud copy no longer contains the given items.
            SaveKeyMgr.getInstance().saveToCloud();

            // The success timer (10) fires first unless something pauses it. The fail timer (30)
            // is paused by recvItemOk on the second acknowledgement.
            mFailTimer.restart();
            mSuccTimer.restart();
        }
    }

    /**
     * Out-of-range positions are ignored. The received item is wrapped in a TradeItem with its
     * full amount and keeps the original as mOriginItem, which the success timer later adds to the
     * Bag. The button is shown again, and the own lock is released because the offer changed.
     */
    public void setOtherTradingList(int gridPos, BaseItem item)
    {
        if (gridPos >= mOtherTradeGrids.size() || gridPos < 0)
        {
            return;
        }
        TradeItem aItem = new TradeItem(item, item.getAmount());
        mOtherTradeGrids.get(gridPos).reset();
        mOtherTradeGrids.get(gridPos).setItem(aItem);
        aItem.mOriginItem = item;
        // When a slot holds an item, this shows the button and resets the ok/reduce/change
        // counters for the changed offer.
        setTradeBtnEnable(isTradable());
        _setTradeBtnLocked(false);
    }

    /**
     * Any removal by the opponent cancels the whole trade. All eight slots are cleared, own items
     * go back to their bag grids, the button and opponent status are hidden, the touch state is
     * reset and the bag is rebuilt.
     */
    public void removeOtherTradingList(int gridPos)
    {
        if (gridPos >= mOtherTradeGrids.size() || gridPos < 0)
        {
            return;
        }
        mOtherTradeGrids.get(gridPos).reset();
        setTradeBtnEnable(isTradable());
        _setTradeBtnLocked(false);

        NoBtnWindow.getInstance().hide();
        OkWindow.getInstance().setText("",
                getRString(R.string.transactionCancel));
        OkWindow.getInstance().show();

        // Uses the fixed count of 4 slots per side that onEnterScene creates.
        for (int i = 0; i < 4; i++)
        {
            mOtherTradeGrids.get(i).reset();
            mSelfTradeGrids.get(i).reset();
        }
        // Bag grids are restored before updateBag rebuilds the pages from the Bag.
        for (int i = 0; i < mSelectedBagItemGrid.size(); i++)
        {
            mSelectedBagItemGrid.get(i).restoreItem(true);
        }
        mSelectedBagItemGrid.clear();
        setTradeBtnEnable(false);

        mOpponentStateText.setVisible(false);

        mSelectedGrid = null;
        mIsItemDraged = false;
        mIsMoved = false;

        mSelectedGrid = null;
        updateBag();

    }

    /**
     * Sends the slot position and the item's trade info to the peer. The amount is appended for
     * every item except ID 9997 and type 1 items that are not POTION. Example: a type 1 POTION
     * with amount 3 sends the message followed by "3".
     */
    public void takeFromBag(int gridPos, TradeItem aTradeItem)
    {
        BaseItem aItem = aTradeItem.mOriginItem;
        int itemNum = aTradeItem.getAmount();
        if (aItem.getItemID() == 9997)
        {
            String msg = CmdList.PlayerTrade.setItemInfo(gridPos,
                    aItem.getTradeInfo());
            PlayerTradeClient.getInstance().sendMesg(msg);
        }
        else if (ItemType.isType(aTradeItem, 1))
        {
            if (aTradeItem.getType() == ItemType.POTION)
            {
                String msg = CmdList.PlayerTrade.setItemInfo(gridPos,
                        aItem.getTradeInfo());
                PlayerTradeClient.getInstance().sendMesg(msg + itemNum);
            }
            else
            {
                String msg = CmdList.PlayerTrade.setItemInfo(gridPos,
                        aItem.getTradeInfo());
                PlayerTradeClient.getInstance().sendMesg(msg);
            }
        }
        else
        {
            String msg = CmdList.PlayerTrade.setItemInfo(gridPos,
                    aItem.getTradeInfo());
            PlayerTradeClient.getInstance().sendMesg(msg + itemNum);
        }

        setTradeBtnEnable(isTradable());
    }

    /**
     * Collects the non-empty slot items on both sides. It asks the Bag whether the incoming items
     * fit once the outgoing ones leave, and returns true when they do not. Empty sides become
     * zero-length arrays.
     */
    public boolean isFullBag()
    {
        boolean isFullBag = false;
        BaseItem[] othersItems;
        BaseItem[] selfItems;

        ArrayList<BaseItem> selfFakeItem = new ArrayList<BaseItem>();
        ArrayList<BaseItem> otherFakeItem = new ArrayList<BaseItem>();

        for (int i = 0; i < mOtherTradeGrids.size(); i++)
        {
            if (mOtherTradeGrids.get(i).getItem() != null)
            {
                otherFakeItem.add(mOtherTradeGrids.get(i).getItem());
            }
        }

        for (int i = 0; i < mSelfTradeGrids.size(); i++)
        {
            if (mSelfTradeGrids.get(i).getItem() != null)
            {
                selfFakeItem.add(mSelfTradeGrids.get(i).getItem());
            }
        }

        selfItems = selfFakeItem.toArray(new BaseItem[0]);
        othersItems = otherFakeItem.toArray(new BaseItem[0]);

        isFullBag = !mBag.canTradeItem(othersItems, selfItems);

        return isFullBag;
    }

    /**
     * Pauses both result timers so neither adds nor removes items, replaces the waiting popup with
     * the error and unlocks the own side.
     */
    public void showOtherFullBagError()
    {
        mSuccTimer.pause();
        mFailTimer.pause();

        NoBtnWindow.getInstance().hide();
        OkWindow.getInstance().setText("", getRString(R.string.OtherFullBag));
        OkWindow.getInstance().show();
        _setTradeBtnLocked(false);
    }

    /**
     * Same as the opponent variant, but it also sends "l" to the peer before showing the own
     * full-bag message.
     */
    public void showSelfFullBagError()
    {
        mSuccTimer.pause();
        mFailTimer.pause();

        NoBtnWindow.getInstance().hide();
        PlayerTradeClient.getInstance().sendMesg("l");
        OkWindow.getInstance().setText("", getRString(R.string.SelfFullBag));
        OkWindow.getInstance().show();
        _setTradeBtnLocked(false);
    }

    // 判斷按鈕是否亮
    private boolean isTradable()
    {
        // True when at least one slot on either side holds an item. Example: all eight empty gives
        // false, so the button is hidden; one filled opponent slot gives true.
        boolean isTradable = true;

        int count_other = 0;
        int count_self = 0;
        for (ItemGrid g : mOtherTradeGrids)
        {
            if (g.getItem() == null)
            {
                count_other++;
            }
        }
        for (ItemGrid g : mSelfTradeGrids)
        {
            if (g.getItem() == null)
            {
                count_self++;
            }
        }

        if (count_self != mSelfTradeGrids.size()
                || count_other != mOtherTradeGrids.size())
        {
            isTradable = true;
        }
        else
        {
            isTradable = false;
        }
        return isTradable;
    }

    /**
     * True from the start of a drag until ACTION_UP. It separates a tap, which opens the item
     * view, from a drop.
     */
    boolean mIsItemDraged;

    /**
     * On press-down of the back key, the scene goes to the village scene and the key is reported
     * as handled. Other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event)
    {
        boolean processed = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    playSound("Click");
                    toScene("VillageScene");
                    processed = true;
                }
                break;
        }
        return processed;
    }

    /**
     * The trade button's touch area is switched off for the whole gesture and switched back on
     * when ACTION_UP runs to its end. Down picks a grid, move may start a drag, and up either
     * opens the item view or drops into an own slot.
     */
    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent e)
    {
        mPressState = e.getAction();
        mTradeBtn.setTouchAreaEnabled(false);
        switch (e.getAction())
        {
            case TouchEvent.ACTION_DOWN:
                mPointer.setPosition(e.getX(), e.getY());
                mSelectedGrid = null;
                // Hit-test order is the current bag page, then own slots, then opponent slots. The
                // first usable grid under the pointer wins.
                for (ItemGrid g : mItemPages.get(mPage._getOriginalValue()).getPageNonNullGrid())
                {
                    if (mPointer.collidesWith(g.getCollider()))
                    {
                        if (g.getIsUsable())
                        {
                            mSelectedGrid = g;
                            mIsSelectSelftTradeGrids = false;
                            break;
                        }
                    }
                }
                if (mSelectedGrid == null)
                {
                    for (ItemGrid g : mSelfTradeGrids)
                    {
                        if (mPointer.collidesWith(g.getCollider()))
                        {
                            if (g.getIsUsable())
                            {
                                mSelectedGrid = g;
                                mIsSelectSelftTradeGrids = true;
                                break;
                            }
                        }
                    }
                }

                if (mSelectedGrid == null)
                {
                    for (ItemGrid g : mOtherTradeGrids)
                    {
                        if (mPointer.collidesWith(g.getCollider()))
                        {
                            if (g.getIsUsable())
                            {
                                mSelectedGrid = g;
                                mIsSelectSelftTradeGrids = false;
                                break;
                            }
                        }
                    }
                }

                mClickX = e.getX();
                mClickY = e.getY();
                mIsItemDraged = false;
                // The delay restarts on each press. Example: moving 40 units away within 0.1
                // pauses the timer below, so mIsDragCDtimeup stays false and no drag starts in
                // that gesture.
                mDragCDTimer.reset();
                mDragCDTimer.resume();
                break;

            case TouchEvent.ACTION_MOVE:
                // Moving out early stops the delay, so a quick swipe never becomes a drag.
                if (MathUtils.distance(mClickX, mClickY, e.getX(), e.getY()) > 30)
                {
                    mDragCDTimer.pause();
                }
                mPointer.setPosition(e.getX(), e.getY());
                // A drag starts once per gesture. It needs distance over 30, dragging allowed and
                // the delay done, and the grid must be neither an own slot nor an opponent (type
                // 2) grid.
                if (MathUtils.distance(mClickX, mClickY, e.getX(), e.getY()) > 30
                        && mIsDragable && mIsDragCDtimeup)
                {
                    if (!mIsSelectSelftTradeGrids)
                    {
                        if (mSelectedGrid != null)
                        {
                            if (mSelectedGrid.getGridType() != 2)
                            {
                                if (!mIsMoved)
                                {
                                    mIsMoved = true;
                                    mIsItemDraged = true;
                                    mPointer.setIcon(mSelectedGrid.getItem());
                                    mSelectedGrid.takeItem();
                                }
                            }
                        }
                    }
                }

                // While dragging is locked, moving away drops the selection, so lifting the finger
                // opens no item view.
                if (MathUtils.distance(mClickX, mClickY, e.getX(), e.getY()) > 30)
                {
                    if (!mIsDragable)
                    {
                        mIsItemDraged = false;
                        mSelectedGrid = null;
                    }
                }
                break;

            case TouchEvent.ACTION_UP:
                // Keeps the grid chosen at touch-down; mSelectedGrid is cleared at the end of this
                // case.
                ItemGrid hitGrid = mSelectedGrid;
                // The next press must wait the full delay again.
                mIsDragCDtimeup = false;
                // A tap with no drag opens a read-only view. Type 1 items show their original item
                // rather than the trade wrapper.
                if (hitGrid != null && !mIsItemDraged)
                {
                    if (hitGrid.getItem() != null)
                    {
                        if (ItemType.isType(hitGrid.getItem(),
                                1))
                        {
                            BaseItem a = ((TradeItem) hitGrid
                                    .getItem()).mOriginItem;

                            ItemPanelMgr.getInstance().showItem_viewOnly(a);
                        }
                        else
                        {
                            ItemPanelMgr.getInstance().showItem_viewOnly(
                                    hitGrid.getItem());
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                else if (hitGrid != null
                        && (mIsSelfTradingLock || mIsOtherTradingLock))
                {
                    if (ItemType.isType(hitGrid.getItem(), 1))
                    {
                        BaseItem a = ((TradeItem) hitGrid
                                .getItem()).mOriginItem;
                        ItemPanelMgr.getInstance().showItem_viewOnly(a);
                    }
                    else
                    {
                        ItemPanelMgr.getInstance().showItem_viewOnly(
                                hitGrid.getItem());
                    }
                }

                // Only items dragged out of a bag grid (type 0) are placed. The target is the own
                // slot from checkCollideTradingGride. If there is none, the item goes back.
                if (mIsItemDraged)
                {
                    if (hitGrid.getGridType() == 0)
                    {
                        boolean isPlaced = false;
                        if (checkCollideTradingGride() != null)
                        {
                            final ItemGrid collideGrid = checkCollideTradingGride();

                            boolean isOccupied = false;

                            if (!isOccupied)
                            {
                                isPlaced = true;
                                // If the target slot already shows this same original item, it is
                                // cleared first, so dropping it again replaces the entry instead
                                // of doubling it.
                                for (int i = 0; i < mSelfTradeGrids.size(); i++)
                                {
                                    ItemGrid aGrid = mSelfTradeGrids.get(i);
                                    if (aGrid.getItem() != null)
                                    {
                                        if (collideGrid == aGrid)
                                        {
                                            if (((TradeItem) hitGrid.getItem()).mOriginItem == ((TradeItem) aGrid
                                                    .getItem()).mOriginItem)
                                            {
                                                mSelfTradeGrids.get(i).reset();
                                                break;
                                            }
                                        }
                                    }
                                }

                                // A type 2 stack of more than one asks for a quantity. Until the
                                // dialog answers, the item stays taken out of its bag grid. Single
                                // items and other types move whole right away.
                                if (ItemType.isType(hitGrid.getItem(),
                                        2)
                                        && hitGrid.getItem().getAmount() > 1)
                                {
                                    TradeINumInput
                                            .getInstance()
                                            .show(
                                                    new TradeINumInput.IOkWindowEvent()
                                                    {

                                                        @Override
                                                        public void onOkClicked()
                                                        {
                                                            // Three cases: an input at or above the stack moves
                                                            // the whole stack, an input between 1 and stack-1
                                                            // splits it, and 0 or less cancels and restores.
                                                            int num = TradeINumInput
                                                                    .getInstance()
                                                                    .getInputValue(); // 輸入的值
                                                            BaseItem collideItem = collideGrid
                                                                    .getItem();
                                                            BaseItem oreItem = hitGrid
                                                                    .getItem();
                                                            if (num >= oreItem
                                                                    .getAmount())
                                                            {// 輸入值大於等於整疊

                                                                // If this bag grid was already recorded from an
                                                                // earlier drop, it is restored and the record
                                                                // removed, then re-added below with its new state.
                                                                boolean isSameCase = false;
                                                                for (int i = 0; i < mSelectedBagItemGrid
                                                                        .size(); i++)
                                                                { // 考慮同拖曳
                                                                    ItemGrid aGrid = mSelectedBagItemGrid
                                                                            .get(i);
                                                                    ItemGrid dragGrid = hitGrid;
                                                                    if (((TradeItem) aGrid
                                                                            .getItem()).mOriginItem == ((TradeItem) dragGrid
                                                                            .getItem()).mOriginItem)
                                                                    {
                                                                        mSelectedBagItemGrid
                                                                                .get(
                                                                                        i)
                                                                                .restoreItem(
                                                                                        true);
                                                                        mSelectedBagItemGrid
                                                                                .remove(i);
                                                                        isSameCase = true;
                                                                        break;
                                                                    }
                                                                }

                                                                // When the target slot held a different item, that
                                                                // item's bag grid is restored.
                                                                if (collideItem != null
                                                                        && isSameCase == false)
                                                                {
                                                                    for (int i = 0; i < mSelectedBagItemGrid
                                                                            .size(); i++)
                                                                    {
                                                                        ItemGrid aGrid = mSelectedBagItemGrid
                                                                                .get(i);

                                                                        BaseItem a = ((TradeItem) aGrid
                                                                                .getItem()).mOriginItem;
                                                                        BaseItem b = ((TradeItem) collideGrid
                                                                                .getItem()).mOriginItem;
                                                                        if (a == b)
                                                                        {
                                                                            // 歸位
                                                                            mSelectedBagItemGrid
                                                                                    .get(
                                                                                            i)
                                                                                    .restoreItem(
                                                                                            true);
                                                                            mSelectedBagItemGrid
                                                                                    .remove(i);
                                                                            break;
                                                                        }
                                                                    }
                                                                }

                                                                // Caps the quantity at the stack size. Example: a
                                                                // stack of 20 with input 35 moves 20.
                                                                num = oreItem
                                                                        .getAmount();
                                                                BaseItem item = new TradeItem(
                                                                        hitGrid.getItem(),
                                                                        num);
                                                                collideGrid
                                                                        .setItem(item);
                                                                ((TradeItem) item).mOriginItem = ((TradeItem) hitGrid
                                                                        .getItem()).mOriginItem;

                                                                // The bag grid gives up its whole item and is
                                                                // recorded, so a cancel or disconnect can restore
                                                                // it.
                                                                hitGrid.takeItem();

                                                                mSelectedBagItemGrid
                                                                        .add(hitGrid);

                                                                // Finds the slot index by identity, which is the
                                                                // position sent to the peer; 0 is the default.
                                                                int collidePos = 0;
                                                                for (int i = 0; i < mSelfTradeGrids
                                                                        .size(); i++)
                                                                {
                                                                    if (mSelfTradeGrids
                                                                            .get(i) == collideGrid)
                                                                    {
                                                                        collidePos = i;
                                                                        break;
                                                                    }
                                                                }
                                                                takeFromBag(
                                                                        collidePos,
                                                                        (TradeItem) item);
                                                            }
                                                            else if (num < (oreItem
                                                                    .getAmount())
                                                                    && num > 0)
                                                            {
                                                                // 輸入值小於包裹值,大於0
                                                                BaseItem item = new TradeItem(
                                                                        hitGrid.getItem(),
                                                                        num);
                                                                ((TradeItem) item).mOriginItem = ((TradeItem) hitGrid
                                                                        .getItem()).mOriginItem;
                                                                // The split case first resolves earlier records of
                                                                // the same item and of the target's item, just as
                                                                // the whole-stack case does.
                                                                boolean isSameCase = false;
                                                                for (int i = 0; i < mSelectedBagItemGrid
                                                                        .size(); i++)
                                                                { // 考慮同拖曳
                                                                    ItemGrid aGrid = mSelectedBagItemGrid
                                                                            .get(i);
                                                                    ItemGrid dragGrid = hitGrid;
                                                                    if (((TradeItem) aGrid
                                                                            .getItem()).mOriginItem == ((TradeItem) dragGrid
                                                                            .getItem()).mOriginItem)
                                                                    {
                                                                        mSelectedBagItemGrid
                                                                                .get(
                                                                                        i)
                                                                                .restoreItem(
                                                                                        true);
                                                                        mSelectedBagItemGrid
                                                                                .remove(i);
                                                                        isSameCase = true;
                                                                        break;
                                                                    }
                                                                }
                                                                if (collideItem != null
                                                                        && isSameCase == false)
                                                                {
                                                                    for (int i = 0; i < mSelectedBagItemGrid
                                                                            .size(); i++)
                                                                    {
                                                                        ItemGrid aGrid = mSelectedBagItemGrid
                                                                                .get(i);

                                                                        BaseItem a = ((TradeItem) aGrid
                                                                                .getItem()).mOriginItem;
                                                                        BaseItem b = ((TradeItem) collideGrid
                                                                                .getItem()).mOriginItem;
                                                                        if (a == b)
                                                                        {
                                                                            // 歸位
                                                                            mSelectedBagItemGrid
                                                                                    .get(
                                                                                            i)
                                                                                    .restoreItem(
                                                                                            true);
                                                                            mSelectedBagItemGrid
                                                                                    .remove(i);
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                                mSelectedBagItemGrid
                                                                        .add(hitGrid);

                                                                // Takes only num from the bag grid and puts a
                                                                // TradeItem of num in the slot. Example: a stack of
                                                                // 20 with input 7 puts 7 in the slot.
                                                                hitGrid.takePartialItem(num);
                                                                collideGrid
                                                                        .setItem(item);

                                                                int collidePos = 0;
                                                                for (int i = 0; i < mSelfTradeGrids
                                                                        .size(); i++)
                                                                {
                                                                    if (mSelfTradeGrids
                                                                            .get(i) == collideGrid)
                                                                    {
                                                                        collidePos = i;
                                                                        break;
                                                                    }
                                                                }

                                                                takeFromBag(
                                                                        collidePos,
                                                                        (TradeItem) item);
                                                            }
                                                            else
                                                            {
                                                                // 輸入值0或負數

                                                                BaseItem origin = ((TradeItem) hitGrid
                                                                        .getItem()).mOriginItem;

                                                                // Cancel path: the record for this original item is
                                                                // dropped and the bag grid gets its item back.
                                                                for (int i = 0; i < mSelectedBagItemGrid
                                                                        .size(); i++)
                                                                {
                                                                    if (((TradeItem) mSelectedBagItemGrid
                                                                            .get(i)
                                                                            .getItem()).mOriginItem == origin)
                                                                    {
                                                                        mSelectedBagItemGrid
                                                                                .remove(i);
                                                                        break;
                                                                    }
                                                                }

                                                                hitGrid.restoreItem(true);
                                                            }

                                                        }

                                                        // Cancelling the dialog undoes the drop the same way
                                                        // as an input of 0.
                                                        @Override
                                                        public void onCancelClicked()
                                                        {
                                                            BaseItem origin = ((TradeItem) hitGrid
                                                                    .getItem()).mOriginItem;

                                                            for (int i = 0; i < mSelectedBagItemGrid
                                                                    .size(); i++)
                                                            {
                                                                if (((TradeItem) mSelectedBagItemGrid
                                                                        .get(i)
                                                                        .getItem()).mOriginItem == origin)
                                                                {
                                                                    mSelectedBagItemGrid
                                                                            .remove(i);
                                                                    break;
                                                                }
                                                            }

                                                            hitGrid.restoreItem(true);
                                                        }
                                                    });
                                }
                                else
                                {
                                    // If the target slot is occupied, the bag grid that supplied
                                    // the current occupant gets its item back before it is
                                    // overwritten.
                                    if (collideGrid.getItem() != null)
                                    {// 撞到東西
                                        for (int i = 0; i < mSelectedBagItemGrid
                                                .size(); i++)
                                        {
                                            ItemGrid aGrid = mSelectedBagItemGrid
                                                    .get(i);

                                            BaseItem a = ((TradeItem) aGrid
                                                    .getItem()).mOriginItem;
                                            BaseItem b = ((TradeItem) collideGrid
                                                    .getItem()).mOriginItem;
                                            if (a == b)
                                            {
                                                mSelectedBagItemGrid.get(i)
                                                        .restoreItem(true);
                                                mSelectedBagItemGrid.remove(i);
                                                break;
                                            }
                                        }
                                    }

                                    // The slot takes the bag grid's item object and copies its
                                    // original-item link, which the exchange and restore paths
                                    // use.
                                    collideGrid.setItem(hitGrid.getItem());
                                    BaseItem origin = ((TradeItem) hitGrid
                                            .getItem()).mOriginItem;
                                    ((TradeItem) collideGrid
                                            .getItem()).mOriginItem = origin;

                                    mSelectedBagItemGrid.add(hitGrid);

                                    int collidePos = 0;
                                    for (int i = 0; i < mSelfTradeGrids.size(); i++)
                                    {
                                        if (mSelfTradeGrids.get(i) == collideGrid)
                                        {
                                            collidePos = i;
                                            break;
                                        }
                                    }

                                    // Announces the filled slot and its position to the peer and
                                    // updates the button.
                                    takeFromBag(collidePos,
                                            (TradeItem) collideGrid
                                                    .getItem());
                                }
                            }
                        }
                        // A drop that landed on no own slot returns the item to its bag grid.
                        if (!isPlaced)
                        {
                            hitGrid.restoreItem(false);
                        }
                    }
                }

                // Per-gesture state is cleared so the next touch starts fresh.
                mIsItemDraged = false;
                mIsMoved = false;

                mSelectedGrid = null;
                mTradeBtn.setTouchAreaEnabled(true);
                mPointer.dropIcon();
                break;
        }
        // Returning false reports the touch as not consumed to the scene.
        return false;
    }

    /**
     * Enables dragging, closes the waiting popup and announces that the opponent joined.
     */
    public void onOpponentConnect()
    {
        mIsOpponentConnected = true;
        mIsDragable = true;
        NoBtnWindow.getInstance().hide();
        OkWindow.getInstance().setText("", getRString(R.string.PersonJoin));
        OkWindow.getInstance().show();
    }

    /**
     * Pauses both result timers so a pending success or fail step cannot run. It returns own items
     * to the bag grids, clears all slots, shows the disconnect popup, unlocks, hides the quantity
     * dialog and rebuilds the bag.
     */
    public void onOpponentDisconnect()
    {
        mSuccTimer.pause();
        mFailTimer.pause();

        mIsDisconnect = true;
        setTradeBtnEnable(false);
        mOpponentStateText.setVisible(false);
        mOpponentNameText.setText("");
        mIsSelfTradingLock = false;
        mIsOtherTradingLock = false;
        for (int i = 0; i < mSelectedBagItemGrid.size(); i++)
        {
            mSelectedBagItemGrid.get(i).restoreItem(true);
        }

        for (int i = 0; i < mSelfTradeGrids.size(); i++)
        {
            mSelfTradeGrids.get(i).reset();
        }
        for (int i = 0; i < mOtherTradeGrids.size(); i++)
        {
            mOtherTradeGrids.get(i).reset();
        }

        mSelectedBagItemGrid.clear();

        NoBtnWindow.getInstance().hide();
        OkWindow.getInstance().setText("", getRString(R.string.Disconnect));
        OkWindow.getInstance().show();

        mPointer.dropIcon();

        _setTradeBtnLocked(false);
        setOpponentReady(false);
        TradeINumInput.getInstance().hide();

        updateBag();

        // This must come after _setTradeBtnLocked(false) and setOpponentReady(false), since both
        // set mIsDragable to true.
        mIsDragable = false;
    }

    /**
     * Showing the button moves it to (100,265) and resets the ok/reduce/change/disconnect flags
     * and the acknowledgement count, so every offer change starts a fresh round. Hiding it parks
     * the button at (-1000,-1000).
     */
    public void setTradeBtnEnable(boolean isAble)
    {
        if (isAble)
        {
            mIsChangeOk = false;
            mIsReduceOk = false;

            mIsDisconnect = false;

            mIsRecvOk = false;

            mOkCount = 0;

            mTradeBtn.setPosition(100, 265);
        }
        else
        {
            mTradeBtn.setPosition(-1000, -1000);
        }
    }

    /**
     * Creates the scene on the first call and returns the same object afterwards.
     */
    public static PlayerTradeScene getInstance()
    {
        if (instance == null)
        {
            instance = new PlayerTradeScene();
        }
        return instance;
    }

    @Override
    public void onPause()
    {
        // Closes the connection when the scene pauses, without setting mIsNormalClose as
        // onExitScene does.
        PlayerTradeClient.getInstance().closeConnection();
    }

}

/*
 * Sets up, runs and tears down one battle stage. setAreaMonster must run before onEnterScene,
 * because entry reads mArea, mStage, mMode and mIsBossBgm and spawns from the monster queue that
 * setAreaMonster fills. onEnterScene loads textures, music and background, builds hidden pools of
 * projectiles, texts and effects for ProjectileMgr to reuse, and releases the first wave after
 * three seconds. Each frame onUpdate moves the hero entity that the camera chases. gameOver
 * records the result and save progress, loadReward turns kills and earnings into experience and
 * gold, and onExitScene calls stopGame to empty every pool and layer so the next entry can rebuild
 * them.
 */
package com.welmelor.bigRpg2.scene;

import android.view.KeyEvent;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.character.monster.MonsterData;
import com.welmelor.bigRpg2.character.monster.MonsterEntity;
import com.welmelor.bigRpg2.character.monster.MonsterMgr;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.character.player.PlayerCtrl;
import com.welmelor.bigRpg2.character.player.PlayerCtrlMgr;
import com.welmelor.bigRpg2.character.player.PlayerEntity;
import com.welmelor.bigRpg2.drop.DropMgr;
import com.welmelor.bigRpg2.drop.RockDropPool;
import com.welmelor.bigRpg2.drop.EquipDropPool;
import com.welmelor.bigRpg2.drop.CoinDropPool;
import com.welmelor.bigRpg2.hud.GameHud;
import com.welmelor.bigRpg2.hud.OkWindow;
import com.welmelor.bigRpg2.hud.ResultHud;
import com.welmelor.bigRpg2.item.Bag;
import com.welmelor.bigRpg2.item.BaseItem;
import com.welmelor.bigRpg2.network.CmdList;
import com.welmelor.bigRpg2.network.GameClient;
import com.welmelor.bigRpg2.projectile.Projectile;
import com.welmelor.bigRpg2.projectile.ProjectileMgr;
import com.welmelor.bigRpg2.quest.QuestMgr;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.save.YoSaveFile;
import com.welmelor.lib.util.tool.YoTimer;
import com.welmelor.lib.util.widget.YoText;

import java.util.ArrayList;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.util.MathUtils;

/**
 * Registered with the engine scene in onEnterScene as its own update handler, so onUpdate runs
 * once per frame while a battle is shown.
 */
public final class GameScene extends BaseGameScene implements IUpdateHandler {

    static GameScene instance;

    /**
     * Lazily creates the one shared scene on the first call and hands back that same object
     * afterwards. Its fields therefore carry over between battles, which is why onEnterScene
     * resets the flags and earnings each time.
     */
    public static GameScene getInstance() {
        if (GameScene.instance == null)
            GameScene.instance = new GameScene();
        return GameScene.instance;
    }

    /**
     * Set by gameOver, whose guard lets the result be recorded only once per battle, and by
     * stopGame; cleared again on entry.
     */
    public boolean	mIsGameOver = false;
    /**
     * Set by onPause; onResume checks it, and only onEnterScene clears it.
     */
    boolean			mIsPause = false;
    /**
     * True only for stage 9, the stage that also queues a boss; chooses the boss music on entry.
     */
    boolean			mIsBossBgm = false;
    boolean			mIsCrazyShoot = false;
    boolean			mIsAnalogControl = false;
    boolean			mIsEnding = false;
    boolean			mIsWin = false;
    int				mDegree = 0;
    /**
     * Area numbers used by the music and background switches run from 10 to 19, so (mArea - 10)
     * gives a 0-based area index.
     */
    int				mArea = 0;
    /**
     * Stage within an area, 0 to 9; the fall-through switch in setAreaMonster needs this range.
     */
    int				mStage = 0;
    /**
     * 0, 1 and 2 are reported to analytics as Single, Private and Multi; mode 1 also sends the win
     * command to the server, and a non-zero mode closes the connection after a resume.
     */
    int				mMode = 0;

    @Override
    public void loadScene() {}

    /**
     * Parent layer for live monsters, attached first so monsters are drawn beneath the players.
     */
    Entity			mMonsterEntity;
    /**
     * Follows the local player's x between 400 and 1200 at a fixed y of 240 (see onUpdate); it
     * carries mShakeEntity, the entity the camera chases.
     */
    Entity			mHeroEntity;
    /**
     * Child of mHeroEntity. CameraShakeTimer moves it a few pixels off the hero and back to 0,0,
     * and that jolts the chasing camera.
     */
    Entity			mShakeEntity;
    /**
     * Middle layer for arrows, spells, miss and no-MP sprites, magic waves and other players.
     */
    Entity          mSceneEntity1;
    /**
     * Top layer, attached last, for bullets, damage texts, hit effects, crit texts and logout
     * sprites.
     */
    Entity          mSceneEntity2;

    public final Entity getSceneEntity1() { return mSceneEntity1; }

    PlayerCtrlMgr		mPlayerCtrlMgr;
    ProjectileMgr		mProjectileMgr;
    PlayerCtrl			mPlayerCtrl;
    PlayerEntity		mPlayerEntity;
    MonsterMgr			mMonsterMgr;
    Bag					mBag;
    ResultHud			mResultHud;
    /**
     * Gold earned in this battle. addEarnGold adds to it during play, loadReward adds the clear
     * bonus and reports it, and then it is set back to 0.
     */
    YoInt 				mEarnGold = new YoInt(0);
    /**
     * Items looted in this battle; loadReward passes each one to the result HUD and then empties
     * the list.
     */
    public ArrayList<BaseItem>	mEarnItemList = new ArrayList<BaseItem>();

    /**
     * Fills MonsterMgr's spawn queue for area a, stage s before the scene is entered. s must be 0
     * to 9, because any other value matches no case, leaves the kind list empty, and list.get
     * fails in the loop below.
     */
    public final void setAreaMonster(int a, int s, int mode) {

        mArea = a;
        mStage = s;
        mMode = mode;

        // Global stage index across areas, e.g. area 12, stage 4 gives 2 * 10 + 4 = 24; it is
        // passed to every MonsterData.
        int currentStage = (mArea - 10) * 10 + mStage;
        mIsBossBgm  = (s == 9) ? true : false;

        // Cleared so a forced game over from an earlier battle does not stop gameOver from sending
        // the win command this time.
        mMonsterMgr = MonsterMgr.getInstance();
        mMonsterMgr.mIsForcedGameOver = false;
        ArrayList<MonsterData> list = new ArrayList<MonsterData>();
        final int areaBase 			= (mArea - 10) * 10;
        // Total regular monsters for the stage. Example: area 11, stage 3 gives 20 + 15 + 10 = 45.
        int maxAmount 				= 20 + (mStage * 5) + areaBase;
        // Monsters allowed on screen at once, capped at 13. Example: area 11, stage 3 gives
        // min(13, 3 + 3 + 3) = 9; area 13, stage 8 gives min(13, 20) = 13.
        final int maxAppearAmount 	= Math.min(13, 3 + mStage + (mArea - 10) * 3);

        // Both limits are stored through _generateCheckValue and read back with _getOriginalValue
        // by the spawn timer and by loadReward.
        mMonsterMgr.mMaxAmount._generateCheckValue(			maxAppearAmount	);
        mMonsterMgr.mTotalAmount._generateCheckValue(		maxAmount		);

        // Each stage pair unlocks one more monster kind; falls through on purpose
        MonsterData bossData = null;
        // Trace for area 11, stage 3: entry at case 3 adds kinds 12, 11 and 10 and then breaks at
        // case 0, so three kinds are used. Stage 9 also builds the boss and then adds all five
        // kinds; for area 11 its id is (11 - 9) * 1000 = 2000.
        switch (s) {
        case 9:
            bossData = new MonsterData((a - 9) * 1000, currentStage, true);
        case 7:
        case 8:
            list.add(new MonsterData(areaBase + 4, currentStage, false));
        case 5:
        case 6:
            list.add(new MonsterData(areaBase + 3, currentStage, false));
        case 3:
        case 4:
            list.add(new MonsterData(areaBase + 2, currentStage, false));
        case 1:
        case 2:
            list.add(new MonsterData(areaBase + 1, currentStage, false));
        case 0:
            list.add(new MonsterData(areaBase + 0, currentStage, false));
            break;
        }

        // Queues maxAmount monsters, each kind picked at random from the list; MathUtils.random
        // takes inclusive bounds, which is why size() - 1 is the upper one. This consumes
        // maxAmount, whose value is already stored in mTotalAmount.
        while (maxAmount > 0) {
            mMonsterMgr.addMondster(list.get(MathUtils.random(0, list.size() - 1)));
            --maxAmount;
        }if (bossData != null) {
            mMonsterMgr.addMondster(bossData);
        }
    }

    @Override
    public void onEnterScene() {
        // HUD and result resources load before anything below asks GameHud or ResultHud to show.
        super.onEnterScene();
        GameHud.getInstance().loadRes();
        ResultHud.getInstance().loadRes();

        MainPlayer.getInstance().modifyPower(-1);
        // Shows the game HUD two seconds after entry and then stops itself so that it fires once.
        new YoTimer(2f, false) {
            public void onTimePassed() {
                GameHud.getInstance().show();
                stop();
            }
        }.start();
        
        // Texture packs created through this marked loader are released in onExitScene by
        // unloadMarkedTexturePacks. The Monster names follow the same areaBase plus 0 to 4 pattern
        // that setAreaMonster uses for monster ids.
        this.createNewTextureCreator_markUnload("MonsterTexture.xml")
        .createLocalTexture("Bullet", 				10,	3,	3)
        
        .createLocalTexture("Monster0", 					11,	2,	1)
        .createLocalTexture("Monster1", 					12,	2,	1)
        .createLocalTexture("Monster2", 					13,	2,	1)
        .createLocalTexture("Monster3", 					14,	2,	1)
        .createLocalTexture("Monster4",						15,	2,	1)

        .createLocalTexture("Monster10", 					16,	2,	1)
        .createLocalTexture("Monster11", 					17,	2,	1)
        .createLocalTexture("Monster12", 					18,	2,	1)
        .createLocalTexture("Monster13", 					19,	2,	1)
        .createLocalTexture("Monster14", 					20,	2,	1)

        .createLocalTexture("Monster20", 					21,	2,	1)
        .createLocalTexture("Monster21", 					22,	2,	1)
        .createLocalTexture("Monster22", 					23,	2,	1)
        .createLocalTexture("Monster23", 					24,	2,	1)
        .createLocalTexture("Monster24", 					25,	2,	1)
        .createLocalTexture("Monster30", 					26,	2,	1)
        .createLocalTexture("Monster31", 					27,	2,	1)
        .createLocalTexture("Monster32", 					28,	2,	1)
        .createLocalTexture("Monster33", 					29,	2,	1)
        .createLocalTexture("Monster34", 					30,	2,	1)
        .createLocalTexture("Monster40", 					31,	2,	1)
        .createLocalTexture("Monster41", 					32,	2,	1)
        .createLocalTexture("Monster42", 					33,	2,	1)
        .createLocalTexture("Monster43", 					34,	2,	1)
        .createLocalTexture("Monster44", 					35,	2,	1)
        .createLocalTexture("Monster50", 					36,	2,	1)
        .createLocalTexture("Monster51", 					37,	2,	1)
        .createLocalTexture("Monster52", 					38,	2,	1)
        .createLocalTexture("Monster53", 					39,	2,	1)
        .createLocalTexture("Monster54", 					40,	2,	1)
        .createLocalTexture("Monster60", 					41,	2,	1)
        .createLocalTexture("Monster61", 					42,	2,	1)
        .createLocalTexture("Monster62", 					43,	2,	1)
        .createLocalTexture("Monster63", 					44,	2,	1)
        .createLocalTexture("Monster64", 					45,	2,	1)
        .createLocalTexture("Monster70", 					46,	2,	1)
        .createLocalTexture("Monster71", 					47,	2,	1)
        .createLocalTexture("Monster72", 					48,	2,	1)
        .createLocalTexture("Monster73", 					49,	2,	1)
        .createLocalTexture("Monster74", 					50,	2,	1)
        .createLocalTexture("Monster80", 					51,	2,	1)
        .createLocalTexture("Monster81", 					52,	2,	1)
        .createLocalTexture("Monster82", 					53,	2,	1)
        .createLocalTexture("Monster83", 					54,	2,	1)
        .createLocalTexture("Monster84", 					55,	2,	1)
        .createLocalTexture("Monster90", 					56,	2,	1)
        .createLocalTexture("Monster91", 					57,	2,	1)
        .createLocalTexture("Monster92", 					58,	2,	1)
        .createLocalTexture("Monster93", 					59,	2,	1)
        .createLocalTexture("Monster94", 					60,	2,	1)

        .createLocalTexture("Boss0", 					0,	2,	1)			
        .createLocalTexture("Boss1", 					1,	2,	1)			
        .createLocalTexture("Boss2", 					2,	2,	1)			
        .createLocalTexture("Boss3", 					3,	2,	1)			
        .createLocalTexture("Boss4", 					4,	2,	1)			
        .createLocalTexture("Boss5", 					5,	2,	1)			
        .createLocalTexture("Boss6", 					6,	2,	1)			
        .createLocalTexture("Boss7", 					7,	2,	1)			
        .createLocalTexture("Boss8", 					8,	2,	1)			
        .createLocalTexture("Boss9", 					9,	2,	1)			
        ;

        mScene.registerUpdateHandler(this);

        mPlayerCtrlMgr				= PlayerCtrlMgr.getInstance();
        mPlayerCtrl					= MainPlayer.getInstance().mPlayerCtrl;
        mMonsterMgr					= MonsterMgr.getInstance();
        mProjectileMgr				= ProjectileMgr.getInstance();
        mBag						= Bag.getInstance();
        // The bag is loaded at entry, before any loot from this battle is added.
        mBag.loadBagToVBagList();

        mResultHud = ResultHud.getInstance();

        // Drop
        DropMgr dropMgr = DropMgr.getInstance();

        // Same global stage index as in setAreaMonster; DropMgr keeps it for the drops of this
        // battle.
        int currentStage = (mArea - 10) * 10 + mStage;
        dropMgr.mStage._generateCheckValue(currentStage);

        // Gap between the player's furthest progress and the stage being played. Example: progress
        // area 12, stage 4 (24) while playing stage 13 gives 11, so the drop rate is 3000 + 11 *
        // 200 = 5200; a negative gap stays at the base 3000.
        int avgStage = 
                (MainPlayer.getInstance().getAreaProgress() - 10) * 10 + MainPlayer.getInstance().getStageProgress() - dropMgr.mStage._getOriginalValue();
        if (avgStage < 0) {
            dropMgr.mDropRate._generateCheckValue(3000);
        }
        else {
            dropMgr.mDropRate._generateCheckValue(3000 + avgStage * 200);
        }

        // Per-battle results are cleared here because the singleton keeps them from the previous
        // battle.
        mIsEnding = false;
        mEarnGold._generateCheckValue(0);
        mEarnItemList.clear();

        // Boss stages always play the boss track. Areas 15 to 19 reuse the five tracks of areas 10
        // to 14, and any other area falls back to Forest.
        if (mIsBossBgm)
            playMusic("BossBgm");
        else {
            switch (mArea) {
            case 10:
                playMusic("Forest");
                break;

            case 11:
                playMusic("Cave");
                break;

            case 12:
                playMusic("Volcano");
                break;

            case 13:
                playMusic("Desert");
                break;

            case 14:
                playMusic("Ice");
                break;

            case 15:
                playMusic("Forest");
                break;

            case 16:
                playMusic("Cave");
                break;

            case 17:
                playMusic("Volcano");
                break;

            case 18:
                playMusic("Desert");
                break;

            case 19:
                playMusic("Ice");
                break;
            default :
                playMusic("Forest");
                break;
            }
        }

        // Cleared on every entry, since gameOver, onPause and the previous battle leave these
        // flags set on the shared instance.
        mIsCrazyShoot		= false;
        mIsWin				= false;
        mIsPause			= false;
        mIsGameOver 		= false;

        // Bg
        switch (mArea) {
        // Each area from 10 to 19 loads its own background pack under the shared name GameBg; any
        // other area loads none.
        case 10:
            this.createNewTextureCreator_markUnload("GameBg0Texture.xml")
            .createLocalTexture("GameBg", 0				);
            break;

        case 11:
            this.createNewTextureCreator_markUnload("GameBg1Texture.xml")
            .createLocalTexture("GameBg", 0				);
            break;

        case 12:
            this.createNewTextureCreator_markUnload("GameBg2Texture.xml")
            .createLocalTexture("GameBg", 0				);
            break;

        case 13:
            this.createNewTextureCreator_markUnload("GameBg3Texture.xml")
            .createLocalTexture("GameBg", 0				);
            break;

        case 14:
            this.createNewTextureCreator_markUnload("GameBg4Texture.xml")
            .createLocalTexture("GameBg", 0				);
            break;

        case 15:
            this.createNewTextureCreator_markUnload("GameBg5Texture.xml")
            .createLocalTexture("GameBg", 0				);
            break;

        case 16:
            this.createNewTextureCreator_markUnload("GameBg6Texture.xml")
            .createLocalTexture("GameBg", 0				);
            break;

        case 17:
            this.createNewTextureCreator_markUnload("GameBg7Texture.xml")
            .createLocalTexture("GameBg", 0				);
            break;

        case 18:
            this.createNewTextureCreator_markUnload("GameBg8Texture.xml")
            .createLocalTexture("GameBg", 0				);
            break;

        case 19:
            this.createNewTextureCreator_markUnload("GameBg9Texture.xml")
            .createLocalTexture("GameBg", 0				);
            break;
        }

        // 地圖設置
        Sprite bg	= null;
        // Two background tiles 800 wide at x 0 and 797 overlap by 3 pixels and cover x 0 to 1597.
        // The z index of -10 sorts them behind everything when sortChildren runs.
        for (int i = 0; i < 2; ++i) {
            bg 		= new Sprite(	797 * i,	0, 	800f, 	355f,	getTexture("GameBg"	));
            bg.setZIndex(-10);
            mScene.attachChild(bg);
        }

        // Entity
        MainPlayer.getInstance().mPlayerCtrl.mPlayerEntity.copyFromData(MainPlayer.getInstance().mPlayerCtrl.mPlayerData);
        // The entity is refreshed from the player's data just before it is cached and attached, so
        // it reflects the current stats.
        mPlayerEntity	= MainPlayer.getInstance().mPlayerCtrl.mPlayerEntity;
        mMonsterEntity	= new Entity(0f, 0f);
        mHeroEntity		= new Entity(400f, 240f);
        mShakeEntity 	= new Entity(0f, 0f);
        mSceneEntity1       = new Entity(0f, 0f);
        mSceneEntity2       = new Entity(0f, 0f);

        // Attach order sets the drawing order among children that share a z index, because
        // sortChildren keeps the order of equal entries: monsters, then layer 1, the player, the
        // hero and layer 2 on top.
        mScene.attachChild(mMonsterEntity);

        mScene.attachChild(mSceneEntity1);
        
        // The player entity can still hang under an earlier parent, and detaching must happen on
        // the update thread. This loop posts a detach there and waits 50 ms at a time until the
        // parent is gone; it blocks the calling thread meanwhile, and an interrupt is only
        // printed.
        while (mPlayerEntity.getParent() != null) {
            mBaseActivity.runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    mPlayerEntity.detachSelf();
                }
            });
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Attached only after the loop above, so the player entity has a single parent.
        mScene.attachChild(mPlayerEntity);
        
        mScene.attachChild(mHeroEntity);
        mHeroEntity.attachChild(mShakeEntity);
        mScene.attachChild(mSceneEntity2);

        // Camera
        mCamera.setCenterDirect(mHeroEntity.getX(), mHeroEntity.getY());
        // The view is first centred on the hero at once and then chases the shake entity, so each
        // shake offset shows up as a camera jolt.
        mCamera.setChaseEntity(mShakeEntity);

        // The local player is added here, and the pool and player loops below iterate over this
        // list.
        mPlayerCtrlMgr.mPlayerCtrlList.add(mPlayerCtrl);
        mPlayerCtrlMgr.setPlayerPositionOnGameScene();

        // init
        dropMgr.mCount = 0;

        // Fresh drop pools are made on every entry because stopGame clears the old ones.
        dropMgr.mRockDropPool = new RockDropPool();
        dropMgr.mRockDropPool.mAutoReset = false;

        dropMgr.mEquipDropPool = new EquipDropPool();
        dropMgr.mEquipDropPool.mAutoReset = false;

        dropMgr.mCoinDropPool = new CoinDropPool();
        dropMgr.mCoinDropPool.mAutoReset = false;

        // Projectile

        Projectile bullet;
        // 30 enemy bullets are pooled hidden on the top layer. Each gets its own copy of the tiled
        // region, so their tile states stay separate.
        final int max = 30;
        for (int i = 0; i < max; ++i) {
            bullet = new Projectile(0, 0,
                    mProjectileMgr.mGameScene.getTiledTexture("Bullet").deepCopy(),
                    4,
                    1);
            mProjectileMgr.mBulletList.add(bullet);
            bullet.setVisible(false);
            mProjectileMgr.mGameScene.mSceneEntity2.attachChild(bullet);
        }

        // Pools are built for each player in the list, so with two players every effect pool below
        // is twice as large. Which projectiles are made depends on the player's job: job 1 gets 30
        // arrows; job 2 gets 4 fire, 1 thunder and 3 wind projectiles; other jobs get none.
        for (int i = 0; i < mPlayerCtrlMgr.mPlayerCtrlList.size(); ++i) {
            switch (mPlayerCtrlMgr.getPlayer(i).mPlayerData.getJob()) {
            case 1:

                for (int j = 0; j < max; ++j) {
                    bullet = new Projectile(0, 1000f,
                            mProjectileMgr.mBase.getTiledTexture("BowArrow"), 
                            0, 
                            0);
                    mProjectileMgr.mArrowList.add(bullet);
                    bullet.setVisible(false);

                    // 放子彈
                    mProjectileMgr.mGameScene.mSceneEntity1.attachChild(bullet);
                }
                break;
            case 2:

                final int max1 = 4;
                for (int j = 0; j < max1; ++j) {
                    bullet = new Projectile(0, 1000f,
                            mProjectileMgr.mBase.getTiledTexture("FireBall"), 
                            1, 
                            1);
                    mProjectileMgr.mFireList.add(bullet);
                    bullet.setVisible(false);

                    // 放子彈
                    mProjectileMgr.mGameScene.mSceneEntity1.attachChild(bullet);
                }

                final int max2 = 1;
                for (int j = 0; j < max2; ++j) {
                    // The thunder starts far off screen at 10000,10000. A scale centre x of 0
                    // makes it scale from its left edge, and a z index of 300 draws it above the
                    // other children of layer 1.
                    bullet = new Projectile(10000f, 10000f,
                            mProjectileMgr.mBase.getTiledTexture("Thunder"), 
                            2, 
                            2);
                    bullet.setWidth(380f); bullet.setHeight(387f); bullet.setScaleCenterX(0f);
                    mProjectileMgr.mThunderList.add(bullet);
                    bullet.setVisible(false);
                    bullet.setZIndex(300);
                    bullet.setVisible(false);

                    // 放子彈
                    mProjectileMgr.mGameScene.mSceneEntity1.attachChild(bullet);
                }
                
                final int max3 = 3;
                for (int j = 0; j < max3; ++j) {
                    bullet = new Projectile(0, 1000f,
                            mProjectileMgr.mBase.getTiledTexture("WindBlade"), 
                            3, 
                            0);
                    mProjectileMgr.mWindList.add(bullet);
                    bullet.setVisible(false);

                    // 放子彈
                    mProjectileMgr.mGameScene.mSceneEntity1.attachChild(bullet);
                }
                break;
            }

            // damage texts
            final int DAMAGE_TEXT_MAX = 50;
            // 50 damage texts per player sit hidden on the top layer for ProjectileMgr to reuse.
            for (int j = 0; j < DAMAGE_TEXT_MAX; ++j) {
                YoText tempDamageText = new YoText(mProjectileMgr.mGameScene.getFont("Strok30"), "0000000000");
                tempDamageText.setVisible(false);
                mProjectileMgr.mGameScene.mSceneEntity2.attachChild(tempDamageText);
                mProjectileMgr.mDamageTextList.add(tempDamageText);
            }

            // Effects
            final int MAX_EFFECTS = 50;
            // Each pass makes one sprite for each of the three attack effects, giving 50 of each
            // kind per player, all hidden on the top layer.
            for (int j = 0; j < MAX_EFFECTS; ++j) {
                // 一般攻擊
                Sprite effect0 = new Sprite(0f, 0f, mProjectileMgr.mGameScene.getTexture("AtkEffect0"));
                effect0.setVisible(false);
                // 效果  放子彈
                mProjectileMgr.mGameScene.mSceneEntity2.attachChild(effect0);
                mProjectileMgr.mEffect0List.add(effect0);

                // 命中時
                Sprite effect1 = new Sprite(0f, 0f, mProjectileMgr.mGameScene.getTexture("AtkEffect1"));
                effect1.setVisible(false);
                mProjectileMgr.mGameScene.mSceneEntity2.attachChild(effect1);
                mProjectileMgr.mEffect1List.add(effect1);

                // 法術攻擊
                Sprite effect2 = new Sprite(0f, 0f, mProjectileMgr.mGameScene.getTexture("AtkEffect2"));
                effect2.setVisible(false);
                mProjectileMgr.mGameScene.mSceneEntity2.attachChild(effect2);
                mProjectileMgr.mEffect2List.add(effect2);
            }

            // Miss
            final int MAX_MISS = 20;
            // 20 sprites each for Miss0 and Miss1 per player, hidden on layer 1.
            for (int j = 0; j < MAX_MISS; ++j) {
                Sprite miss0 = new Sprite(0f, 0f, mProjectileMgr.mGameScene.getTexture("Miss0"));
                miss0.setVisible(false);
                mProjectileMgr.mGameScene.mSceneEntity1.attachChild(miss0);
                mProjectileMgr.mMiss0List.add(miss0);
            }

            for (int j = 0; j < MAX_MISS; ++j) {
                Sprite miss1 = new Sprite(0f, 0f, mProjectileMgr.mGameScene.getTexture("Miss1"));
                miss1.setVisible(false);
                mProjectileMgr.mGameScene.mSceneEntity1.attachChild(miss1);
                mProjectileMgr.mMiss1List.add(miss1);
            }

            // Cri
            final int MAX_CRI = 50;
            // CriText is an inner class of ProjectileMgr, so each one is created through the
            // manager instance.
            for (int j = 0; j < MAX_CRI; ++j) {
                ProjectileMgr.CriText criText = mProjectileMgr.new CriText(mProjectileMgr.mBase.getTexture("Cri"));
                criText.setVisible(false);
                mProjectileMgr.mGameScene.mSceneEntity2.attachChild(criText);
                mProjectileMgr.mCriTextList.add(criText);
            }

            // 沒有 MP
            final int MAX_NO_MP = 2;
            // Only two no-MP sprites per player are pooled.
            for (int j = 0; j < MAX_NO_MP; ++j) {
                Sprite noMpSprite = new Sprite(0f, 0f, mProjectileMgr.mGameScene.getTexture("NoMp"));
                noMpSprite.setVisible(false);
                mProjectileMgr.mGameScene.mSceneEntity1.attachChild(noMpSprite);
                mProjectileMgr.mNoMpList.add(noMpSprite);
            }

        } // End - for (playerCtrl)

        // Sorts the scene's direct children by z index, so the backgrounds at -10 move behind
        // everything else.
        mScene.sortChildren();

        // After three seconds, spawns the first wave from the head of the queue, up to the
        // on-screen limit. Example: a limit of 9 and a queue of 45 places 9 monsters 40 pixels
        // apart, each fading in over one second, and leaves 36 queued. The replenish timer is
        // unpaused, and the loop ends early if the queue runs out.
        new YoTimer(3f, false) {
            @Override
            public void onTimePassed() {
                MonsterMgr			monsterMgr				= mMonsterMgr;
                PlayerCtrlMgr		playerCtrlMgr			= monsterMgr.mPlayerCtrlMgr;
                MonsterData			monsterData;
                MonsterEntity		monster;

                for (int i = 0; i < monsterMgr.mMaxAmount._getOriginalValue() && monsterMgr.mMonsterDataList.size() > 0; ++i) {
                    monsterData	= monsterMgr.mMonsterDataList.get(0);
                    monster		= new MonsterEntity(monsterData);
                    monster.init();
                    monster.setPosition(monster.getX() + i * 40, monster.getY());
                    monster.registerEntityModifier(new AlphaModifier(1f, 0, 1));
                    monsterMgr.mGameScene.mMonsterEntity.attachChild(monster);
                    monsterMgr.mMonsterDataList.remove(0);
                    monsterMgr.mMonsterList.add(monster);
                    monsterMgr.mReplenMonsterTimer.mIsPaused = false;
                }
                GameHud.getInstance().show();
                stop();
            }
        }.start();

        // Counts one design event for the mode and one for the area and stage played.
        if (mMode == 2) {
            GameAnalytics.newDesignEvent("Game : Multi", 1f);
        } else if (mMode == 1) {
            GameAnalytics.newDesignEvent("Game : Private", 1f);
        } else if (mMode == 0) {
            GameAnalytics.newDesignEvent("Game : Single", 1f);
        }
        GameAnalytics.newDesignEvent("Game : Area " + mArea + " : Stage " + mStage, 1f);

        GameHud.getInstance().show();
        // The local player is initialised only after its pools exist. Its magic wave, if any, goes
        // on layer 1 and its logout sprite on the top layer.
        this.mPlayerCtrl.init();
        if (mPlayerEntity.getMagicWave() != null)   mSceneEntity1.attachChild(mPlayerEntity.getMagicWave());
        mSceneEntity2.attachChild(mPlayerEntity.getLogout());
        for (int i = 0; i < mPlayerCtrlMgr.mPlayerCtrlList.size(); ++i) {
            PlayerCtrl playerCtrl = mPlayerCtrlMgr.getPlayer(i);
            // Every other player in the list is initialised, placed at 400,100 and attached to
            // layer 1 with its own wave and logout sprites; the local player is skipped because it
            // was handled above.
            if (playerCtrl != null && playerCtrl != mPlayerCtrl) {
                PlayerEntity playerEntity = playerCtrl.mPlayerEntity; 
                playerCtrl.init();
                playerEntity.setPosition(400f, 100f);
                if (playerEntity.getMagicWave() != null) mSceneEntity1.attachChild(playerEntity.getMagicWave());
                mSceneEntity2.attachChild(playerEntity.getLogout());
                mSceneEntity1.attachChild(playerEntity);
            }
        }
        // Called again so that the players added above get their positions as well.
        mPlayerCtrlMgr.setPlayerPositionOnGameScene();
    }

    public void addEarnGold(int gold) { mEarnGold.add(gold); }

    /**
     * Each call starts an independent CameraShakeTimer that ticks every 0.05 s for 0.1 s. The
     * ticks at 0.05 and 0.1 move the shake entity up to intensity pixels on each axis, the tick at
     * 0.15 exceeds the duration and stops the timer, and its onStopEvent puts the offset back to
     * 0,0.
     */
    public void shakeCamaraEntity(float intensity) {
        new CameraShakeTimer(this, intensity).start();
    }

    /**
     * Runs only once per battle because of mIsGameOver; later calls do nothing.
     */
    public void gameOver(boolean isWin) {
        if (!mIsGameOver) {
            if (isWin) {
                MainPlayer.getInstance().mIsHaveBattle = true;
            }
            GameHud.getInstance().stopAlarm();
            // Only a private-mode win sends the game-over command, and not when MonsterMgr forced
            // the end.
            if (mMode == 1 && isWin && !MonsterMgr.getInstance().mIsForcedGameOver) {
                GameClient.getInstance().sendMesg(CmdList.gameOver());
            }

            if (!isWin) VillageScene.getInstance().mPlayerLose = true;

            mIsWin		= isWin;
            mIsGameOver = true;

            if (isWin) {
                playSound("Win");
                // update game progress
                final YoSaveFile save = MainPlayer.getInstance().mSaveFile;
                // Progress moves forward only when the stage just won is the player's current
                // furthest stage, so replaying older stages changes nothing. Stage 9 rolls over to
                // the next area: area 12, stage 9 becomes area 13, stage 0.
                if (save.getInt("area", 0) == mArea && 
                        save.getInt("stage", 0) == mStage) {
                    int a	= mArea;
                    int s	= mStage + 1;
                    if (s > 9) {
                        ++a;
                        s = 0;
                    }
                    save.setInt("area", a);
                    save.setInt("stage", s);
                }
                QuestMgr.getInstance().quest(3, -1);
            } else { playSound("Lose"); }
            
            // Quest state is saved on both a win and a loss, before the result screen is shown.
            QuestMgr.getInstance().save();
            GameHud.getInstance().showResult(isWin);
        }
    }

    /**
     * Fills the result HUD with experience, gold and loot for this battle, then resets the
     * earnings so they are reported only once.
     */
    public void loadReward(int rank) {
        // Experience
        int stage = (mArea - 10) * 10 + (mStage+1);
        // Only regular monsters count, because the boss is excluded from mTotalAmount. Example:
        // area 11, stage 3 gives a stage value of 14; 45 total minus 5 remaining gives 40 kills,
        // and 2 * 14 * 40 = 1120 experience.
        int killed = MonsterMgr.getInstance().mTotalAmount._getOriginalValue() - MonsterMgr.getInstance().getRemainEnemyAmount();
        int totalExp = 2 * stage * killed;

        // The level and experience are read before addExp, so the HUD gets the values from before
        // the gain; addExp's return value decides the level-up display.
        mResultHud.setCurrentLv(MainPlayer.getInstance().mPlayerData.getLevel());
        mResultHud.setCurrentExp(MainPlayer.getInstance().mPlayerData.getExp());
        mResultHud.setCurrentMaxExp(MainPlayer.getInstance().mPlayerData.getMaxExp());

        mResultHud.setExp(totalExp);
        mResultHud.setLvUp(MainPlayer.getInstance().mPlayerData.addExp(totalExp));

        // Gold
        if (rank < 4)	mEarnGold.add((10 + stage) * 20 + 20);
        // Ranks below 4 also get a clear bonus; for a stage value of 14 that is (10 + 14) * 20 +
        // 20 = 500 gold.
        mResultHud.setGold(mEarnGold._getOriginalValue());

        // Loots
        for (int i = 0; i < mEarnItemList.size(); ++i) {
            mResultHud.addLoots(mEarnItemList.get(i));
        }

        // clear
        mEarnGold._generateCheckValue(0);
        mEarnItemList.clear();
    }

    /**
     * Ends the battle and empties every pool built by onEnterScene, so the next entry starts from
     * empty lists. Timers are stopped and modifiers cleared before each object is detached, so
     * nothing keeps acting on a removed entity.
     */
    private void stopGame() {
        mIsGameOver = true;

        DropMgr dropMgr = DropMgr.getInstance();
        for (int i = 0; i < dropMgr.mRockDropPool.mObjectList.size(); ++i) {
            dropMgr.mRockDropPool.getObject().stopTimer();
        }
        for (int i = 0; i < dropMgr.mEquipDropPool.mObjectList.size(); ++i) {
            dropMgr.mEquipDropPool.getObject().stopTimer();
        }
        for (int i = 0; i < dropMgr.mCoinDropPool.mObjectList.size(); ++i) {
            dropMgr.mCoinDropPool.getObject().stopTimer();
        }
        dropMgr.mRockDropPool.clear();
        dropMgr.mEquipDropPool.clear();
        dropMgr.mCoinDropPool.clear();

        // Both live monsters and any still-queued monster data are dropped.
        mMonsterMgr.clearMonsterList();
        mMonsterMgr.mMonsterDataList.clear();

        ProjectileMgr	pm = mProjectileMgr;
        pm.mZindex = 0;

        for (Sprite s : pm.mEffect0List) {
            s.clearEntityModifiers();
            s.detachSelf();
        }
        pm.mEffect0List.clear();

        for (Sprite s : pm.mEffect1List) {
            s.clearEntityModifiers();
            s.detachSelf();
        }
        pm.mEffect1List.clear();

        for (Sprite s : pm.mEffect2List) {
            s.clearEntityModifiers();
            s.detachSelf();
        }
        pm.mEffect2List.clear();

        for (Sprite s : pm.mEffect3List) {
            s.clearEntityModifiers();
            s.detachSelf();
        }
        pm.mEffect3List.clear();

        for (Sprite s : pm.mEffect4List) {
            s.clearEntityModifiers();
            s.detachSelf();
        }
        pm.mEffect4List.clear();

        for (YoText t : pm.mDamageTextList) {
            t.clearEntityModifiers();
            t.detachSelf();
        }
        pm.mDamageTextList.clear();

        for (ProjectileMgr.CriText t : pm.mCriTextList) {
            t.clearEntityModifiers();
            t.detachSelf();
        }
        pm.mCriTextList.clear();

        for (Projectile p : pm.mArrowList) {
            p.stopTimer();
            p.clearEntityModifiers();
            p.detachSelf();
        }
        pm.mArrowList.clear();

        for (Projectile p : pm.mFireList) {
            p.stopTimer();
            p.clearEntityModifiers();
            p.detachSelf();
        }
        pm.mFireList.clear();

        for (Projectile p : pm.mThunderList) {
            p.stopTimer();
            p.clearEntityModifiers();
            p.detachSelf();
        }
        pm.mThunderList.clear();

        for (Projectile p : pm.mWindList) {
            p.stopTimer();
            p.clearEntityModifiers();
            p.detachSelf();
        }
        pm.mWindList.clear();

        for (Projectile p : pm.mBulletList) {
            p.stopTimer();
            p.clearEntityModifiers();
            p.detachSelf();
        }
        pm.mBulletList.clear();

        for (Sprite s : pm.mMiss0List) {
            s.clearEntityModifiers();
            s.detachSelf();
        }
        pm.mMiss0List.clear();

        for (Sprite s : pm.mMiss1List) {
            s.clearEntityModifiers();
            s.detachSelf();
        }
        pm.mMiss1List.clear();

        for (Sprite s : pm.mNoMpList) {
            s.clearEntityModifiers();
            s.detachSelf();
        }
        pm.mNoMpList.clear();

        for (Projectile p : pm.mAtkObjList) {
            p.stopTimer();
            p.clearEntityModifiers();
            p.detachSelf();
        }
        pm.mAtkObjList.clear();

        // Player timers are stopped before the controller list is cleared, since the list is the
        // only way to reach them here.
        for (int i = 0; i < mPlayerCtrlMgr.mPlayerCtrlList.size(); ++i) {
            mPlayerCtrlMgr.getPlayer(i).stopTimer();
            mPlayerCtrlMgr.getPlayer(i).mPlayerEntity.stopTimer();
        }
        PlayerCtrlMgr.getInstance().clearPlayerCtrlList();

        ResultHud.getInstance().hide();
        GameHud.getInstance().hide();

        // The camera stops chasing the shake entity and goes back to 400,240.
        mCamera.setChaseEntity(null);
        mCamera.setCenterDirect(400f, 240f);

        // clean scene
        mBaseActivity.runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                // Detaching the layers' children is posted to the update thread, the same thread
                // the player detach in onEnterScene uses.
                mMonsterEntity.detachChildren();
                mHeroEntity.detachChildren();
                mShakeEntity.detachChildren();
                mSceneEntity1.detachChildren();
                mSceneEntity2.detachChildren();
            }
        });
        cleanScene();
    }

    @Override
    public void onExitScene() {
        // stopGame runs first, while the pooled entities still exist, and only then are the HUD
        // resources and marked texture packs unloaded.
        stopGame();

        GameHud.getInstance().unloadRes();
        ResultHud.getInstance().unloadRes();
        unloadMarkedTexturePacks();
    }

    @Override
    public void reset() {
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        // The hero entity, and so the camera, follows the living player's x only between 400 and
        // 1200. Outside that range, or once the player dies, it keeps its last position; e.g. at
        // player x 1300 it stays at the last in-range x.
        if (!mPlayerCtrl.mPlayerEntity.getIsDie()) {
            if (!(mPlayerEntity.getX() < 400) && !(mPlayerEntity.getX() > 1200)) {
                mHeroEntity.setPosition(mPlayerEntity.getX(), 240);
            }
        }
    }

    @Override
    public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
        // Back and Menu presses are consumed on ACTION_DOWN so they do nothing in battle; their
        // other actions and all other keys return false.
        switch (pKeyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
            break;

        case KeyEvent.KEYCODE_MENU:
            if (pEvent.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
            break;
        }
        return false;
    }

    @Override
    public void onPause() {
        this.mIsPause = true;
    }

    @Override
    public void onResume() {
        // Acts only if onPause ran earlier. Three seconds later it ends the game: non-single modes
        // close the connection, while mode 0 shows the OkWindow message, whose OK plays a click.
        // The timer stops itself so this happens once.
        if (mIsPause) {
            new YoTimer(3) {
                public void onTimePassed() {
                    stopGame();
                    if (mMode != 0) {
                        GameClient.getInstance().closeConnection();
                    }
                    else {
                        OkWindow.getInstance().setText("連線錯誤", "與伺服器連線中斷");
                        OkWindow.getInstance().show(
                                new OkWindow.IOkWindowEvent() {
                                    @Override
                                    public void onOkClicked() {
                                        playSound("Click");
                                    }
                                }
                        );
                    }
                    stop();
                }
            }.start();
        }
    }
}

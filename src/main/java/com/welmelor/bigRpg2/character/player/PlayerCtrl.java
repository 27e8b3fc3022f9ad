/*
 * Binds one PlayerData to its sprite entity and moves it horizontally by setting velocity on an
 * AndEngine PhysicsHandler registered on that entity. move() keeps the entity within X 30 to 1550.
 * For player type 0 it also sends the matching move command through GameClient before changing
 * local velocity. A 0.1-second timer, created paused and resumed by init(), stops the entity
 * whenever it drifts outside those bounds.
 */
package com.welmelor.bigRpg2.character.player;

import com.welmelor.bigRpg2.network.CmdList;
import com.welmelor.bigRpg2.network.GameClient;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.YoActivity;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.tool.YoTimer;

import org.anddev.andengine.engine.handler.physics.PhysicsHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.IModifier;

public final class PlayerCtrl {

	public PlayerData mPlayerData;
	public PlayerEntity mPlayerEntity;

	boolean mIsRemotePlayer = false;
	YoInt mPlyaerType = new YoInt(0),mCtrlD = new YoInt(0);

	YoActivity mBase = YoActivity.getBaseActivity();

	protected PhysicsHandler mMoveHandler;

	YoTimer mUpdateTimer;
	
	public PlayerCtrl(PlayerData pPlayerData) {

		// setPlayerData already registers a handler; the one made below also gets registered, and
		// mMoveHandler ends up referring to it.
		setPlayerData(pPlayerData);

		mMoveHandler = new PhysicsHandler(mPlayerEntity);
		mPlayerEntity.registerUpdateHandler(mMoveHandler);
		
		
		mUpdateTimer = new YoTimer(0.1f) {
			
			@Override
			public void onTimePassed() {
				if(mPlayerEntity.getX() > 1550 || mPlayerEntity.getX() < 30) move(0);
			}
		};
		
		// Started then paused immediately, so it only ticks after init() resumes it.
		mUpdateTimer.start();
		mUpdateTimer.pause();
	}
	
	public final void stopTimer(){
		// Type 0 only pauses its timer, so a later init() can resume it; other types stop theirs.
		if(mPlyaerType._getOriginalValue() == 0) mUpdateTimer.pause();
		else mUpdateTimer.stop();
		mPlayerEntity.stopTimer();
				
	}

	public final void setPlayerData(final PlayerData pPlayerData) {
		mPlayerData = pPlayerData;
		// Gives the data a back-reference to this controller.
		mPlayerData.mCtrl = this;
		mPlayerEntity = pPlayerData.mPlayerSprite;

		mMoveHandler = new PhysicsHandler(mPlayerEntity);
		mPlayerEntity.registerUpdateHandler(mMoveHandler);
	}
	
	public final void setCtrlID(final int pCtrlID){
		mCtrlD._generateCheckValue(pCtrlID);
	}
	
	public final int getCtrlID(){
		return mCtrlD._getOriginalValue();
	}

	public final void init() {
		move(0);
		mPlayerEntity.init();
		mUpdateTimer.resume();
	}

	public final void setPlayerType(final int pPlayerType) {	
		mPlyaerType._generateCheckValue(pPlayerType);
		mPlayerEntity.setPlayerType(pPlayerType);
	}

	public final void stopMove() {
		mMoveHandler.setVelocity(0, 0);
	}

	public final void move(final int pDirection) {
		// A dead entity, or an attempt to move while attack-frozen, only zeroes velocity, and in
		// that case no network command is sent either.
		if ((pDirection != 0 && mPlayerEntity.getIsAtkFreeze()) || mPlayerEntity.getIsDie()) {
			stopMove();
			return;
		}
		
		if(mPlyaerType._getOriginalValue() == 0){
			switch (pDirection) {
			case 1:
				GameClient.getInstance().sendMesg(CmdList.moveRight());
				break;
				
			case -1:
				GameClient.getInstance().sendMesg(CmdList.moveLeft());
				break;
			
			case 0:
				GameClient.getInstance().sendMesg(CmdList.stopMove(mPlayerEntity.getX()));
				break;	
				
			default:
				break;
			}
		}

		switch (pDirection) {
		case -1:
			mPlayerEntity.filppedHorizontal(true);
			// At the left edge the facing still flips, but the velocity is left unchanged.
			if (mPlayerEntity.getX() < 30) {
				return;
			}
			break;

		case 0:
			mMoveHandler.setVelocity(0f, 0f);
			// Stopping also snaps an out-of-range entity back inside, for example X 1600 to 1550.
			if (mPlayerEntity.getX() > 1550) {
				mPlayerEntity.setPosition(1550, mPlayerEntity.getY());
				return;
			}else if (mPlayerEntity.getX() < 30) {
				mPlayerEntity.setPosition(30, mPlayerEntity.getY());
			}
			return;

		case 1:
			mPlayerEntity.filppedHorizontal(false);
			if (mPlayerEntity.getX() > 1550) {
				return;
			}
			break;

		default:
			break;
		}

		// Velocity is MoveSpeed times the direction, so -1 moves left and 1 moves right.
		mMoveHandler.setVelocityX(Values.MoveSpeed._getOriginalValue() * pDirection);
	}

	IEntityModifier.IEntityModifierListener mDieListener = new IEntityModifier.IEntityModifierListener() {

		@Override
		public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
		}

		@Override
		public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
			if (mPlyaerType._getOriginalValue() != 0) {
				
			}
		}
	};
}

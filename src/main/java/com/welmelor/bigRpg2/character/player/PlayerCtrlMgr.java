/*
 * Keeps one lazily created registry of player controllers in list order, which callers add to,
 * look up by control ID or index, search for the nearest living player, remove from and lay out on
 * screen. Entries made by createPlayerCtrl keep the caller's control ID and get type 2, while
 * addPlayerCtrl draws IDs from a counter starting at 1 and sets type 1. Removing and clearing stop
 * each controller's timer before dropping it. List position decides each player's screen slot, so
 * a removal shifts the slots of later players.
 */
package com.welmelor.bigRpg2.character.player;

import com.welmelor.bigRpg2.system.Values;

import java.util.ArrayList;

public final class PlayerCtrlMgr
{
	static PlayerCtrlMgr instance;
	
	public ArrayList<PlayerCtrl> mPlayerCtrlList = new ArrayList<PlayerCtrl>();
	/**
	 * Next ID handed out by addPlayerCtrl; it can match an ID given to createPlayerCtrl, and
	 * lookups then return the earlier entry in the list.
	 */
	public int mAiControlID = 1;
	
	public static PlayerCtrlMgr getInstance()
	{
		if(instance == null)
			instance = new PlayerCtrlMgr();
		return instance;
	}
	
	public final PlayerCtrl createPlayerCtrl(int pCtrlID, PlayerData pPlayerData)
	{
		PlayerCtrl tmpPlayerCtrl = new PlayerCtrl(pPlayerData);			
		tmpPlayerCtrl.setCtrlID(pCtrlID);		
		tmpPlayerCtrl.setPlayerType(2);			
		mPlayerCtrlList.add(tmpPlayerCtrl);
		return tmpPlayerCtrl;
	}
	
	/**
	 * Adds an AI player: the next AI control ID, and player type 1 (AI) in place of the 2 set by
	 * createPlayerCtrl.
	 */
	public final void addPlayerCtrl(PlayerData pPlayerData)
	{
		createPlayerCtrl(mAiControlID++, pPlayerData).setPlayerType(1);
	}
	
	/**
	 * Returns null when no entry has this control ID.
	 */
	public final PlayerCtrl getPlayerByCtrlID(int pCtrlID)
	{
		PlayerCtrl tmpPlayerCtrl = null;		
		for(PlayerCtrl playerCtrl : mPlayerCtrlList)
		{
			if(playerCtrl.getCtrlID() == pCtrlID)
			{
				tmpPlayerCtrl = playerCtrl;				
				break;
			}
		}		
		return tmpPlayerCtrl;
	}
	
	/**
	 * An index outside the list makes ArrayList.get throw.
	 */
	public final PlayerCtrl getPlayer(int pIdx)
	{
		PlayerCtrl tmpPlayerCtrl = mPlayerCtrlList.get(pIdx);		
		return tmpPlayerCtrl;
	}
	
	/**
	 * Picks the living player whose X is nearest pX and under 1000 away; ties keep the earlier
	 * entry, and null means none qualified. With players at 480 and 410 and pX 450, the distances
	 * are 30 and 40, so 480 wins.
	 */
	public final PlayerCtrl getNearPlayerCtrl(float pX)
	{
		float tmpLen = 1000;
		PlayerCtrl tmpPlayerCtrl = null;
		PlayerCtrl tmpCurPlayerCtrl;
		
		for(int i = 0; i < mPlayerCtrlList.size(); i++)
		{
			tmpCurPlayerCtrl = mPlayerCtrlList.get(i);
			
			if(Math.abs(pX - tmpCurPlayerCtrl.mPlayerEntity.getX()) < tmpLen)
			{
				if(tmpCurPlayerCtrl.mPlayerEntity.getIsDie() == false)
				{
					tmpLen = Math.abs(pX - tmpCurPlayerCtrl.mPlayerEntity.getX());
					tmpPlayerCtrl = tmpCurPlayerCtrl;
				}
			}
		}
		return tmpPlayerCtrl;
	}
	
	public final synchronized void clearPlayerCtrlList()
	{
		for(PlayerCtrl playerCtrl : mPlayerCtrlList)
		{
			playerCtrl.stopTimer();			
		}
		mPlayerCtrlList.clear();
	}
	
	public final synchronized void removePlayerCtrl(int pCtrlID)
	{
		PlayerCtrl tmpPlayerCtrl;
		
		for(int i = 0; i < mPlayerCtrlList.size(); i++)
		{
			tmpPlayerCtrl = mPlayerCtrlList.get(i);
			
			if(tmpPlayerCtrl.getCtrlID() == pCtrlID)
			{
				tmpPlayerCtrl.stopTimer();				
				// Breaking right after remove(i) keeps the loop from reading shifted indices.
				mPlayerCtrlList.remove(i);				
				break;
			}
		}
	}
	
	public final void setPlayerPositionOnGameScene()
	{		
		int tmpPlayerY = Values.GamePlayerY._getOriginalValue();
		PlayerEntity tmpPlayerSprite;
		
		for(int i = 0; i < mPlayerCtrlList.size(); i++)
		{
			tmpPlayerSprite = mPlayerCtrlList.get(i).mPlayerEntity; 
						
			// Slot 0 is at 480, and later slots alternate left and right in steps of 70 up to 760,
			// except that index 9 goes to 830; indices from 10 on keep their position.
			switch(i)
			{				
			case 0:
				tmpPlayerSprite.setPosition(480, tmpPlayerY);
				break;			
			case 1:
				tmpPlayerSprite.setPosition(410, tmpPlayerY);				
				break;
			case 2:
				tmpPlayerSprite.setPosition(550, tmpPlayerY);				
				break;
			case 3:
				tmpPlayerSprite.setPosition(340, tmpPlayerY);				
				break;
			case 4:
				tmpPlayerSprite.setPosition(620, tmpPlayerY);				
				break;
			case 5:
				tmpPlayerSprite.setPosition(270, tmpPlayerY);				
				break;
			case 6:
				tmpPlayerSprite.setPosition(690, tmpPlayerY);				
				break;
			case 7:
				tmpPlayerSprite.setPosition(200, tmpPlayerY);				
				break;
			case 8:
				tmpPlayerSprite.setPosition(760, tmpPlayerY);				
				break;
			case 9:
				tmpPlayerSprite.setPosition(830, tmpPlayerY);				
				break;
			}
		}
	}
}

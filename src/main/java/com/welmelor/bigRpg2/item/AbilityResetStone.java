/*
 * A single, non-tradable usable item that removes itself from the bag when used. It then refunds
 * three ability points per level above one, zeroes every ability and refreshes the character
 * screen.
 */
package com.welmelor.bigRpg2.item;

import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.scene.CharScene;

public final class AbilityResetStone extends UsableItem {
	
	public AbilityResetStone(){
		super(60005);
		mAmount._generateCheckValue(1);
		mMaxStack._generateCheckValue(1);
		mIsTradable = false;
	}
	
	@Override
	public void use() {
		Bag.getInstance().reduceItem(this, 1);	
		MainPlayer player = MainPlayer.getInstance();
		// The point total is replaced, not added to: at level 5 it becomes 3*(5-1)=12.
		player.mAbilityPoint._generateCheckValue(3*(player.mPlayerData.getLevel()-1));
		for(int i=0;i<player.mAbilitys.size();i++)player.mAbilitys.get(i)._generateCheckValue(0);
		player.mPlayerData.updateAttributeValue();
		CharScene.getInstance().updateCharValue();
		CharScene.getInstance().setAbilityPoint(MainPlayer.getInstance().getAbilityPoint());
		CharScene.getInstance().updatePlayerAbilityInfo();
	}

	@Override
	public StackableItem getNewCopy() {
		return new AbilityResetStone();
	}
}

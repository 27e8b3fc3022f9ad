/*
 * Holds a player character's level, experience, job, rebirth count, looks and equipped items, and
 * derives its attribute values from level, gear bonuses and spent ability points. Numbers live in
 * YoInt and YoFloat wrappers, read with _getOriginalValue and written with _generateCheckValue,
 * set or add. Equipping first calls _removeEquipment, which takes the old item's bonuses out of
 * mExtraAttributeMap, then adds the new item's bonuses, and updateAttributeValue rebuilds
 * mAttributes from level-based values plus those bonuses. addExp drives level-ups, and each level
 * gained touches the MainPlayer singleton, quests, analytics and the ranking board. Three JSON
 * builders write this state with the same keys.
 */
package com.welmelor.bigRpg2.character.player;

import android.util.SparseArray;

import com.gameanalytics.android.GameAnalytics;
import com.welmelor.bigRpg2.NameCreator;
import com.welmelor.bigRpg2.attribute.Attribute;
import com.welmelor.bigRpg2.character.BaseCharacter;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.quest.QuestMgr;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.rankPlat.YoRanking;
import com.welmelor.lib.util.YoFloat;
import com.welmelor.lib.util.YoInt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerData extends BaseCharacter
{

	public PlayerCtrl	mCtrl;


	/**
	 * Equipped items keyed by equipment type, see {@link #getEquipment(int)}
	 */
	SparseArray<Equipment>	mEquipments				= new SparseArray<Equipment>();
	/**
	 * Created by both constructors with this data; equip, removal and body colour changes are all
	 * forwarded to it, so it must be set before those are called.
	 */
	public PlayerEntity		mPlayerSprite;
	/**
	 * Only when this is 0 does updateAttributeValue fold MainPlayer's spent ability points into
	 * the attributes.
	 */
	YoInt					mPlayerType				= new YoInt(0);										// 0 = main player
	/**
	 * Body colour and eye IDs are written to JSON as "col" and "eye".
	 */
	public int				mBoldyColor				= 0;
	public int				mEye						= 0;

	public final void setJob(final int _newJob)
	{
		this.mJob._generateCheckValue(_newJob);
	}

	public final int getJob()
	{
		return this.mJob._getOriginalValue();
	}


	/**
	 * The count has no getter here; it is read only by the JSON builders as "reb".
	 */
	public final void setRebirthCount(final int _value)
	{
		this.mRebirthCount._generateCheckValue(_value);
	}

	YoInt	mJob					= new YoInt(0);
	YoInt	mRebirthCount			= new YoInt(0);
	public YoInt	mLv						= new YoInt(1);

	/**
	 * Incremented once per level gained in addExp and not touched by setLevel, so it keeps growing
	 * across level resets; it is the score sent to the ranking board.
	 */
	YoInt		mTotalLv				= new YoInt();
	YoInt					mExp						= new YoInt(0);

	/**
	 * Returns true if at least one level was gained. For example, at level 1 with 0 exp, adding
	 * 300 passes level 1 (needs 55, leaving 245) and level 2 (needs 180, leaving 65), then stops
	 * because level 3 needs 390.
	 */
	public final boolean addExp(final int _addValue)
	{
		// At or above the cap the gain is dropped: the else branch pins the level to MAX_LV,
		// zeroes exp and returns false without saving.
		if (this.mLv._getOriginalValue() < Values.MAX_LV._getOriginalValue())
		{
			boolean isLvUp = false;
			this.mExp.add(_addValue);
			// Loops so one large gain can pass several levels; each pass takes off the requirement
			// of the level being left, computed before the level rises. The loop stops at
			// MAX_LV, and the clamp after the loop keeps the level there.
			while (this.mLv._getOriginalValue() < Values.MAX_LV._getOriginalValue() && this.mExp._getOriginalValue() >= getMaxExp())
			{
				final int previosMaxExp = getMaxExp();
				isLvUp = true;
				this.mExp.add(-previosMaxExp);
				this.mLv.add(1);
				this.mTotalLv.add(1);
				// Three ability points per level, matching the level × 3 allowance that
				// updateAttributeValue checks.
				MainPlayer.getInstance().modifyAbilityPoint(3);
				// Max power is BasicMaxPower plus level / 5 in integer division, so it rises only
				// every fifth level; at level 12 it is the base plus 2. Power is then refilled to
				// that maximum.
				MainPlayer.getInstance().mMaxPower._generateCheckValue(Values.BasicMaxPower._getOriginalValue() + this.mLv._getOriginalValue() / 5);
				MainPlayer.getInstance().setPower(MainPlayer.getInstance().getMaxPower());
				GameAnalytics.newDesignEvent("Player : Total Lv " + this.mTotalLv, (float) 1.0f);
				// Attributes are recomputed inside the loop so their level-based values follow
				// each new level.
				this.updateAttributeValue();
				QuestMgr.getInstance().quest(0, -1);
				YoRanking.submit(getName(), this.mTotalLv._getOriginalValue());
			}
			if (isLvUp)
			{
				// The avatar is saved only when the level changed, while the save below runs on
				// every call that reaches this branch.
				MainPlayer.getInstance().saveAvatar();
				if (this.mLv._getOriginalValue() >= Values.MAX_LV._getOriginalValue())
				{
					this.mLv.set(Values.MAX_LV);
					// Any leftover exp is discarded once the cap is reached.
					this.mExp._generateCheckValue(0);
				}
			}
			MainPlayer.getInstance().save();
			return isLvUp;
		}
		else
		{
			this.mLv.set(Values.MAX_LV);
			this.mExp._generateCheckValue(0);
		}
		return false;
	}

	public final int getExp()
	{
		return this.mExp._getOriginalValue();
	}

	/**
	 * With L the current level, the result is 25·L·(L+1) plus that amount times L/10, truncated to
	 * int. Level 1: base 50, a 50, expVar 5, giving 55. Level 2: base 75, a 150, expVar 30, giving
	 * 180.
	 */
	public final int getMaxExp()
	{
		final int baseExp = 25 * (this.mLv._getOriginalValue() + 1);
		final int a = baseExp * this.mLv._getOriginalValue();
		final int expVar = (int) (this.mLv._getOriginalValue() * a / 10f);
		return baseExp * this.mLv._getOriginalValue() + expVar;
	}

	/**
	 * A value above MAX_LV falls back to 1 rather than being clamped; every other value, including
	 * zero or negatives, is stored as given.
	 */
	public final void setLevel(final int _newValue)
	{
		int value = _newValue;
		if (value > Values.MAX_LV._getOriginalValue())
		{
			value = 1;
		}
		this.mLv._generateCheckValue(value);
	}

	public final int getLevel()
	{
		return this.mLv._getOriginalValue();
	}

	public final void setPlayerType(final int _playerType)
	{
		this.mPlayerType._generateCheckValue(_playerType);
	}

	/**
	 * Sets the body colour and rebuilds the sprite's hands and body in it on the update thread.
	 */
	public final void setBoldyColor(final int _color)
	{
		this.mBoldyColor = _color;
		// The field changes at once, but repainting the sprite's hands and body is posted to the
		// sprite's update thread through PlayerColorChanger.
		this.mPlayerSprite.mBase.runOnUpdateThread(new PlayerColorChanger(this.mPlayerSprite, _color));
	}

	/**
	 * Running totals of equipment bonuses, keyed by attribute type: equip adds into it,
	 * _removeEquipment subtracts, and _updateAttribute adds an entry for any type it meets that
	 * has none.
	 */
	SparseArray<Attribute>			mExtraAttributeMap	= new SparseArray<Attribute>();
	/**
	 * For each equipment type, the bag position of the item in that slot, or -1 when the slot is
	 * empty.
	 */
	SparseArray<YoInt>				mEquipmentSlotIDList	= new SparseArray<YoInt>();

	/**
	 * Refreshes the stored bag position of an equipped item. Only the nine types seeded below have
	 * entries, so any other type makes get return null and the call throws.
	 */
	public final void updateEquipmentID(final Equipment _equipment)
	{
		final int type = _equipment.mItemType._getOriginalValue();
		this.mEquipmentSlotIDList.get(type)._generateCheckValue(_equipment.mBagPosition._getOriginalValue());
	}

										{
											// This instance initializer runs before either
											// constructor body and seeds all nine slots with -1,
											// marking them empty.
											this.mEquipmentSlotIDList.put(ItemType.EQ_WEAPON, new YoInt(-1));
											this.mEquipmentSlotIDList.put(ItemType.EQ_HELMET, new YoInt(-1));
											this.mEquipmentSlotIDList.put(ItemType.EQ_ARMOR, new YoInt(-1));
											this.mEquipmentSlotIDList.put(ItemType.EQ_BELT, new YoInt(-1));
											this.mEquipmentSlotIDList.put(ItemType.EQ_NECKLACE, new YoInt(-1));
											this.mEquipmentSlotIDList.put(ItemType.EQ_RING, new YoInt(-1));
											this.mEquipmentSlotIDList.put(ItemType.EQ_GLOVE, new YoInt(-1));
											this.mEquipmentSlotIDList.put(ItemType.EQ_POTION1, new YoInt(-1));
											this.mEquipmentSlotIDList.put(ItemType.EQ_POTION2, new YoInt(-1));
										}

	/**
	 * Returns -1 for an empty slot; a position outside the nine seeded types throws, because get
	 * returns null.
	 */
	public final int getEquipmentSlotID(final int _position)
	{
		return this.mEquipmentSlotIDList.get(_position)._getOriginalValue();
	}

	/**
	 * Returns the item that was in the slot, or null. The old item comes out first, so its bonuses
	 * are subtracted before the new ones are added. The item's main value then goes to one
	 * attribute by slot: weapon to 2, armor and helmet to 3, belt to 4, glove to 5, and necklaces
	 * and rings to 6–13 by item ID.
	 */
	public final Equipment equip(final Equipment _equipment)
	{
		final int type = _equipment.mItemType._getOriginalValue();

		// The sprite shows the new item only when onRemoveFinish runs: after the old item's
		// removal, or straight away inside _removeEquipment when the slot is empty.
		final PlayerEntity.IEquipHandler handler = new PlayerEntity.IEquipHandler()
		{
			@Override
			public void onRemoveFinish()
			{
				PlayerData.this.mPlayerSprite.equip(_equipment);
			}
		};
		final Equipment originalEquipment = _removeEquipment(type, handler);
		this.mEquipments.put(type, _equipment);
		_equipment.mIsEquiped = true;

		final SparseArray<Attribute> newMap = _equipment.mExtraAttributeMap;
		// Each extra bonus is added to the character's total for that type, or a new Attribute
		// built from it is stored when the type has no entry yet.
		for (int i = 0; i < newMap.size(); ++i)
		{
			final int key = newMap.keyAt(i);
			final Attribute value = newMap.get(key);
			final Attribute currentCharAttribute = this.mExtraAttributeMap.get(key);
			if (currentCharAttribute != null)
			{
				currentCharAttribute.mValueAdd.add(value.getValueAdd());
			}
			else
			{
				this.mExtraAttributeMap.put(key, new Attribute(value));
			}
		}

		if (type == ItemType.EQ_ARMOR)
		{
			// Armor and helmet both feed attribute 3, so their values stack.
			final Attribute attribute = this.mExtraAttributeMap.get(3);
			if (attribute != null)
			{
				attribute.modifyValueAdd(_equipment.mValue._getOriginalValue());
			}
			else
			{
				this.mExtraAttributeMap.put(3, new Attribute(3, _equipment.mValue._getOriginalValue()));
			}
		}
		else if (type == ItemType.EQ_BELT)
		{
			final Attribute attribute = this.mExtraAttributeMap.get(4);
			if (attribute != null)
			{
				attribute.modifyValueAdd(_equipment.mValue._getOriginalValue());
			}
			else
			{
				this.mExtraAttributeMap.put(4, new Attribute(4, _equipment.mValue._getOriginalValue()));
			}
		}
		else if (type == ItemType.EQ_GLOVE)
		{
			final Attribute attribute = this.mExtraAttributeMap.get(5);
			if (attribute != null)
			{
				attribute.modifyValueAdd(_equipment.mValue._getOriginalValue());
			}
			else
			{
				this.mExtraAttributeMap.put(5, new Attribute(5, _equipment.mValue._getOriginalValue()));
			}
		}
		else if (type == ItemType.EQ_HELMET)
		{
			final Attribute attribute = this.mExtraAttributeMap.get(3);
			if (attribute != null)
			{
				attribute.modifyValueAdd(_equipment.mValue._getOriginalValue());
			}
			else
			{
				this.mExtraAttributeMap.put(3, new Attribute(3, _equipment.mValue._getOriginalValue()));
			}
		}
		else if (type == ItemType.EQ_NECKLACE)
		{
			// A necklace whose ID is outside 6000–6007 gets type -1, and its value is filed under
			// key -1.
			final int type2 = _checkAccessoryAttributeType(_equipment, 6000);

			final Attribute attribute = this.mExtraAttributeMap.get(type2);
			if (attribute != null)
			{
				attribute.modifyValueAdd(_equipment.mValue._getOriginalValue());
			}
			else
			{
				this.mExtraAttributeMap.put(type2, new Attribute(type2, _equipment.mValue._getOriginalValue()));
			}
		}
		else if (type == ItemType.EQ_RING)
		{
			final int type2 = _checkAccessoryAttributeType(_equipment, 7000);

			final Attribute attribute = this.mExtraAttributeMap.get(type2);
			if (attribute != null)
			{
				attribute.modifyValueAdd(_equipment.mValue._getOriginalValue());
			}
			else
			{
				this.mExtraAttributeMap.put(type2, new Attribute(type2, _equipment.mValue._getOriginalValue()));
			}
		}
		else if (type == ItemType.EQ_WEAPON)
		{
			final Attribute attribute = this.mExtraAttributeMap.get(2);
			if (attribute != null)
			{
				attribute.modifyValueAdd(_equipment.mValue._getOriginalValue());
			}
			else
			{
				this.mExtraAttributeMap.put(2, new Attribute(2, _equipment.mValue._getOriginalValue()));
			}
		}

		// _removeEquipment set this slot to -1; it now records the new item's bag position.
		this.mEquipmentSlotIDList.get(type)._generateCheckValue(_equipment.mBagPosition._getOriginalValue());
		// A second recompute, since _removeEquipment ran one before the new bonuses were added.
		this.updateAttributeValue();

		return originalEquipment;
	}


	/**
	 * @param refAccessoryType
	 *            base item id of the accessory series (6000 for necklaces, 7000 for rings)
	 * @return attribute type 6 ~ 13 matching the item, or -1
	 */
	private static int _checkAccessoryAttributeType(final Equipment _equipment, final int refAccessoryType)
	{

		// The +6 on both sides cancels, so the result is 6 plus (item ID minus the series base)
		// for IDs from base to base + 7, and -1 otherwise; ring 7003 gives 9.
		return (_equipment.mItemID._getOriginalValue() + 6) == (refAccessoryType + 6)	? 6
				: (_equipment.mItemID._getOriginalValue() + 6) == (refAccessoryType + 7)	? 7
						: (_equipment.mItemID._getOriginalValue() + 6) == (refAccessoryType + 8)	? 8
								: (_equipment.mItemID._getOriginalValue() + 6) == (refAccessoryType + 9)	? 9
										: (_equipment.mItemID._getOriginalValue() + 6) == (refAccessoryType + 10)	? 10
												: (_equipment.mItemID._getOriginalValue() + 6) == (refAccessoryType + 11)	? 11
														: (_equipment.mItemID._getOriginalValue() + 6) == (refAccessoryType + 12)	? 12
																: (_equipment.mItemID._getOriginalValue() + 6) == (refAccessoryType + 13) ? 13 : -1;
	}

	/**
	 * Mirrors equip in reverse: it subtracts the extra bonuses and the main value from the same
	 * attribute types equip used, marks the slot -1 and the item unequipped, and hands the removal
	 * to the sprite. With an empty slot the handler, if not null, is invoked at once. Either way
	 * the key is removed, attributes are recomputed, and the old item or null is returned.
	 */
	final Equipment _removeEquipment(final int _position, final PlayerEntity.IEquipHandler handler)
	{
		final Equipment oldEquipment = this.mEquipments.get(_position);
		if (oldEquipment != null)
		{
			SparseArray<Attribute> oldEquipmentMap = oldEquipment.mExtraAttributeMap;
			for (int j = 0; j < oldEquipmentMap.size(); ++j)
			{
				final int key = oldEquipmentMap.keyAt(j);
				final Attribute value = oldEquipmentMap.get(key);
				final Attribute currentAttribute = this.mExtraAttributeMap.get(key);
				// Relies on the entry created when this item was equipped; with no entry for a
				// key, get returns null and this throws.
				currentAttribute.mValueAdd.add(-value.getValueAdd());
			}

			if (_position == ItemType.EQ_ARMOR)
			{
				this.mExtraAttributeMap.get(3).modifyValueAdd(-oldEquipment.mValue._getOriginalValue());
			}
			else if (_position == ItemType.EQ_BELT)
			{
				this.mExtraAttributeMap.get(4).modifyValueAdd(-oldEquipment.mValue._getOriginalValue());
			}
			else if (_position == ItemType.EQ_GLOVE)
			{
				this.mExtraAttributeMap.get(5).modifyValueAdd(-oldEquipment.mValue._getOriginalValue());
			}
			else if (_position == ItemType.EQ_HELMET)
			{
				this.mExtraAttributeMap.get(3).modifyValueAdd(-oldEquipment.mValue._getOriginalValue());
			}
			else if (_position == ItemType.EQ_NECKLACE)
			{
				final int type2 = _checkAccessoryAttributeType(oldEquipment, 6000);
				this.mExtraAttributeMap.get(type2).modifyValueAdd(-oldEquipment.mValue._getOriginalValue());
			}
			else if (_position == ItemType.EQ_RING)
			{
				final int type2 = _checkAccessoryAttributeType(oldEquipment, 7000);
				this.mExtraAttributeMap.get(type2).modifyValueAdd(-oldEquipment.mValue._getOriginalValue());
			}
			else if (_position == ItemType.EQ_WEAPON)
			{
				this.mExtraAttributeMap.get(2).modifyValueAdd(-oldEquipment.mValue._getOriginalValue());
			}
			this.mEquipmentSlotIDList.get(_position)._generateCheckValue(-1);

			oldEquipment.mIsEquiped = false;
			// The handler goes to the sprite together with the slot, so the sprite can run the
			// follow-up equip after removing the old item.
			this.mPlayerSprite.removeEquip(_position, handler);
		}
		else
		{
			if (handler != null)
			{
				handler.onRemoveFinish();
			}
		}
		this.mEquipments.remove(_position);
		this.updateAttributeValue();
		return oldEquipment;
	}

	public final Equipment getEquipment(final int _position)
	{
		return this.mEquipments.get(_position);
	}

	/**
	 * @return attribute value
	 */
	private float _updateAttribute(final int type, int _baseAttributeValue)
	{
		Attribute attribute = this.mExtraAttributeMap.get(type);
		if (attribute == null)
		{
			attribute = new Attribute(type);
			this.mExtraAttributeMap.put(type, attribute);
		}
		int valAdd = attribute.getValueAdd();
		if ((type == 0) || (type == 1))
		{
			valAdd *= 10;
		}

		_baseAttributeValue += valAdd;

		if (this.mAttributes.get(type) == null)
		{
			this.mAttributes.put(type, new YoFloat(_baseAttributeValue));
		}
		else
		{
			this.mAttributes.get(type)._generateCheckValue(_baseAttributeValue);
		}

		return _baseAttributeValue;

	}

	/**
	 * @return the original value stored for the attribute, or 0 if it is not set
	 */
	@Override
	public final int getAttribute(final int key)
	{
		// Truncates the stored float, so 12.9 reads as 12.
		return this.mAttributes.get(key) == null ? 0 : (int) this.mAttributes.get(key)._getOriginalValue().floatValue();
	}

	/**
	 * super(1) runs first, and the sprite is built last, once the field initializers and slot
	 * seeding have run.
	 */
	public PlayerData()
	{
		super(1);

		this.mPlayerSprite = new PlayerEntity(this);
	}

	public PlayerData(final int _bodyColorID, final int _eyeID)
	{
		super(1);

		// Looks are assigned before the sprite is constructed from this object.
		this.mBoldyColor = _bodyColorID;
		this.mEye = _eyeID;

		this.mPlayerSprite = new PlayerEntity(this);
	}

	/**
	 * An empty name means none has been chosen; getName fills it on first use.
	 */
	public String			mName			= "";
	public String	mAccount	= "";

	/**
	 * The first call with an empty name stores a random name from NameCreator. The JSON builders
	 * read mName directly, so they write "" if this was never called.
	 */
	public final String getName()
	{
		if (this.mName.equals(""))
		{
			this.mName = NameCreator.getInstance().getRandomName();
		}
		return this.mName;
	}

	/**
	 * Level-based values: types 0, -2, 1 and -1 get 90 + 10·level, 2 and 3 get the level, 5 gets
	 * level + 99, 4 gets level − 1, and 6–13 get 0, each plus equipment bonuses. At level 1 that
	 * gives 100, 1, 1, 100, 0 before bonuses.
	 */
	public final void updateAttributeValue()
	{
		_updateAttribute(0, 90 + this.mLv._getOriginalValue() * 10);
		_updateAttribute(-2, 90 + this.mLv._getOriginalValue() * 10);
		_updateAttribute(1, 90 + this.mLv._getOriginalValue() * 10);
		_updateAttribute(-1, 90 + this.mLv._getOriginalValue() * 10);
		_updateAttribute(2, this.mLv._getOriginalValue());
		_updateAttribute(3, this.mLv._getOriginalValue());
		_updateAttribute(5, this.mLv._getOriginalValue() + 99);
		_updateAttribute(4, this.mLv._getOriginalValue() - 1);
		_updateAttribute(8, 0);
		_updateAttribute(9, 0);
		_updateAttribute(6, 0);
		_updateAttribute(7, 0);
		_updateAttribute(10, 0);
		_updateAttribute(11, 0);
		_updateAttribute(12, 0);
		_updateAttribute(13, 0);

		// Spent ability points are read from the MainPlayer singleton and applied through its
		// mPlayerData. With an empty ability list the method returns before applying any.
		if (this.mPlayerType._getOriginalValue() == 0)
		{
			final MainPlayer player = MainPlayer.getInstance();
			if (player.mAbilitys.size() == 0)
			{
				return;
			}
			else
			{
				// Sums entries 0 through 13, so a non-empty list must hold all fourteen indices.
				final int abillitPoint = player.mAbilitys.get(0)._getOriginalValue() + player.mAbilitys.get(1)._getOriginalValue() + player.mAbilitys.get(2)._getOriginalValue() + player.mAbilitys.get(3)._getOriginalValue() + player.mAbilitys.get(5)._getOriginalValue()
						+ player.mAbilitys.get(4)._getOriginalValue() + player.mAbilitys.get(6)._getOriginalValue() + player.mAbilitys.get(7)._getOriginalValue() + player.mAbilitys.get(8)._getOriginalValue() + player.mAbilitys.get(9)._getOriginalValue()
						+ player.mAbilitys.get(10)._getOriginalValue() + player.mAbilitys.get(11)._getOriginalValue() + player.mAbilitys.get(12)._getOriginalValue() + player.mAbilitys.get(13)._getOriginalValue();

				// spent points above the level allowance are treated as invalid and reset
				if (abillitPoint <= player.mPlayerData.getLevel() * 3)
				{
					// Points for types 0 and 1 count ten times, the same scale _updateAttribute
					// uses for their equipment bonuses.
					player.mPlayerData.modifyAttribute(0, player.mAbilitys.get(0)._getOriginalValue() * 10);
					player.mPlayerData.modifyAttribute(1, player.mAbilitys.get(1)._getOriginalValue() * 10);
					player.mPlayerData.modifyAttribute(2, player.mAbilitys.get(2)._getOriginalValue());
					player.mPlayerData.modifyAttribute(3, player.mAbilitys.get(3)._getOriginalValue());
					player.mPlayerData.modifyAttribute(5, player.mAbilitys.get(5)._getOriginalValue());
					player.mPlayerData.modifyAttribute(4, player.mAbilitys.get(4)._getOriginalValue());
					player.mPlayerData.modifyAttribute(6, player.mAbilitys.get(6)._getOriginalValue());
					player.mPlayerData.modifyAttribute(7, player.mAbilitys.get(7)._getOriginalValue());
					player.mPlayerData.modifyAttribute(8, player.mAbilitys.get(8)._getOriginalValue());
					player.mPlayerData.modifyAttribute(9, player.mAbilitys.get(9)._getOriginalValue());
					player.mPlayerData.modifyAttribute(10, player.mAbilitys.get(10)._getOriginalValue());
					player.mPlayerData.modifyAttribute(11, player.mAbilitys.get(11)._getOriginalValue());
					player.mPlayerData.modifyAttribute(12, player.mAbilitys.get(12)._getOriginalValue());
					player.mPlayerData.modifyAttribute(13, player.mAbilitys.get(13)._getOriginalValue());
				}
				else
				{
					// At level 10 the allowance is 30, so spending 31 points sets every entry to
					// 0.
					for (int i = 0; i < player.mAbilitys.size(); ++i)
					{
						player.mAbilitys.get(i)._generateCheckValue(0);
					}
				}

			}

		}


	}

	/**
	 * Writes name, lv, reb, job, col, eye, "att" (type/var pairs in SparseArray key order) and
	 * "eq" (each equipped item's own JSON). Returns null if any put throws JSONException.
	 */
	public final JSONObject getFullJSON()
	{
		JSONObject obj = null;
		try
		{
			obj = new JSONObject();

			obj.put("name", this.mName);
			obj.put("lv", this.mLv._getOriginalValue());
			obj.put("reb", this.mRebirthCount._getOriginalValue());
			obj.put("job", this.mJob._getOriginalValue());
			obj.put("col", this.mBoldyColor);
			obj.put("eye", this.mEye);
			JSONArray attObj = new JSONArray();
			for (int i = 0; i < this.mAttributes.size(); ++i)
			{
				int key = this.mAttributes.keyAt(i);
				YoFloat valueYoFloat = this.mAttributes.get(key);

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", key);
				jsonObject.put("var", valueYoFloat._getOriginalValue().floatValue());
				attObj.put(jsonObject);
			}
			obj.put("att", attObj);

			attObj = new JSONArray();
			for (int i = 0; i < this.mEquipments.size(); ++i)
			{
				final int key = this.mEquipments.keyAt(i);
				final Equipment equipment = this.mEquipments.get(key);
				attObj.put(equipment.getJSON());
			}
			obj.put("eq", attObj);

		} // try
		catch (JSONException e)
		{
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}


	/**
	 * Same as getFullJSON without the "eq" array.
	 */
	private JSONObject getCharJSON()
	{
		JSONObject obj = null;
		try
		{
			obj = new JSONObject();

			obj.put("name", this.mName);
			obj.put("lv", this.mLv._getOriginalValue());
			obj.put("reb", this.mRebirthCount._getOriginalValue());
			obj.put("job", this.mJob._getOriginalValue());
			obj.put("col", this.mBoldyColor);
			obj.put("eye", this.mEye);
			JSONArray attObj = new JSONArray();
			for (int i = 0; i < this.mAttributes.size(); ++i)
			{
				int key = this.mAttributes.keyAt(i);
				YoFloat valueYoFloat = this.mAttributes.get(key);

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", key);
				jsonObject.put("var", valueYoFloat._getOriginalValue().floatValue());
				attObj.put(jsonObject);
			}
			obj.put("att", attObj);

		} // try
		catch (JSONException e)
		{
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}
	/**
	 * Blanks the name, then replaces every ':' in the whole string with ';', including any inside
	 * values; {"lv":3} becomes {"lv";3}.
	 */
	public final String getCharJSONForSave()
	{
		JSONObject jsonObject = getCharJSON();
		try
		{
			jsonObject.put("name", "");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jsonObject.toString().replace(":", ";");
	}

	/**
	 * Same as getFullJSON without "name", and null equipment entries are skipped instead of being
	 * serialized.
	 */
	public final JSONObject getFullJSONNoName()
	{
		JSONObject obj = null;
		try
		{
			obj = new JSONObject();

			obj.put("lv", this.mLv._getOriginalValue());
			obj.put("reb", this.mRebirthCount._getOriginalValue());
			obj.put("job", this.mJob._getOriginalValue());
			obj.put("col", this.mBoldyColor);
			obj.put("eye", this.mEye);
			JSONArray attObj = new JSONArray();
			for (int i = 0; i < this.mAttributes.size(); ++i)
			{
				int key = this.mAttributes.keyAt(i);
				YoFloat valueYoFloat = this.mAttributes.get(key);

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", key);
				jsonObject.put("var", valueYoFloat._getOriginalValue().floatValue());
				attObj.put(jsonObject);
			}
			obj.put("att", attObj);

			attObj = new JSONArray();
			for (int i = 0; i < this.mEquipments.size(); ++i)
			{
				final int key = this.mEquipments.keyAt(i);
				final Equipment equipment = this.mEquipments.get(key);
				if (equipment != null)
				{
					attObj.put(equipment.getJSON());
				}
			}
			obj.put("eq", attObj);

		} // try
		catch (JSONException e)
		{
			e.printStackTrace();
			obj = null;
		}
		return obj;
	}

}

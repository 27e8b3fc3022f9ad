/*
 * Stores a character's side, player or enemy, and a sparse map from attribute id to YoFloat, which
 * CharacterEntity reads through getAttribute when it refreshes its stats.
 */
package com.welmelor.bigRpg2.character;

import android.util.SparseArray;

import com.welmelor.lib.util.YoFloat;
import com.welmelor.lib.util.YoInt;

public abstract class BaseCharacter {

	// country ID
	public static final int TYPE_PLAYER = 0;
	public static final int TYPE_ENEMY = 1;

	// Attribute ID
	public static final int MAX_HP = 0;
	public static final int MAX_MP = 1;
	public static final int ATK = 2;
	public static final int DEF = 3;

	/**
	 * Ids are not in numeric order: DODGE is 4 and HIT is 5.
	 */
	public static final int HIT = 5;
	public static final int DODGE = 4;
	public static final int CRI = 6;
	public static final int BLOCK = 7;

	public static final int BURST_ATK = 12;
	public static final int BURST_DEF = 13;

	// sparse array key:id value:attribute
	protected SparseArray<YoFloat> mAttributes = new SparseArray<YoFloat>();

	protected YoInt mCharacterCountry = new YoInt(-1);

	/**
	 * Only defence, critical, block and both burst entries are seeded with 0; max HP, max MP,
	 * attack, hit and dodge must be set elsewhere.
	 */
	public BaseCharacter(int country) {
		mCharacterCountry._generateCheckValue(country);

		// prevent no data
		setAttribute(DEF, 0);
		setAttribute(CRI, 0);
		setAttribute(BLOCK, 0);

		setAttribute(BURST_ATK, 0);
		setAttribute(BURST_DEF, 0);
	}

	public final int getCharacterCountry() {
		return mCharacterCountry._getOriginalValue();
	}

	/**
	 * Reading a missing id stores a new default YoFloat under it. The float is truncated to int,
	 * so 12.9 becomes 12.
	 */
	public int getAttribute(int attributeId) {
		YoFloat m = mAttributes.get(attributeId);
		if (m == null) {
			m = new YoFloat();
			mAttributes.put(attributeId, m);
		}
		return (int) m._getOriginalValue().floatValue();
	}

	public final void setAttribute(int id, float value) {
		mAttributes.put(id, new YoFloat(value));
	}

	/**
	 * For an unknown id the value becomes the starting amount, as if added to zero.
	 */
	public final void modifyAttribute(int id, float value) {
		YoFloat m = mAttributes.get(id);
		if (m != null) {
			m._generateCheckValue(m._getOriginalValue() + value);
		} else {
			mAttributes.put(id, new YoFloat(value));
		}
	}
}

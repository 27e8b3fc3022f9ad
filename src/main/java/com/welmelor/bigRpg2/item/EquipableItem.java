/*
 * Abstract base for equipment that carries rarity, enhancement level, a base attack/defense value
 * and a hole count, each kept in a YoInt that is written with _generateCheckValue and read with
 * _getOriginalValue. It also holds a SparseArray of extra attributes keyed by attribute type.
 * Random generation runs in a set order: randomizeRareLv sets rarity and then calls randomizeHole,
 * which keeps holes within rarity; randomizeEnhanceAttributeType fills the holes;
 * randomizeEnhanceAttributeValuebyLv rerolls the values. Caps come from the player's level through
 * MainPlayer, and getJSON feeds both save and getTradeInfo.
 */
package com.welmelor.bigRpg2.item;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import com.welmelor.bigRpg2.attribute.Attribute;
import com.welmelor.bigRpg2.character.player.MainPlayer;
import com.welmelor.bigRpg2.ids.ItemType;
import com.welmelor.bigRpg2.system.Values;
import com.welmelor.lib.util.YoInt;
import com.welmelor.lib.util.YoPercentBlock;

import org.anddev.andengine.util.MathUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public abstract class EquipableItem extends BaseItem implements IEquipable {

	// 稀有度
	public YoInt mRareLv = new YoInt(1);
	// 強化等級
	public YoInt mEnhancedLv = new YoInt();
	// 攻擊/防禦力
	public YoInt mValue = new YoInt();
	// 裝備的洞數
	public YoInt mHole = new YoInt();

	// 附加屬性表
	public SparseArray<Attribute> mExtraAttributeMap = new SparseArray<Attribute>();

	// 是否已裝備
	public boolean mIsEquiped = false;

	// 附加屬性每次繼續強化的機率(百分比)
	public YoInt mRandomValue = new YoInt(60);

	// 加給裝備一個附加屬性
	public final void addExtraAttribute(int pAttribute, int pFixValue) {
		// 如果還有位置的話
		if (hasFreeHole()) {
			// 增加一個Attribute
			mRandomValue._generateCheckValue(60);

			// The chance was reset to 60 just above, so a value rolled here never uses the
			// weighted chance from randomizeEnhanceAttributeValuebyLv; that method has to run
			// after attributes are added.
			Attribute tA = new Attribute(pAttribute, _getRandomAttributeValue(
					0, pFixValue));

			// SparseArray.put replaces an entry with the same key, so a type already present is
			// overwritten and uses no extra hole.
			mExtraAttributeMap.put(pAttribute, tA);
		}
	}

	/**
	 * Climbs from pNowlv toward pFixValue. The step up from 0 always succeeds, each later step
	 * needs a roll of 0–100 at or below mRandomValue, and the first failed roll returns the level
	 * reached. Example with pFixValue 15 and the default 60: the result is 1 with chance 40/101,
	 * at least 2 with 61/101, and it reaches 15 only if all 14 later rolls pass.
	 */
	public final int _getRandomAttributeValue(int pNowlv, int pFixValue) {
		while (pNowlv < pFixValue) {
			// 強化數大於最大強化數時 回傳最大強化數
			if (pNowlv > Values.MaxEnhance._getOriginalValue()) {
				return Values.MaxEnhance._getOriginalValue();
			}

			if (pNowlv == 0) {
				pNowlv += 1;
			} else {
				// 亂數未超過強化機率時繼續強化
				if (MathUtils.random(0, 100) <= mRandomValue
						._getOriginalValue()) {
					pNowlv += 1;
				} else {
					return pNowlv;
				}
			}
		}

		// Reached only when every roll passed, or when pNowlv already starts at or above
		// pFixValue, in which case pFixValue itself is returned.
		return pFixValue;
	}

	// 設定裝備孔數
	public final void setHole(int pHole) {
		mHole._generateCheckValue(pHole);
	}

	// 取得孔數
	public final int getHole() {
		return mHole._getOriginalValue();
	}

	/**
	 * True while there are fewer attributes than holes; this is the only guard in
	 * addExtraAttribute.
	 */
	public final boolean hasFreeHole() {
		return mExtraAttributeMap.size() < mHole._getOriginalValue();
	}

	// 對裝備隨機定義孔數
	public final void randomizeHole() {
		// Starts again from zero holes and clears attributes, so every reroll drops the existing
		// extra attributes, including the reroll that randomizeRareLv triggers.
		mHole._generateCheckValue(0);
		mExtraAttributeMap.clear();

		// Holes never exceed rarity. The first hole is certain, the 2nd to 8th need rolls of 80,
		// 70, 60, 50, 30, 20 and 10 percent, and the first failure stops the loop. Example: rarity
		// 3 gives 1 hole 20%, 2 holes 24% (0.8×0.3), 3 holes 56%.
		while (mHole._getOriginalValue() < mRareLv._getOriginalValue()) {

			switch (mHole._getOriginalValue()) {
			case 0:
				mHole.add(1);
				break;
			case 1:
				if (MathUtils.random(1, 100) <= 80) {
					mHole.add(1);
					break;
				} else {
					return;
				}
			case 2:
				if (MathUtils.random(1, 100) <= 70) {
					mHole.add(1);
					break;
				} else {
					return;
				}
			case 3:
				if (MathUtils.random(1, 100) <= 60) {
					mHole.add(1);
					break;
				} else {
					return;
				}
			case 4:
				if (MathUtils.random(1, 100) <= 50) {
					mHole.add(1);
					break;
				} else {
					return;
				}
			case 5:
				if (MathUtils.random(1, 100) <= 30) {
					mHole.add(1);
					break;
				} else {
					return;
				}
			case 6:
				if (MathUtils.random(1, 100) <= 20) {
					mHole.add(1);
					break;
				} else {
					return;
				}
			case 7:
				if (MathUtils.random(1, 100) <= 10) {
					mHole.add(1);
					break;
				} else {
					return;
				}
			// Eight holes is the ceiling whatever the rarity.
			default:
				return;
			}
		}
	}

	// 對裝備隨機定義洞孔屬性的類型
	public final void randomizeEnhanceAttributeType() {
		mExtraAttributeMap.clear();

		// hasFreeHole passes on every call because the map holds at most i entries here, but
		// repeated random types can still leave fewer attributes than holes.
		for (int i = 0; i < mHole._getOriginalValue(); i++) {
			addExtraAttribute(
					MathUtils.random(0,
							Values.EquipAttributeAmount._getOriginalValue() - 1),
					getMaxEnhanceAttributeValue());
		}
	}

	// 對裝備隨機定義洞孔屬性，依照等級改變強化數(並非全面性的強化數增加,再洗一次強化數是有可能下降的)
	public final void randomizeEnhanceAttributeValuebyLv() {
		// 依權重取得26~90的強化機率, 數值越低越容易出現
		mRandomValue._generateCheckValue(YoPercentBlock
				.getPercentBlock(65, 64, 63, 62, 61, 60, 59, 58, 57, 56, 55,
						54, 53, 52, 51, 50, 49, 48, 47, 46, 45, 44, 43, 42, 41,
						40, 39, 38, 37, 36, 35, 34, 33, 32, 31, 30, 29, 28, 27,
						26, 25, 24, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13,
						12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1) + 26);

		// Values restart from 0 and climb toward level + 14 with the new chance; keys stay the
		// same and only the values change.
		for (int i = 0; i < mExtraAttributeMap.size(); i++) {
			Attribute tA = mExtraAttributeMap.get(mExtraAttributeMap.keyAt(i));
			tA.setValueAdd(_getRandomAttributeValue(0,
					getMaxEnhanceAttributeValue()));
		}
	}

	/*
	 * 所有洞的數值加起來後重新分配
	 */
	public final void randomizeAttributeAndKeepOldValue() {
		// 先計算所有洞的數值的總和
		int tTotalValue = 0;
		// Every attribute is first set to 1 and that point is deducted, so each keeps at least 1.
		// The rest is handed out one point at a time to randomly chosen attributes below the level
		// cap. Example: values 10 and 4 sum to 14, both become 1, and 12 points remain to spread.
		int tHoleAmount = mExtraAttributeMap.size();

		for (int i = 0; i < tHoleAmount; i++) {
			Attribute tA = mExtraAttributeMap.get(mExtraAttributeMap.keyAt(i));
			tTotalValue += tA.getValueAdd();
			tA.setValueAdd(1);
			tTotalValue += -1;
		}

		while (tTotalValue > 0) {
			Attribute tA = mExtraAttributeMap.get(mExtraAttributeMap.keyAt(MathUtils.random(
					0, tHoleAmount - 1)));
			// An attribute already at the cap is skipped and the draw repeated, so the loop ends
			// only once all remaining points are placed.
			if (tA.getValueAdd() < getMaxAttributeValueByLv()) {
				tA.modifyValueAdd(1);
				tTotalValue += -1;
			}
		}
	}

	// 依照目前的等級取得最大可取得的強化附加屬性值
	private static int getMaxEnhanceAttributeValue() {
		// Example: at player level 10 the cap is 24; getMaxAttributeValueByLv uses the same
		// formula.
		return MainPlayer.getInstance().mPlayerData.getLevel() + 14;
	}

	// 對裝備隨機決定稀有度
	public final void randomizeRareLv() {
		// Starting at 0 means the first pass always yields rarity 1.
		mRareLv._generateCheckValue(0);

		// Each higher rarity needs another successful roll: 1/2 for ranks 2 to 5, 1/3 for 6, 1/4
		// for 7 and 1/5 for 8, and the first failure ends the loop. Example: rarity 3 or more
		// comes with chance 1/4. Every exit calls randomizeHole, so holes match the new rarity.
		while (true) {
			switch (mRareLv._getOriginalValue()) {
			case 0:
				mRareLv.add(1);
				break;
			case 1:
				if (MathUtils.random(1, 2) == 1) {
					mRareLv.add(1);
					break;
				} else {
					randomizeHole();
					return;
				}
			case 2:
				if (MathUtils.random(1, 2) == 1) {
					mRareLv.add(1);
					break;
				} else {
					randomizeHole();
					return;
				}
			case 3:
				if (MathUtils.random(1, 2) == 1) {
					mRareLv.add(1);
					break;
				} else {
					randomizeHole();
					return;
				}
			case 4:
				if (MathUtils.random(1, 2) == 1) {
					mRareLv.add(1);
					break;
				} else {
					randomizeHole();
					return;
				}
			case 5:
				if (MathUtils.random(1, 3) == 1) {
					mRareLv.add(1);
					break;
				} else {
					randomizeHole();
					return;
				}
			case 6:
				if (MathUtils.random(1, 4) == 1) {
					mRareLv.add(1);
					break;
				} else {
					randomizeHole();
					return;
				}
			case 7:
				if (MathUtils.random(1, 5) == 1) {
					mRareLv.add(1);
					break;
				} else {
					randomizeHole();
					return;
				}
			default:
				randomizeHole();
				return;
			}
		}
	}

	// 設定防禦/攻擊力
	public final void setValue(int pValue) {
		mValue._generateCheckValue(pValue);
	}

	// 除了強化之外的基礎攻防力上限計算
	public final int getMaxBaseValueByLv() {
		// Example: level 5 gives 24, or 48 for a weapon; getRequireLv inverts this formula.
		int tLevel = MainPlayer.getInstance().mPlayerData.getLevel();
		if (getType() == ItemType.EQ_WEAPON) {
			return 2 * (tLevel * 2 + 14);
		} else {
			return tLevel * 2 + 14;
		}
	}

	// 除了強化之外的附加屬性上限計算
	private static int getMaxAttributeValueByLv() {
		return MainPlayer.getInstance().mPlayerData.getLevel() + 14;
	}

	// 回傳目前的攻/防是否已可以用材料強化了
	public final boolean getIsCanEnhanceValueByRare() {
		// The limit is 10 per rarity level up to 70, and 100 for any other rarity.
		return mEnhancedLv._getOriginalValue() < getMaxEnhanceValueByRare();
	}

	// 回傳該等級的附加屬性是否可以強化
	public final boolean getIsCanEnhanceExtraValue(int pAttribute) {
		Attribute tA = mExtraAttributeMap.get(pAttribute);
		// A missing attribute counts as enhanceable.
		return tA == null || tA.getValueAdd() < getMaxAttributeValueByLv();
	}

	// 回傳該稀有度的附加屬性是否可以強化
	public final boolean getIsCanCnhanceExtraValueByRare(int pAttribute) {
		Attribute tA = mExtraAttributeMap.get(pAttribute);
		// Compares against the rarity-based limit from getMaxEnhanceValueByRare rather than the
		// level cap.
		return tA == null || tA.getValueAdd() < getMaxEnhanceValueByRare();
	}

	// 回傳這個裝備的需求等級
	public final int getRequireLv() {
		int tValueRequire = 0;
		int tAttributeRequire = 0;

		// 第一個計算基礎攻防等級需求
		int tValue = mValue._getOriginalValue() - mEnhancedLv._getOriginalValue();
		// 扣除強化之後的攻防力不超過15
		if (tValue <= 15) {
			tValueRequire = 1;
		} else {
			// Inverts getMaxBaseValueByLv with integer division. Armor with value 30 gives
			// (30-14)/2 = 8, and a weapon at 60 is halved first, so it also gives 8.
			tValueRequire = (tValue - 14) / 2;
			// 武器的攻擊力為兩倍 先減半再計算
			if (getType() == ItemType.EQ_WEAPON) {
				tValueRequire = (tValue / 2 - 14) / 2;
			}
		}

		// 第二個計算最高附加屬性等級要求
		// 算出最高附加屬性數字
		for (int i = 0; i < mExtraAttributeMap.size(); i++) {
			// Finds the largest attribute value; with no attributes it stays 0 and later becomes
			// 1.
			if (mExtraAttributeMap.get(mExtraAttributeMap.keyAt(i))
					.getValueAdd() > tAttributeRequire) {
				tAttributeRequire = mExtraAttributeMap.get(mExtraAttributeMap
						.keyAt(i)).getValueAdd();
			}
		}

		// 扣除之後不足1時以1計
		tAttributeRequire -= 14;
		// Example: a highest attribute of 20 gives 6, and with a base requirement of 8 the method
		// returns 8.
		if (tAttributeRequire <= 0) {
			tAttributeRequire = 1;
		}

		// 哪個比較大就回傳哪個
		return tAttributeRequire > tValueRequire ? tAttributeRequire
				: tValueRequire;
	}

	// 強制設定裝備的稀有度
	public final void setRareLevel(int pLevel) {
		mRareLv._generateCheckValue(pLevel);
	}

	@Override
	public final int getRareLevel() {
		return mRareLv._getOriginalValue();
	}

	// 替裝備提高一次強化等級
	public final void addEnhancedLevel() {
		// Each enhancement adds one to the count and Values.EnhanceValue to the base value, so
		// mValue already includes enhancement.
		mEnhancedLv.add(1);

		mValue._generateCheckValue(mValue._getOriginalValue()
				+ Values.EnhanceValue._getOriginalValue());
	}

	// 強化特定裝備屬性
	public final void enhanceAttribute(int pAttribute) {
		Attribute tA = mExtraAttributeMap.get(pAttribute);
		if (tA != null) {
			tA.modifyValueAdd(1);
		}
	}

	// 取得目前強化等級
	public final int getEnhancedLevel() {
		return mEnhancedLv._getOriginalValue();
	}

	/**
	 * 回傳原始攻防力之外的屬性值
	 */
	public final int getTotalAttributeValue() {
		int tValue = 0;

		for (int i = 0; i < mExtraAttributeMap.size(); i++) {
			tValue += mExtraAttributeMap.get(mExtraAttributeMap.keyAt(i))
					.getValueAdd();
		}

		return tValue;
	}

	// 依照目前的強化等級取得強化用的物品ID
	public final int getEnhancedItemID() {
		// Tiers go by tens of enhancement level: 15 gives 40001, and 40 or above gives 40004.
		if (mEnhancedLv._getOriginalValue() < 10) {
			return 40000;
		} else if (mEnhancedLv._getOriginalValue() < 20) {
			return 40001;
		} else if (mEnhancedLv._getOriginalValue() < 30) {
			return 40002;
		} else if (mEnhancedLv._getOriginalValue() < 40) {
			return 40003;
		} else {
			return 40004;
		}
	}

	// 有無該附加屬性
	public final boolean hasAttribute(int pAttribute) {
		Attribute tA = mExtraAttributeMap.get(pAttribute);
		return tA != null;
	}

	// 取得該附加屬性數值
	public final int getAttributeValue(int pAttribute) {
		// A missing attribute reads as 0.
		return mExtraAttributeMap.get(pAttribute) == null ? 0 : mExtraAttributeMap
				.get(pAttribute).getValueAdd();
	}

	// 依照目前的稀有度取得最大強化增加值
	private int getMaxEnhanceValueByRare() {
		// Rarity 1 to 7 maps to ten times the rarity; 0, 8 or any other value gets 100.
		switch (mRareLv._getOriginalValue()) {
		case 1:
			return 10;
		case 2:
			return 20;
		case 3:
			return 30;
		case 4:
			return 40;
		case 5:
			return 50;
		case 6:
			return 60;
		case 7:
			return 70;
		default:
			return 100;
		}
	}

	@Override
	public final boolean isEquiped() {
		return mIsEquiped;
	}

	@Override
	public final void save() {
		// Nothing is written without a save handle. Colons in the JSON are replaced with
		// semicolons before storing, so the stored "info" string holds no ':'.
		if (mSave != null) {
			mSave.setInt("ItemType", getType());
			mSave.setInt("bagPos", getBagPosition());
			mSave.setString("info", getJSON().toString().replaceAll(":", ";"));
			mSave.setInt("uid", mUniqueID);

			super.save();
		}
	}

	// 取得裝備資料的 JSON
	public final JSONObject getJSON() {
		JSONObject tObject = new JSONObject();
		try {
			tObject.put("id", mItemID._getOriginalValue());
			// Enhancement, rarity and holes are written only when positive; "id" and "var" are
			// always written.
			if (mEnhancedLv._getOriginalValue() > 0) {
				tObject.put("elv", mEnhancedLv._getOriginalValue());
			}
			if (mRareLv._getOriginalValue() > 0) {
				tObject.put("rlv", mRareLv._getOriginalValue());
			}
			if (mHole._getOriginalValue() > 0) {
				tObject.put("hole", mHole._getOriginalValue());
			}
			tObject.put("var", mValue._getOriginalValue());

			JSONArray tJSONArray = new JSONArray();
			// The array follows SparseArray index order, which is ascending attribute key.
			for (int i = 0; i < mExtraAttributeMap.size(); i++) {
				int tKey = mExtraAttributeMap.keyAt(i);
				Attribute tAttribute = mExtraAttributeMap.get(tKey);
				tJSONArray.put(tAttribute.getJSON());
			}
			tObject.put("exAt", tJSONArray);
			return tObject;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public final String getTradeInfo() {
		// Appends the same JSON after a '#' separator.
		return super.getTradeInfo() + "#" + getJSON().toString();
	}
}

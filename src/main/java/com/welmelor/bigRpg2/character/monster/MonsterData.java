/*
 * Builds one monster's name, stats and attack style from its ID, level and boss flag. Stats scale
 * with the number of entries in the player control list and with a multiplier that rises in bands
 * of ten levels; bosses get larger hit-point and attack factors. Two switches on the ID then fill
 * a MonsterDB.MonsterInfo record, first with ground or air and melee or ranged, then with the
 * bullet type. The result is copied into the air, shoot and bullet fields.
 */
package com.welmelor.bigRpg2.character.monster;

import com.welmelor.bigRpg2.character.BaseCharacter;
import com.welmelor.bigRpg2.character.player.PlayerCtrlMgr;
import com.welmelor.lib.util.YoInt;

public final class MonsterData extends BaseCharacter {
	String mDisplayName = "null";
	boolean mIsShoot = false;
	boolean mIsAir = false;
	boolean mIsBoss = false;
	int mBulletType = 0;
	YoInt mMonsterID = new YoInt();
	PlayerCtrlMgr mPlayerCtrlMgr = PlayerCtrlMgr.getInstance();

	/**
	 * Level 1 is pLevel + 1, so pLevel 0 is treated as level 1.
	 */
	public MonsterData(int pID, int pLevel, boolean pIsBoss) {
		super(0);
		/**
		 * 數值架構:
		 * 數值 = 基礎數值 + (當前等差 * 加乘) * 關卡倍率
		 * 小怪編號1000單位作為魔王編號
		 * */
		
		// 過渡參數
		float lBonus = 1;
		float lHpBouns = 1;
		float bossHpUpBounus = 1;
		float bossAttackUpBounus = 1;

		/** 角色數值賦予 */
		mIsBoss = pIsBoss;
		if (pIsBoss) {
			// Bosses get 50 times the hit-point base and 1.3 times most attack-side terms; other
			// monsters keep 1 for both.
			bossHpUpBounus = 50;
			bossAttackUpBounus = 1.3f;
		}
		// register value
		mMonsterID._generateCheckValue(pID);
		// register display name
		if (pIsBoss) {
			// Boss IDs are whole thousands, so pID 3000 gives 3000 / 1000 - 1 = 2 and the name
			// "Boss2".
			mDisplayName = "Boss" + (pID / 1000 - 1);
		} else {
			mDisplayName = "Monster" + pID;
		}
		// human amount bouns
		lBonus = (float) (1 + mPlayerCtrlMgr.mPlayerCtrlList.size() * 0.2f);
		lHpBouns = mPlayerCtrlMgr.mPlayerCtrlList.size() * 1f;
		// 怪物等級
		int lLevel = pLevel + 1;
		/** 依等級分段的關卡倍數，加在怪物各項數值上 */
		float lAreaBouns = 1;
		int lDivide = 10; // 分段用的除數
		// Levels 1 to 10 give 1.0, and each later band of ten adds 0.2, up to 2.6 for levels 81 to
		// 90. Levels 91 to 100 give 3.5, and anything above 100 matches no branch and keeps 1.
		if (lLevel <= lDivide) {
			lAreaBouns = 1f;
		} else if (lLevel <= lDivide * 2) {
			lAreaBouns = 1.2f;
		} else if (lLevel <= lDivide * 3) {
			lAreaBouns = 1.4f;
		} else if (lLevel <= lDivide * 4) {
			lAreaBouns = 1.6f;
		} else if (lLevel <= lDivide * 5) {
			lAreaBouns = 1.8f;
		} else if (lLevel <= lDivide * 6) {
			lAreaBouns = 2f;
		} else if (lLevel <= lDivide * 7) {
			lAreaBouns = 2.2f;
		} else if (lLevel <= lDivide * 8) {
			lAreaBouns = 2.4f;
		} else if (lLevel <= lDivide * 9) {
			lAreaBouns = 2.6f;
		} else if (lLevel <= lDivide * 10) {
			lAreaBouns = 3.5f;
		}
		// attribute binding
		setAttribute(
				0,
				lLevel / lDivide
						* 200
						+ (lLevel * 30 + 35) * bossHpUpBounus * lBonus
						+ (lLevel * 30 + 35) * bossHpUpBounus * lHpBouns
						* lAreaBouns);
		setAttribute(
				2,
				lLevel / lDivide * 10 + (lLevel * 7 + 6)
						* (0.2f + bossAttackUpBounus) * lBonus * lAreaBouns);
		setAttribute(3,
				lLevel / lDivide * 10 + (lLevel * 4 + 6) * lAreaBouns);
		setAttribute(5,
				lLevel / lDivide * 13 + (lLevel + 100) * lBonus * bossAttackUpBounus * lAreaBouns);
		setAttribute(4,
				lLevel / lDivide * 16 + (lLevel + 1) * lBonus * bossAttackUpBounus * lAreaBouns);
		setAttribute(6,
				lLevel / lDivide * 13 + (lLevel + 1) * lBonus * bossAttackUpBounus * lAreaBouns);
		setAttribute(7,
				lLevel / lDivide * 13 + (lLevel + 1) * lBonus * bossAttackUpBounus * lAreaBouns);
		// 最終關獨立數值
		if (pIsBoss && lLevel > 95 && lLevel <= 100) {
			setAttribute(
					0,
					lLevel / lDivide
							* 200
							+ (lLevel * 30 + 35) * bossHpUpBounus * lBonus
							+ (lLevel * 30 + 35) * bossHpUpBounus * lHpBouns
							* lAreaBouns * 3f);
			setAttribute(2, lLevel / lDivide * 10
					+ (lLevel * 7 + 6) * (0.2f + bossAttackUpBounus) * lBonus
					* lAreaBouns * 3f);
			setAttribute(5, lLevel / lDivide * 13
					+ (lLevel + 100) * lBonus * bossAttackUpBounus
					* lAreaBouns * 3f);
			setAttribute(6, lLevel / lDivide * 12
					+ (lLevel + 1) * lBonus * bossAttackUpBounus * lAreaBouns
					* 6.0f);
			setAttribute(
					4,
					lLevel / lDivide * 16 + (lLevel + 1) * lBonus
							* bossAttackUpBounus * lAreaBouns * 2.0f);
			setAttribute(
					7,
					lLevel / lDivide * 13 + (lLevel + 1) * lBonus
							* bossAttackUpBounus * lAreaBouns * 2.0f);
		}

		/** 怪物屬性設定 */
		if (MonsterDB.instance == null) {
			MonsterDB.instance = new MonsterDB();
		}
		@SuppressWarnings("unused")
		MonsterDB instance = MonsterDB.instance;

		MonsterDB.MonsterInfo info = new MonsterDB.MonsterInfo();

		// IDs not listed here keep the MonsterInfo defaults: ground, melee and bullet type 2. The
		// boss cases only set shooting and the bullet type, so bosses stay ground units.
		switch (pID) {

		/* 地面近戰 */
		case 0:
		case 1:
		case 2:
		case 11:
		case 12:
		case 21:
		case 31:
		case 34:
		case 41:
		case 43:
		case 44:
		case 50:
		case 60:
		case 64:
		case 74:
		case 84:
		case 93:
			info.isGroundType = true; // 地面單位
			info.isShootType = false; // 是否為遠距攻擊
			break;
		/* 空中遠距 */
		case 3:
		case 10:
		case 13:
		case 23:
		case 24:
		case 33:
		case 40:
		case 42:
		case 51:
		case 52:
		case 53:
		case 61:
		case 62:
		case 63:
		case 70:
		case 72:
		case 73:
		case 80:
		case 82:
		case 90:
		case 91:
		case 92:
			info.isGroundType = false; // 空中單位
			info.isShootType = true; // 是否為遠距攻擊
			break;
		/* 地面遠距 */
		case 4:
		case 14:
		case 20:
		case 22:
		case 30:
		case 32:
		case 54:
		case 71:
		case 81:
		case 83:
		case 94:
			info.isGroundType = true; // 地面單位
			info.isShootType = true; // 是否為遠距攻擊
			break;

		// bosses 強制使用遠距攻擊
		case 1000:
			info.isShootType = true; // 是否為遠距攻擊
			info.bulletType = 0;
			break;
		case 2000:
			info.isShootType = true; // 是否為遠距攻擊
			info.bulletType = 6;
			break;
		case 3000:
			info.isShootType = true; // 是否為遠距攻擊
			info.bulletType = 3;
			break;
		case 4000:
			info.bulletType = 1;
			info.isShootType = true; // 是否為遠距攻擊
			break;
		case 5000:
			info.bulletType = 4;
			info.isShootType = true; // 是否為遠距攻擊
			break;
		case 6000:
			info.bulletType = 5;
			info.isShootType = true; // 是否為遠距攻擊
			break;
		case 7000:
			info.bulletType = 6;
			info.isShootType = true; // 是否為遠距攻擊
			break;
		case 8000:
			info.bulletType = 6;
			info.isShootType = true; // 是否為遠距攻擊
			break;
		case 9000:
			info.bulletType = 3;
			info.isShootType = true; // 是否為遠距攻擊
			break;
		case 10000:
			info.bulletType = 4;
			info.isShootType = true; // 是否為遠距攻擊
			break;
		}

		// 子彈型態
		switch (pID) {
		// This switch runs after the first, so its bullet types override the defaults for the
		// listed regular IDs. Boss IDs do not appear here, so they keep the type set above.
		case 4:
			info.bulletType = 0;
			break;
		case 51:
			info.bulletType = 0;
			break;
		case 54:
			info.bulletType = 0;
			break;
		case 71:
			info.bulletType = 0;
			break;
		case 30:
			info.bulletType = 1;
			break;
		case 13:
			info.bulletType = 1;
			break;
		case 50:
			info.bulletType = 1;
			break;
		case 10:
			info.bulletType = 2;
			break;
		case 14:
			info.bulletType = 2;
			break;
		case 33:
			info.bulletType = 2;
			break;
		case 40:
			info.bulletType = 2;
			break;
		case 52:
			info.bulletType = 2;
			break;
		case 53:
			info.bulletType = 2;
			break;
		case 63:
			info.bulletType = 2;
			break;
		case 70:
			info.bulletType = 2;
			break;
		case 72:
			info.bulletType = 2;
			break;
		case 73:
			info.bulletType = 2;
			break;
		case 20:
			info.bulletType = 3;
			break;
		case 22:
			info.bulletType = 3;
			break;
		case 23:
			info.bulletType = 3;
			break;
		case 24:
			info.bulletType = 3;
			break;
		case 80:
			info.bulletType = 3;
			break;
		case 81:
			info.bulletType = 3;
			break;
		case 82:
			info.bulletType = 3;
			break;
		case 83:
			info.bulletType = 3;
			break;
		case 3:
			info.bulletType = 2;
			break;
		case 32:
			info.bulletType = 0;
			break;
		case 42:
			info.bulletType = 4;
			break;
		case 90:
			info.bulletType = 4;
			break;
		case 91:
			info.bulletType = 4;
			break;
		case 94:
			info.bulletType = 4;
			break;
		case 61:
			info.bulletType = 5;
			break;
		case 62:
			info.bulletType = 5;
			break;
		case 92:
			info.bulletType = 5;
			break;
		}

		// 套用怪物屬性
		mIsAir = !info.isGroundType;
		mIsShoot = info.isShootType;
		mBulletType = info.bulletType;
	}

}

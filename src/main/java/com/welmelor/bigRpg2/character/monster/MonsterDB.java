/*
 * Holds a shared instance and a per-monster record of ground, ranged and bullet defaults.
 */
package com.welmelor.bigRpg2.character.monster;

public final class MonsterDB {

	public static final class MonsterInfo {
		public boolean isGroundType = true; // 是否為地面單位
		public boolean isShootType = false; // 是否為射擊單位
		public int bulletType = 2; // 使用的子彈類型
	}

	static MonsterDB instance;

	MonsterDB() {
		
	}

}

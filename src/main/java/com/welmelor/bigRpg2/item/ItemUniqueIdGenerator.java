/*
 * Holds a package-visible singleton slot and an ID counter starting at zero.
 */
package com.welmelor.bigRpg2.item;

public final class ItemUniqueIdGenerator {
	static ItemUniqueIdGenerator instance;

	int mCurrnetID = 0;

	ItemUniqueIdGenerator() {
	}
}

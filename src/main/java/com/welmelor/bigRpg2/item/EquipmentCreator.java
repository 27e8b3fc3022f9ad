/*
 * Declares only a package-visible static field of its own type.
 */
package com.welmelor.bigRpg2.item;

public final class EquipmentCreator {
	static EquipmentCreator instance;
}

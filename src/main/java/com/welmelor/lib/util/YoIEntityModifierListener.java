/*
 * Adapts the two-argument modifier callbacks to entity-only ones. Each overridden callback drops
 * the modifier and passes the entity to the matching abstract method, so subclasses implement just
 * onModifierStarted(IEntity) and onModifierFinished(IEntity).
 */
package com.welmelor.lib.util;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.util.modifier.IModifier;

/**
 * An entity modifier listener that only needs the entity.
 */
public abstract class YoIEntityModifierListener implements IEntityModifier.IEntityModifierListener {

	public abstract void onModifierStarted(IEntity pItem);

	public abstract void onModifierFinished(IEntity pItem);

	@Override
	public void onModifierStarted(final IModifier<IEntity> pModifier, final IEntity pItem) {
		onModifierStarted(pItem);
	}

	@Override
	public void onModifierFinished(final IModifier<IEntity> pModifier, final IEntity pItem) {
		onModifierFinished(pItem);
	}
}

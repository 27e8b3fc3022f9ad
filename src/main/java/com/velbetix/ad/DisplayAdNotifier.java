/*
 * Interface with no methods; DisplayAd keeps a static field of this type.
 */
package com.velbetix.ad;

public interface DisplayAdNotifier
{
}

/*
 * Empty abstract base type with no members.
 */
package com.welmelor.lib.util.save;

public abstract class YoSaveFileHandler
{
}

/*
 * Holds one attribute entry, a type id plus a bonus amount, each in a YoInt, and can turn itself
 * into a JSON object with keys type and add.
 */
package com.welmelor.bigRpg2.attribute;

import com.welmelor.lib.util.YoInt;

import org.json.JSONException;
import org.json.JSONObject;

public final class Attribute {

	YoInt mAttributeType = new YoInt();
	public YoInt mValueAdd = new YoInt(0);

	/**
	 * Both values go through _generateCheckValue; the one-argument constructor passes a bonus of
	 * 0.
	 */
	public Attribute(int type, int valueAdd) {
		mAttributeType._generateCheckValue(type);
		mValueAdd._generateCheckValue(valueAdd);
	}

	public Attribute(int type) {
		this(type, 0);
	}

	/**
	 * Builds new YoInt holders from the other attribute's read-back values, so the two objects
	 * share no holder.
	 */
	public Attribute(Attribute attribute) {
		this(attribute.mAttributeType._getOriginalValue(), attribute.mValueAdd._getOriginalValue());
	}

	public final int getType() {
		return mAttributeType._getOriginalValue();
	}

	public final int getValueAdd() {
		return mValueAdd._getOriginalValue();
	}

	public final void setValueAdd(int typeValue) {
		mValueAdd._generateCheckValue(typeValue);
	}

	public final void modifyValueAdd(int typeValue) {
		mValueAdd.add(typeValue);
	}

	public final JSONObject getJSON() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", mAttributeType._getOriginalValue());
			// The add key is written only for a positive bonus, so a reader must treat a missing
			// add as no bonus; on a JSONException the method returns null.
			if (mValueAdd._getOriginalValue() > 0) {
				jsonObject.put("add", mValueAdd._getOriginalValue());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
}

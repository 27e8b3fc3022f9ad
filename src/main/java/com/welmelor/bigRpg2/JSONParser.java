/*
 * Turns JSON text into game objects: equipment, a player summary and a full player with equipment.
 * Each entry point first replaces every semicolon with a colon, so text stored with semicolons for
 * colons parses normally. Missing numeric keys read as 0 through optInt. A missing array raises
 * JSONException, which is printed and leaves the result null or partly filled.
 * createEquipmentFromObj is shared by parseEquipment and parseFullPlayer to build each Equipment
 * through ItemCreator.
 */
package com.welmelor.bigRpg2;

import com.welmelor.bigRpg2.attribute.Attribute;
import com.welmelor.bigRpg2.character.player.PlayerData;
import com.welmelor.bigRpg2.item.Equipment;
import com.welmelor.bigRpg2.item.ItemCreator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONParser {
	static JSONParser instance;
	public static JSONParser getInstance(){
		if (instance == null)
			instance = new JSONParser();
		
		return instance;
	}
	private JSONParser(){}
	
    public static Equipment parseEquipment(String json){
    	// Every semicolon becomes a colon, including one inside a string value.
    	String json2 = json.replaceAll(";", ":");
    	Equipment eq = null;
    	try {
			JSONObject tmp = new JSONObject(json2);
			eq = createEquipmentFromObj(tmp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	
    	// Null when the text is not a JSON object or lacks the "exAt" array.
    	return eq;
    }
    
    public static PlayerData parsePlayer(String json){
    	// Empty input gives a default PlayerData instead of null.
    	if (json.equals("")){
    		return new PlayerData();
    	}
    	String json2 = json.replaceAll(";", ":");
    	PlayerData player = null;
    	
        try {
        	JSONObject jsonObj = new JSONObject(json2);
            
            int lv = jsonObj.optInt("lv");
            int job = jsonObj.optInt("job");
            int rebirth = jsonObj.optInt("reb");
            int color = jsonObj.optInt("col");
            int eye = jsonObj.optInt("eye");
            // This is read before the player is created, so a missing "att" array returns null
            // rather than a partial player.
            JSONArray attributeArray = jsonObj.getJSONArray("att");
            
            player = new PlayerData(color, eye);
			player.setLevel(lv);
			player.setJob(job);
			player.setRebirthCount(rebirth);
			
			for (int i = 0; i < attributeArray.length(); i++){
				JSONObject attJSON = attributeArray.optJSONObject(i);
				
				if (attJSON != null){
					int attribute = attJSON.optInt("type");
					int var = attJSON.optInt("var");
					
					// Elements that are not JSON objects are skipped; a missing "type" or "var"
					// passes 0.
					player.setAttribute(attribute, var);
				}
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
    	return player;
    }
    
    public static PlayerData parseFullPlayer(String json){
    	if (json.equals("")){
    		return new PlayerData();
    	}
    	String json2 = json.replaceAll(";", ":");
    	PlayerData player = null;
    	
        try {
        	JSONObject jsonObj = new JSONObject(json2);
            
            String name = jsonObj.optString("name");
            int lv = jsonObj.optInt("lv");
            int job = jsonObj.optInt("job");
            int rebirth = jsonObj.optInt("reb");
            int color = jsonObj.optInt("col");
            int eye = jsonObj.optInt("eye");
            
            player = new PlayerData(color, eye);
            // Marks the result as type 2, which parsePlayer never sets.
            player.setPlayerType(2);
            player.mName = name;
			player.setLevel(lv);
			player.setJob(job);
			player.setRebirthCount(rebirth);
			
			
			// This is read after the player exists, so a missing "eq" array returns the player
			// with name, level, job and rebirth set but no equipment or attributes.
			JSONArray equipArray = jsonObj.getJSONArray("eq");
			
			for (int i = 0; i < equipArray.length(); i++){
				JSONObject eqJSON = equipArray.optJSONObject(i);
				
				if (eqJSON != null){
					// Each equipment object is built the same way as in parseEquipment.
					Equipment eq = createEquipmentFromObj(eqJSON);
					
					player.equip(eq);
				}
			}
			
			// A missing "att" here returns the player with the equipment already applied but no
			// attributes.
			JSONArray attributeArray = jsonObj.getJSONArray("att");
			
			for (int i = 0; i < attributeArray.length(); i++){
				JSONObject attJSON = attributeArray.optJSONObject(i);
				
				if (attJSON != null){
					int attribute = attJSON.optInt("type");
					int var = attJSON.optInt("var");
					
					player.setAttribute(attribute, var);
				}
			}
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
    	return player;
    }
    
    private static Equipment createEquipmentFromObj(JSONObject jsonObj){
    	Equipment eq = null;
    	
    	try {
    		int equipInfo = jsonObj.optInt("id");
    		int enhanceLv = jsonObj.optInt("elv");
    		int rareLv = jsonObj.optInt("rlv");
    		int hole = jsonObj.optInt("hole");
    		int var = jsonObj.optInt("var");
    		
			JSONArray jsonArray = jsonObj.getJSONArray("exAt");
			// One slot per array element; a slot stays null when its element is not an object,
			// e.g. [{...}, 5] leaves att[1] null.
			Attribute[] att = new Attribute[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++){
				JSONObject attJSON = jsonArray.optJSONObject(i);
				
				if (attJSON != null){
					int attribute = attJSON.optInt("type");
					int add = attJSON.optInt("add");
					
					att[i] = new Attribute(attribute, add);
				}
			}
			
			ItemCreator.EquipParam param = new ItemCreator.EquipParam(equipInfo, var, att);
			// The hole count goes into the parameter's mHole before creation, while the
			// enhancement level is applied afterwards on the created equipment.
			param.mHole._generateCheckValue(hole);
			eq = ItemCreator.getInstance().createEquipment(param);
			
			eq.mEnhancedLv._generateCheckValue(enhanceLv);
			eq.setRareLevel(rareLv);
			
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	
    	return eq;
    }
}

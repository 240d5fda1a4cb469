/*
 * Describes one piece of article body, either text or an image per the two type constants, with a
 * width and height. Both the two-argument constructor and parseJson default the size to 660 by
 * 400.
 */
package net.valvato.emuch.model.submodel;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentItem {
	public static final String ENTITY_TYPE_TEXT = "text";
	public static final String ENTITY_TYPE_IMAGE = "img";
	private String mType;
	private String mValue;
	private int mWidth;
	private int mHeight;
	
	public ContentItem(String type, String value) {
		mType = type;
		mValue = value;
		mWidth = 660;
		mHeight = 400;
	}
	
	public ContentItem(){
		
	}
	
	public static ContentItem parseJson(String data) throws JSONException{
		ContentItem object = null;
		if(data != null){
			JSONObject obj = new JSONObject(data);
			object = parseJson(obj);
		}
		return object;
	}
	
	public static ContentItem parseJson(JSONObject data){
		ContentItem object = null;
		if(data != null){
			object = new ContentItem();
			// A missing "type" is treated as text.
			object.mType = data.optString("type", ENTITY_TYPE_TEXT);
			object.mValue = data.optString("value", "");
			object.mWidth = data.optInt("w", 660);
			// A zero width or height is replaced as well, so {"w":0,"h":250} gives 660 by 250;
			// negative values pass through unchanged.
			object.mWidth = (object.mWidth == 0) ? 660 : object.mWidth;
			object.mHeight= data.optInt("h", 400);
			object.mHeight= (object.mHeight== 0) ? 400 : object.mHeight;
		}
		return object;
	}
	public String getType() {
		return mType;
	}
	public String getValue() {
		return mValue;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}

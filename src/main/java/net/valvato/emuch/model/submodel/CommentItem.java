/*
 * Models one comment: parseJson fills the id, content, user, timestamp, dig count and digged flag
 * from JSON. The setters and addDig then let a caller build or update a comment locally.
 */
package net.valvato.emuch.model.submodel;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentItem {
	/**
	 * Sample comment JSON in the same key layout parseJson reads; because it is static,
	 * setDEMO_DATA replaces it for every instance.
	 */
	public static String DEMO_DATA = "{\"commentId\":100,\"commentContent\":\"起火地点为凤凰古城虹桥附近的观景亭和附近一栋商用房。\",\"commentUser\":\"北京网友A\",\"commentTimestamp\":1366350000,\"commentDigs\":0}";
	
	private int mCommentId;
	private String mCommentContent;
	private String mCommentUser;
	private long mCommentTimestamp;
	private int mCommentDigs;
	/**
	 * parseJson never sets this, so it stays false for parsed comments until setMine is called.
	 */
	private boolean isMine = false;
	private boolean isDigged;
	
	/**
	 * Malformed text throws JSONException; null text returns null.
	 */
	public static CommentItem parseJson(String data) throws JSONException{
		CommentItem object = null;
		if(data != null){
			JSONObject obj = new JSONObject(data);
			object = parseJson(obj);
		}
		return object;
	}
	
	public static CommentItem parseJson(JSONObject data){
		CommentItem object = null;
		if(data != null){
			object = new CommentItem();
			
			object.mCommentId = data.optInt("commentId", 0);
			object.mCommentContent = data.optString("commentContent", "");
			object.mCommentUser = data.optString("commentUser", "");
			object.mCommentTimestamp = data.optLong("commentTimestamp", 0);
			object.mCommentDigs= data.optInt("commentDigs", 0);
			// True only when "digged" equals 1; any other value or a missing key gives false.
			object.isDigged = (data.optInt("digged", 0) != 1) ? false : true;
		}
		return object;
	}
	public int getCommentId() {
		return mCommentId;
	}
	public String getCommentContent() {
		return mCommentContent;
	}
	public String getCommentUser() {
		return mCommentUser;
	}
	public long getCommentTimestamp() {
		return mCommentTimestamp;
	}
	public int getCommentDigs() {
		return mCommentDigs;
	}
	/**
	 * Raises the local count by one without touching isDigged, which is set separately through
	 * setDigged.
	 */
	public void addDig() {
		this.mCommentDigs++;
	}
	public boolean isDigged() {
		return isDigged;
	}
	public static void setDEMO_DATA(String dEMO_DATA) {
		DEMO_DATA = dEMO_DATA;
	}
	public void setCommentId(int mCommentId) {
		this.mCommentId = mCommentId;
	}
	public void setCommentContent(String mCommentContent) {
		this.mCommentContent = mCommentContent;
	}
	public void setCommentUser(String mCommentUser) {
		this.mCommentUser = mCommentUser;
	}
	public void setCommentTimestamp(long mCommentTimestamp) {
		this.mCommentTimestamp = mCommentTimestamp;
	}
	public void setCommentDigs(int mCommentDigs) {
		this.mCommentDigs = mCommentDigs;
	}
	public void setDigged(boolean isDigged) {
		this.isDigged = isDigged;
	}
	public void setMine(boolean isMine) {
		this.isMine = isMine;
	}
	public boolean getMine() {
		return isMine;
	}
	
}

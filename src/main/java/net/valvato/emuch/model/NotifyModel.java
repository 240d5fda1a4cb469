/*
 * Parses a notification reply. When BaseModel finds code 0, parseJson copies the article id,
 * subject, summary and notification id from res, using "" or 0 for absent keys.
 */
package net.valvato.emuch.model;

import org.json.JSONException;

/**
 * 消息通知数据模型
 * 
 */
public class NotifyModel extends BaseModel {

	// 文章信息内容
	private String mAId;// 文章id
	private String mSubject;// 文章标题
	private String mSummary;// 摘要
	/**
	 * Filled from the res key "noId".
	 */
	private int mNotifyId;// 消息ID
	
	public NotifyModel(String json) {
		super(json);
	}

	public static NotifyModel parseJson(String json) throws JSONException {
		NotifyModel notify = null;
		if (json != null) {
			notify = new NotifyModel(json);

			// On a failed code, every string stays null and the id stays 0.
			if (notify.mCode == 0) {
				notify.mAId = notify.mRes.optString("aId","");
				notify.mSubject = notify.mRes.optString("subject","");
				notify.mSummary = notify.mRes.optString("summary","");
				notify.mNotifyId = notify.mRes.optInt("noId",0);
			}
		}
		return notify;
	}

	public String getAId() {
		return mAId;
	}

	public String getSubject() {
		return mSubject;
	}

	public String getSummary() {
		return mSummary;
	}

	public int getNotifyId() {
		return mNotifyId;
	}
	
	

}

/*
 * Parses a reply about one site's subscription state. When the code is 0, parseJson copies the
 * site id and name and reads followed twice: once as the raw integer and once as a boolean.
 */
package net.valvato.emuch.model;

import org.json.JSONException;

/**
 * 订阅。
 * 
 */
public class SubscriptionModel extends BaseModel {

    // 频道信息内容
    private int mSiteId;// 站点Id,保留

    private int mFollowed;// 站点订阅状态,保留
    
    private String mSiteName;// 站点名称,保留
    
    private boolean isFollowed;// 是否订阅

    public SubscriptionModel(String json) {
        super(json);
    }

    public static SubscriptionModel parseJson(String json) throws JSONException {
        SubscriptionModel sub = null;
        if (json != null) {
            sub = new SubscriptionModel(json);
            
            if (sub.mCode == 0) {
                sub.mSiteId = sub.mRes.optInt("sId", 0);
                sub.mSiteName = sub.mRes.optString("sName","");
                // Both fields come from the same key. followed 1 gives mFollowed 1 and isFollowed
                // true, while followed 2 gives 2 and false.
                sub.mFollowed = sub.mRes.optInt("followed", 0);
                sub.isFollowed = sub.mRes.optInt("followed", 0) == 1;

            }
        }
        // A failed code returns the object with id 0, a null name and isFollowed false.
        return sub;
    }
    
    public int getSiteId(){
        return mSiteId;
    }
    
    public int getFollowed(){
        return mFollowed;
    }
    
    public String getSiteName(){
        return mSiteName;
    }
    
    public boolean isFollowed(){
        return isFollowed;
    }

}

/*
 * Parses the user's own subscribed sites. When the code is 0, parseJson builds a SiteItem for each
 * element of the sites array and marks each one followed, whatever the element holds. Null input
 * gives null, and a failed code or a missing sites key leaves getSites null.
 */
package net.valvato.emuch.model;

import java.util.ArrayList;

import net.valvato.emuch.model.submodel.SiteItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户自己部分或者全部订阅。
 * 
 */
public class SubscriptionMyModel extends BaseModel {

    private ArrayList<SiteItem> mSites; // 包含所有站点的数组

    public SubscriptionMyModel(String json) {
        super(json);
    }

    public static SubscriptionMyModel parseJson(String json) throws JSONException {
        SubscriptionMyModel sites = null;
        if (json != null) {
            sites = new SubscriptionMyModel(json);

            if (sites.mCode == 0) {
                JSONArray jsonArray = sites.mRes.optJSONArray("sites");
                // An empty array gives an empty list, not null. Sites keep array order.
                if (jsonArray != null) {
                    sites.mSites = new ArrayList<SiteItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        SiteItem site = SiteItem.parseJson(jsonItem);
                        // Called after SiteItem.parseJson, so this true replaces any follow state
                        // parsing may have set; SubscriptionSearchModel does not do this.
                        site.setFollowed(true);
                        sites.mSites.add(site);
                    }
                }

            }
        }
        return sites;
    }

    public ArrayList<SiteItem> getSites() {
        return mSites;
    }

}

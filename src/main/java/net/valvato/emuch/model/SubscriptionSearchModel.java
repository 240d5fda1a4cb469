/*
 * Parses one page of site search results. The raw reply goes to DEBUG.i first, then BaseModel
 * reads the envelope and parseJson reads the page number and builds a SiteItem for each element of
 * sites when the code is 0. Unlike SubscriptionMyModel, items keep whatever follow state
 * SiteItem.parseJson gives them.
 */
package net.valvato.emuch.model;

import java.util.ArrayList;

import net.valvato.emuch.model.submodel.SiteItem;
import net.valvato.framework.tools.DEBUG;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索订阅。
 * 
 */

public class SubscriptionSearchModel extends BaseModel {

    private int mCurrent; // 为此次请求内容的页数

    private ArrayList<SiteItem> mSites; // 包含所有站点的数组

    public SubscriptionSearchModel(String json) {
        super(json);
    }

    public static SubscriptionSearchModel parseJson(String json) throws JSONException {
        // Runs before the null check, so a null reply is logged as the text "null" through string
        // concatenation.
        DEBUG.i("=====SubscriptionSearchModel====" + json);
        SubscriptionSearchModel sites = null;
        if (json != null) {
            sites = new SubscriptionSearchModel(json);

            if (sites.mCode == 0) {
                sites.mCurrent = sites.mRes.optInt("current", 0);
                JSONArray jsonArray = sites.mRes.optJSONArray("sites");
                // A missing sites key or a failed code leaves the list null, while an empty array
                // gives an empty list. Order follows the array.
                if (jsonArray != null) {
                    sites.mSites = new ArrayList<SiteItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonItem = jsonArray.getJSONObject(i);
                        SiteItem site = SiteItem.parseJson(jsonItem);
                        sites.mSites.add(site);
                    }
                }

            }
        }
        return sites;
    }

    public int getCurrent() {
        return mCurrent;
    }

    public ArrayList<SiteItem> getSites() {
        return mSites;
    }

}

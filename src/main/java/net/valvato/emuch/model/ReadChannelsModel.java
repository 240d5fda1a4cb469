/*
 * Parses the channel list reply. BaseModel reads the code and res, then parseJson takes a version
 * number and builds a ChannelItem for each element of the channels array when the code is 0.
 */
package net.valvato.emuch.model;

import java.util.ArrayList;

import net.valvato.emuch.model.submodel.ChannelItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取频道。
 */
public class ReadChannelsModel extends BaseModel {

    private ArrayList<ChannelItem> mChannels; // 包含所有频道的数组

    private int mVersion; // 频道版本

    public ReadChannelsModel(String json) {
        super(json);
    }

    /**
     * The channel version is read from "version", 0 when absent.
     */
    public static ReadChannelsModel parseJson(String json) throws JSONException {
        ReadChannelsModel readChannels = null;
        if (json != null) {
            readChannels = new ReadChannelsModel(json);
            // A failed code leaves version 0 and the list null, the same as a successful reply
            // without those keys, so check getCode to tell the two apart.
            if (readChannels.mCode == 0) {
                readChannels.mVersion = readChannels.mRes.optInt("version", 0);
                // 获取channels体
                JSONArray jsonArray = readChannels.mRes.optJSONArray("channels");
                // A missing channels key leaves mChannels null, while an empty array gives an
                // empty list. Order follows the array.
                if (jsonArray != null) {
                    readChannels.mChannels = new ArrayList<ChannelItem>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        ChannelItem channelItem = ChannelItem.parseJson(obj);
                        readChannels.mChannels.add(channelItem);
                    }
                }
            }

        }
        return readChannels;
    }

    public int getVersion() {
        return mVersion;
    }

    public ArrayList<ChannelItem> getChannels() {
        return mChannels;
    }

}

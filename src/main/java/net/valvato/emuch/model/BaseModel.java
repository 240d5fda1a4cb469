/*
 * Holds the envelope that each response model shown here shares. parse splits the JSON into a
 * code, a message, a res object and optional sys flags. Subclasses read their data from mRes after
 * super(json) returns.
 */
package net.valvato.emuch.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据模型基类
 * 
 */
public class BaseModel {

    /**
     * Stays -1 when no parse happened or the string was not valid JSON. A valid object without a
     * code key gives 1, so only an explicit code 0 lets subclasses read res.
     */
    protected int mCode = -1;// 返回码
    protected int mChannel = 0;// sys 中的 channel 标志
    protected int mSplash = 0;// sys 中的 splash 标志
    private String mMsg;// 返回消息
    protected JSONObject mRes = null;// 消息体，包含了具体的数据
    protected String mJson; // 原始JSON串
    private String mAuthKey;

    /**
     * Skips parsing, leaving mCode at -1 and mRes null.
     */
    public BaseModel() {
    }

    /**
     * Keeps the raw string before parsing, so getJson returns it even when parsing fails.
     */
    public BaseModel(String json) {
        mJson = json;
        parse(json);
    }

    /**
     * 抽取 json 中 res 部分存放到 mRes 中
     * */
    protected void parse(String json) {
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                mCode = obj.optInt("code", 1);
                // Null when res is missing or is not a JSON object.
                mRes = obj.optJSONObject("res");
                JSONObject sysObj = obj.optJSONObject("sys");
                if (sysObj != null) {
                    mChannel = sysObj.optInt("channel", 0);
                    mSplash = sysObj.optInt("splash", 0);
                    mAuthKey = sysObj.optString("authkey", "");

                }
                mMsg = obj.optString("msg", "");

            } catch (JSONException e) {
                // Malformed JSON is only printed; every field keeps its default and no exception
                // reaches the caller.
                e.printStackTrace();
            }
        }
    }

    public String getJson() {
        return mJson;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public int getChannel() {
        return mChannel;
    }

    public int getSplash() {
        return mSplash;
    }

    public String getAuthKey() {
        return mAuthKey;
    }

}

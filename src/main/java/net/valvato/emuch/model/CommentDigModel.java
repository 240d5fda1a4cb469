/*
 * Parses the reply to digging a comment. After BaseModel reads the envelope, parseJson logs the
 * raw reply and copies the ids and the dig count from res when the code is 0.
 */
package net.valvato.emuch.model;

import android.util.Log;

import org.json.JSONException;

/**
 * 
 * 给评论顶。
 * 
 */
public class CommentDigModel extends BaseModel {

    private int mCId;// 评论频道Id
    private int mSId;// 站点id
    private int mAId; // 文章id
    private int mCommentDigs;// 评论的顶楼数

    public CommentDigModel(String json) {
        super(json);
    }

    public static CommentDigModel parseJson(String json) throws JSONException {
        CommentDigModel commentDigAdd = null;
        if (json != null) {
            commentDigAdd = new CommentDigModel(json);
            // Logs every non-null reply, failed ones included, before the code is checked.
            Log.i("测试顶的返回", json);
            if (commentDigAdd.mCode == 0) {
                commentDigAdd.mCId = commentDigAdd.mRes.optInt("cId", 0);// 默认为0
                commentDigAdd.mSId = commentDigAdd.mRes.optInt("sId", 0);
                commentDigAdd.mAId = commentDigAdd.mRes.optInt("aId", 0);
                // The count defaults to 0 when absent, so a value of 0 cannot tell a missing count
                // from a real zero.
                commentDigAdd.mCommentDigs = commentDigAdd.mRes.optInt("commentDigs", 0);
            }
        }

        return commentDigAdd;

    }

    public int getSId() {
        return mSId;
    }

    public int getAId() {
        return mAId;
    }

    public int getCId() {
        return mCId;
    }

    public int getCommentDigs() {
        return mCommentDigs;
    }

}

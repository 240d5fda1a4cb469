/*
 * Parses the reply to adding a comment. BaseModel reads the envelope, and parseJson copies the ids
 * and the content from res only when the code is 0. Null input gives null; a failed code leaves
 * the ids at 0 and the content null.
 */
package net.valvato.emuch.model;

import org.json.JSONException;

/***
 * 添加评论
 * 
 */
public class CommentAddModel extends BaseModel {

    private int mCId;// 评论频道
    private int mSId; // 评论所属站点id
    private int mAId;// 评论所属文章id
    private int mCommentId;// 刚刚添加的评论id
    private String mContent;// 评论内容

    public CommentAddModel(String json) {
        super(json);
    }

    public static CommentAddModel parseJson(String json) throws JSONException {
        CommentAddModel commentAdd = null;
        if (json != null) {
            commentAdd = new CommentAddModel(json);
            if (commentAdd.mCode == 0) {
                // Missing keys give 0 or an empty string, so a commentId of 0 means res carried no
                // id.
                commentAdd.mCId = commentAdd.mRes.optInt("cId", 0);// 默认为0
                commentAdd.mSId = commentAdd.mRes.optInt("sId", 0);
                commentAdd.mAId = commentAdd.mRes.optInt("aId", 0);
                commentAdd.mCommentId = commentAdd.mRes.optInt("commentId", 0);
                commentAdd.mContent = commentAdd.mRes.optString("content", "");
            }
        }

        return commentAdd;

    }

    public int getCId() {
        return mCId;
    }

    public int getSId() {
        return mSId;
    }

    public int getAId() {
        return mAId;
    }

    public int getCommentId() {
        return mCommentId;
    }

    public String getContent() {
        return mContent;
    }

}

/*
 * One comment row showing author, relative time, text and dig count, with a dig button and a reply
 * button. setCommentItem must come before any tap, since the click handler reads the stored item
 * and isMine. A dig sends an asynchronous request with mAId and the comment id. While it is in
 * flight, the dig button has no listener, and onDigListener restores it on success and on failure.
 * Reply opens AddCommentFragment as a dialog through the activity's support fragment manager.
 */
package net.valvato.emuch.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import net.valvato.emuch.R;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.fragment.AddCommentFragment;
import net.valvato.emuch.listener.OnCommentCallbackListener;
import net.valvato.emuch.model.CommentDigModel;
import net.valvato.emuch.model.submodel.CommentItem;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.tools.DEBUG;
import net.valvato.framework.tools.Tools;
import net.valvato.framework.ui.activity.BaseActivity;
import net.valvato.framework.ui.widget.CustomToast;

public class CommentItemView extends FrameLayout {
    /**
     * Held as a BaseActivity rather than a plain Context because replying needs
     * getSupportFragmentManager; toasts use it too.
     */
    private BaseActivity mActivity;
    private TextView mCommentUser, mCommentTimestamp, mCommentContent;
    private TextView mCommentDigsNum;
    private CommentItem mCommentItem;
    private ImageButton mReplyBtn;
    private OnCommentCallbackListener mOnCommentCallbackListener;
    private boolean isMine;
    private ImageView mDigIcon;
    private int mAId;
    private View mCommentDigsBtn;

    /**
     * Built only in code, so onFinishInflate is called by hand to inflate comment_item and wire
     * both buttons to mOnClick.
     */
    public CommentItemView(BaseActivity context, int aId) {
        super(context, null);
        mActivity = context;
        this.mAId = aId;
        onFinishInflate();
    }

    /**
     * The listener is handed to each reply dialog opened afterwards; if it was never set, the
     * dialog gets null.
     */
    public void setPublishBackListener(OnCommentCallbackListener onCommentCallbackListener) {
        mOnCommentCallbackListener = onCommentCallbackListener;
    }

    @Override
    protected void onFinishInflate() {
        addView(LayoutInflater.from(mActivity).inflate(R.layout.comment_item, null));
        mCommentUser = (TextView) findViewById(R.id.username);
        mCommentTimestamp = (TextView) findViewById(R.id.time);

        mCommentContent = (TextView) findViewById(R.id.comment_content);
        mReplyBtn = (ImageButton) findViewById(R.id.reply_btn);
        mCommentDigsNum = (TextView) findViewById(R.id.digs_num);
        mDigIcon = (ImageView) findViewById(R.id.digs_icon);
        mReplyBtn.setOnClickListener(mOnClick);
        mCommentDigsBtn = findViewById(R.id.digs_btn);
        mCommentDigsBtn.setOnClickListener(mOnClick);
    }

    private OnClickListener mOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // Own comments and already dug ones get a toast instead of a request; only the
                // remaining case calls dig().
                case R.id.digs_btn:
                    if (!isMine) {
                        if (mCommentItem.isDigged()) {
                            CustomToast.getInstance(mActivity).showToast("您已顶过该评论");
                        } else {
                            dig();
                        }
                    } else {
                        CustomToast.getInstance(mActivity).showToast("马上就顶自己不好吧");
                    }
                    break;
                case R.id.reply_btn:
                    if (!isMine) {
                        AddCommentFragment wcf = AddCommentFragment.newInstance(mAId,
                                mCommentItem.getCommentId(), mCommentItem.getCommentUser());
                        wcf.setOnCommentCallbackListener(mOnCommentCallbackListener);
                        wcf.show(mActivity.getSupportFragmentManager(), AddCommentFragment.class.getName());
                    } else {
                        CustomToast.getInstance(mActivity).showToast("马上就回复自己不好吧");
                    }
                    break;

            }
        }

    };

    public void setCommentItem(CommentItem commentItem) {
        mCommentItem = commentItem;
        mCommentUser.setText(mCommentItem.getCommentUser());
        mCommentTimestamp.setText(Tools.calculateLastTime(mCommentItem.getCommentTimestamp()));
        mCommentContent.setText(mCommentItem.getCommentContent());
        isMine = commentItem.getMine();
        refreshDig(mCommentItem.getCommentDigs());

    }

    /**
     * mOnClick checks only the item's flag, which stays false until success, so removing the
     * listener here keeps repeated taps from sending duplicate requests before the answer arrives.
     */
    private void dig() {
        // disabled until the request finishes
        mCommentDigsBtn.setOnClickListener(null);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("aId", mAId);
        map.put("cId", mCommentItem.getCommentId());
        ApiFactory.getInstance().getCommentDigApi(false, false)
                .asyncRequest(map, onDigListener);
    }

    private AsyncListener<CommentDigModel> onDigListener = new AsyncListener<CommentDigModel>() {

        @Override
        public void onSucceed(CommentDigModel result, boolean isCache) {
            CustomToast.getInstance(mActivity).showToast("顶 +1");
            mDigIcon.setImageResource(R.drawable.icon_digs_blue);
            mCommentItem.setDigged(true);
            // The count is updated locally through addDig rather than read from the response, then
            // redrawn.
            mCommentItem.addDig();
            refreshDig(mCommentItem.getCommentDigs());
            mCommentDigsBtn.setOnClickListener(mOnClick);
        }

        @Override
        public void onFailed(String error) {
            // An error string ending in 5 is shown as already dug; any other error, or null, gets
            // the generic retry message. Either way the item is not marked dug, so a later tap
            // sends a new request.
            if (error != null && error.endsWith("5")) {
                CustomToast.getInstance(mActivity).showToast("您已顶过该评论");
            } else {
                CustomToast.getInstance(mActivity).showToast("顶失败了，请您稍后再试");
            }
            DEBUG.i("顶失败:" + error);
            mCommentDigsBtn.setOnClickListener(mOnClick);
        }

    };

    /**
     * Counts below 1 clear the text but leave visibility as it was; 1 to 99 show the number; 100
     * and up show 99+, so 150 reads 99+.
     */
    private void refreshDig(int digs) {
        if (digs < 1) {
            mCommentDigsNum.setText(null);
        } else if (digs < 100) {
            mCommentDigsNum.setVisibility(View.VISIBLE);
            mCommentDigsNum.setText("" + digs);
        } else {
            mCommentDigsNum.setVisibility(View.VISIBLE);
            mCommentDigsNum.setText("99+");
        }

        // The icon follows the item's flag, so a reused row shows blue or gray for the new comment
        // rather than keeping the previous one's.
        if (mCommentItem.isDigged()) {
            mDigIcon.setImageResource(R.drawable.icon_digs_blue);
        } else {
            mDigIcon.setImageResource(R.drawable.icon_digs_gray);
        }

    }

}

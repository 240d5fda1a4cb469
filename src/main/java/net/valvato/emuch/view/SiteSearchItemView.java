/*
 * Shows one site row in search results whose button can only subscribe, never unsubscribe.
 * setSiteItem binds a SiteItem and picks the button image. A tap on an unfollowed site shows the
 * spinner and sends an add request with the bound site id. A reply with followed set marks the
 * bound item followed, raises its count, shows the subscribed image and removes the click handler,
 * so the row takes no more taps. Any other reply returns the row to the unsubscribed image.
 * setSiteItem must run before any tap.
 */
package net.valvato.emuch.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import net.valvato.emuch.Config;
import net.valvato.emuch.R;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.model.SubscriptionModel;
import net.valvato.emuch.model.submodel.SiteItem;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.ui.widget.CustomToast;

/**
 * 搜索界面的Item
 */
public class SiteSearchItemView extends FrameLayout {

    private TextView mSiteName;
    private TextView mSubscribedCount;
    private ProgressBar mSubscribeProgress;
    private ImageView mSubscribeBtn;

    /**
     * Sent as sId by the add request; copied from the item at bind time.
     */
    private int mSiteId;

    private SiteItem mSiteModel;
    private Context mContext;

    private final int PROCESSING = 0;
    private final int SUBSCRIBED = 1;
    private final int UNSUBSCRIBED = 2;

    public SiteSearchItemView(Context context) {
        this(context, null);
        // Called by hand because a view built in code skips XML inflation, which is what normally
        // calls onFinishInflate.
        onFinishInflate();
    }

    public SiteSearchItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SiteSearchItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        addView(LayoutInflater.from(mContext).inflate(R.layout.subscribe_index_site_item, null));

        mSiteName = (TextView) findViewById(R.id.site_name);
        mSubscribedCount = (TextView) findViewById(R.id.subscribed_count);
        mSubscribeProgress = (ProgressBar) findViewById(R.id.subscribe_progress);
        mSubscribeBtn = (ImageView) findViewById(R.id.subscribe_btn);
        mSubscribeBtn.setOnClickListener(onSubscribeBtnClick);
    }

    private void doSubscribe() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sId", mSiteId);
        ApiFactory.getInstance().getSubscriptionAddApi(false, false).asyncRequest(params, onSubscribeListener);
    }

    private OnClickListener onSubscribeBtnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps on an already followed site do nothing, so this view never sends a delete
            // request.
            if (!mSiteModel.isFollowed()) {
                SiteSearchItemView.this.updateSubscribeStatus(PROCESSING);
                doSubscribe();
            }
        }
    };

    private AsyncListener<SubscriptionModel> onSubscribeListener = new AsyncListener<SubscriptionModel>() {

        @Override
        public void onSucceed(SubscriptionModel result, boolean isCache) {
            // Set on every successful reply, even when the reply reports that the user is not
            // logged in.
            Config.SUBSCRIPTION_CHANGED = true;
            // A reply whose followed flag is false puts the row back in the unsubscribed state, so
            // it can be tapped again.
            if (result.isFollowed()) {
                // The reply acts on whichever item is bound when it arrives, since no tapped item
                // is remembered.
                mSiteModel.setFollowed(true);
                mSiteModel.addFollow();
                CustomToast.getInstance((Activity) mContext).showToast("订阅成功");
                updateSubscribeStatus(SUBSCRIBED);
                // With the handler removed, the subscribed image cannot start another request from
                // this row.
                mSubscribeBtn.setOnClickListener(null);
            } else {
                // A negative followed value only adds a login hint; in both of these cases the
                // item's followed flag and count stay unchanged.
                if (result.getFollowed() < 0) {
                    CustomToast.getInstance((Activity) mContext).showToast("请先登录再订阅");
                }
                updateSubscribeStatus(UNSUBSCRIBED);
            }
        }

        @Override
        public void onFailed(String result) {
            if (mContext instanceof Activity) {
                CustomToast.getInstance((Activity) mContext).showToast("操作失败");
                // The image is left from before the tap, which was the subscribe image, since only
                // unfollowed sites send a request.
                mSubscribeProgress.setVisibility(View.GONE);
                mSubscribeBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    private void updateSubscribeStatus(int subscribeStatus) {
        if (subscribeStatus == PROCESSING) {
            mSubscribeProgress.setVisibility(View.VISIBLE);
            mSubscribeBtn.setVisibility(View.GONE);
        } else if (subscribeStatus == SUBSCRIBED) {
            mSubscribeProgress.setVisibility(View.GONE);
            mSubscribeBtn.setVisibility(View.VISIBLE);
            // The subscribed state shows subscribed_btn here, not unsubscribe_btn as in
            // SiteItemView, matching a row that cannot unsubscribe.
            mSubscribeBtn.setImageResource(R.drawable.subscribed_btn);
        } else if (subscribeStatus == UNSUBSCRIBED) {
            mSubscribeProgress.setVisibility(View.GONE);
            mSubscribeBtn.setVisibility(View.VISIBLE);
            mSubscribeBtn.setImageResource(R.drawable.subscribe_btn);
        }
        invalidate();
    }

    public SiteItem getSubscriptionModel() {
        return mSiteModel;
    }

    public void setSiteItem(SiteItem siteItem) {
        mSiteModel = siteItem;
        mSiteName.setText(siteItem.getSName());
        mSubscribedCount.setText(siteItem.getFollows() + " 个主题");
        mSiteId = siteItem.getSId();
        if (siteItem.isFollowed()) {
            updateSubscribeStatus(SUBSCRIBED);
        } else {
            updateSubscribeStatus(UNSUBSCRIBED);
        }
    }

    /**
     * Colors the inflated layout's site_item_rl view, not this FrameLayout, so the color replaces
     * the background of that inner view.
     */
    public void setBackGroundColor(int color) {
        findViewById(R.id.site_item_rl).setBackgroundColor(color);
    }

}

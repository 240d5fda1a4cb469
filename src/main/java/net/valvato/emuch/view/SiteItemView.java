/*
 * Shows one site row with its name, a topic count and a button that toggles the user's
 * subscription to that site. setSiteItem binds a SiteItem and picks the button image. A tap hides
 * the button behind a spinner, remembers the tapped SiteItem and sends an add or delete request
 * keyed by the bound site id. The shared reply listener updates the remembered item's followed
 * flag and count and shows a toast. It restores the button only if the row still shows that item.
 * setSiteItem must run before any tap, since the click handler reads the bound item.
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

public class SiteItemView extends FrameLayout {

    private TextView mSiteName;
    private TextView mSubscribedCount;
    private ProgressBar mSubscribeProgress;
    private ImageView mSubscribeBtn;

    /**
     * Copied from the bound item in setSiteItem and sent as sId by both the add and the delete
     * request.
     */
    private int mSiteId;

    private SiteItem mSiteModel;
    private SiteItem mRequestedSite; // the site whose request is in flight
    private Context mContext;

    /**
     * The three states updateSubscribeStatus understands; any other value changes no view.
     */
    private final int PROCESSING = 0;
    private final int SUBSCRIBED = 1;
    private final int UNSUBSCRIBED = 2;

    public SiteItemView(Context context) {
        this(context, null);
        // A view built in code goes through no XML inflation, so the framework never calls
        // onFinishInflate; it is called here after the chained constructors have set mContext,
        // which it needs.
        onFinishInflate();
    }

    public SiteItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SiteItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        // Inflating with a null parent drops the layout root's own layout parameters, so the child
        // gets this FrameLayout's default ones.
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

    private void undoSubscribe() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sId", mSiteId);
        ApiFactory.getInstance().getSubscriptionDelApi(false, false).asyncRequest(params, onSubscribeListener);
    }

    private OnClickListener onSubscribeBtnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hiding the button first means the row cannot send a second request until a reply, a
            // failure or a rebind shows it again.
            SiteItemView.this.updateSubscribeStatus(PROCESSING);
            // Example: a tap on site A, then the list rebinds this row to site B; the reply still
            // updates A, and the row keeps showing B.
            mRequestedSite = mSiteModel;
            // The current followed flag picks the request: a followed site sends delete, otherwise
            // add.
            if (mSiteModel.isFollowed()) {
                undoSubscribe();
            } else {
                doSubscribe();
            }
        }
    };

    private AsyncListener<SubscriptionModel> onSubscribeListener = new AsyncListener<SubscriptionModel>() {

        @Override
        public void onSucceed(SubscriptionModel result, boolean isCache) {
            // Set on every successful reply, including the not-logged-in case.
            Config.SUBSCRIPTION_CHANGED = true;
            // The reply's followed flag decides the new state of the site it was sent for, not the
            // request that was sent. The follow count is changed by one to match. The row shows the
            // new state only while it still shows that site.
            boolean shown = mRequestedSite == mSiteModel;
            if (result.isFollowed()) {
                mRequestedSite.setFollowed(true);
                // The count text on screen is not refreshed here; the new follow count appears on
                // the next setSiteItem.
                mRequestedSite.addFollow();
                CustomToast.getInstance((Activity) mContext).showToast("订阅成功");
                if (shown) updateSubscribeStatus(SUBSCRIBED);
            } else {
                mRequestedSite.setFollowed(false);
                // A negative followed value is read as "not logged in", which also lands in the
                // unsubscribed state, with the count unchanged.
                if (result.getFollowed() < 0) {
                    CustomToast.getInstance((Activity) mContext).showToast("请先登录再订阅");
                } else {
                    mRequestedSite.delFollow();
                    CustomToast.getInstance((Activity) mContext).showToast("取消订阅成功");
                }
                if (shown) updateSubscribeStatus(UNSUBSCRIBED);
            }
        }

        @Override
        public void onFailed(String result) {
            if (mContext instanceof Activity) {
                CustomToast.getInstance((Activity) mContext).showToast("操作失败");
                // PROCESSING did not change the image, so the restored button still shows the
                // state from before the tap; the item's followed flag is left as it was.
                mSubscribeProgress.setVisibility(View.GONE);
                mSubscribeBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * PROCESSING shows only the spinner; SUBSCRIBED shows the unsubscribe image and UNSUBSCRIBED the
     * subscribe image, so the icon names the action a tap will take.
     */
    private void updateSubscribeStatus(int subscribeStatus) {
        if (subscribeStatus == PROCESSING) {
            mSubscribeProgress.setVisibility(View.VISIBLE);
            mSubscribeBtn.setVisibility(View.GONE);
        } else if (subscribeStatus == SUBSCRIBED) {
            mSubscribeProgress.setVisibility(View.GONE);
            mSubscribeBtn.setVisibility(View.VISIBLE);
            mSubscribeBtn.setImageResource(R.drawable.unsubscribe_btn);
        } else if (subscribeStatus == UNSUBSCRIBED) {
            mSubscribeProgress.setVisibility(View.GONE);
            mSubscribeBtn.setVisibility(View.VISIBLE);
            mSubscribeBtn.setImageResource(R.drawable.subscribe_btn);
        }
        invalidate();
    }

    /**
     * Returns the bound item, which the reply listener changes in place when it is the tapped one.
     */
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

}

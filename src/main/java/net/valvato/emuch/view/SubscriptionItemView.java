/*
 * Shows one subscribed site in a list: its name, a badge with the item's new count, the last post
 * time and the subject. It has no click handling; setSiteItem fills every view from the SiteItem
 * and must run after inflation.
 */
package net.valvato.emuch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.valvato.emuch.R;
import net.valvato.emuch.model.submodel.SiteItem;
import net.valvato.framework.tools.Tools;

public class SubscriptionItemView extends FrameLayout {

    private SiteItem mSiteItem;
    
    private TextView mSiteName;
    private TextView mFollows;
    private TextView mPosted;
    private TextView mSubject;
    
    private Context mContext;
    
    public SubscriptionItemView(Context context) {
        this(context, null);
        // Called by hand since a view built in code skips the inflation step that would otherwise
        // call it.
        onFinishInflate();
    }

    public SubscriptionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubscriptionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        addView(LayoutInflater.from(mContext).inflate(R.layout.subscriber_item, null));
        mSiteName = (TextView) findViewById(R.id.sitename);
        mFollows = (TextView) findViewById(R.id.follows);
        mPosted = (TextView) findViewById(R.id.posted);
        mSubject = (TextView) findViewById(R.id.subject);
    }

    public SiteItem getSiteItem() {
        return mSiteItem;
    }

    public void setSiteItem(SiteItem item) {
        mSiteItem = item;
        
        mSiteName.setText(mSiteItem.getSName());
        
        int newCount = mSiteItem.getNew();
        // Visibility is set in both branches, so a reused row does not keep the previous item's
        // badge state.
        if (newCount == 0) {
            mFollows.setVisibility(View.GONE);
        } else {
            mFollows.setVisibility(View.VISIBLE);
            // Caps the badge text: 7 shows "7", 150 shows "99+"; a negative count is shown as its
            // number.
            mFollows.setText(newCount > 99 ? "99+" : newCount + "");
        }
        
        mPosted.setText(Tools.calculateLastTime(mSiteItem.getPosted()));
        mSubject.setText(mSiteItem.getSubject());
    }

}

/*
 * Backs the subscription list, binding each SiteItem into a SubscriptionItemView and reusing the
 * recycled view when it has that type. The list starts null and is set through setSiteList.
 * getCount and getItem treat null as an empty list, so getView is not reached before a list is
 * set.
 */
package net.valvato.emuch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.valvato.emuch.model.submodel.SiteItem;
import net.valvato.emuch.view.SubscriptionItemView;

public class SubscriptionAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<SiteItem> mSiteList;

	public SubscriptionAdapter(Context context) {
		this.mContext = context;
	}

	public ArrayList<SiteItem> getSiteList() {
		return mSiteList;
	}

	/**
	 * Keeps the caller's list by reference and does not notify, so call notifyDataSetChanged to
	 * show the new data.
	 */
	public void setSiteList(ArrayList<SiteItem> mSiteList) {
		this.mSiteList = mSiteList;
	}

	@Override
	public int getCount() {
		return mSiteList == null ? 0 : mSiteList.size();
	}

	@Override
	public SiteItem getItem(int position) {
		return mSiteList == null ? null : mSiteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SubscriptionItemView siteItemView = null;

		if (convertView != null && convertView instanceof SubscriptionItemView) {
			siteItemView = (SubscriptionItemView) convertView;
		} else {
			siteItemView = new SubscriptionItemView(mContext);
		}
		// This runs only for positions below getCount, so the list is non-null here.
		SiteItem siteItem = mSiteList.get(position);
		siteItemView.setSiteItem(siteItem);

		return siteItemView;
	}


}

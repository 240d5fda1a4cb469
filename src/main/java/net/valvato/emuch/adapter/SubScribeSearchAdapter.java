/*
 * Backs a list of SiteItem search results, each shown in a SiteSearchItemView. Both the
 * constructor and setSiteList either append to the current list or replace it, depending on isAdd.
 * clear and remove edit the list and redraw at once, but setSiteList does not notify. destroy
 * drops the list, after which getCount reports 0.
 */
package net.valvato.emuch.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.valvato.emuch.model.submodel.SiteItem;
import net.valvato.emuch.view.SiteSearchItemView;

public class SubScribeSearchAdapter extends BaseAdapter {
	private Activity mContext;
	private List<SiteItem> mSiteList = new ArrayList<SiteItem>();

	/**
	 * With isAdd true, the items are copied into the adapter's own new list. With it false, the
	 * caller's list is kept as is, so clear and remove later change the caller's list too.
	 */
	public SubScribeSearchAdapter(Activity context, List<SiteItem> list,Boolean isAdd) {
		mContext = context;
		if (isAdd) {
			mSiteList.addAll(list);
		} else {
			mSiteList = list;
		}
	}

	public List<SiteItem> getSiteList() {
		return mSiteList;
	}

	public void clear() {
		if (mSiteList != null) {
			mSiteList.clear();
			this.notifyDataSetChanged();
		}
	}

	public void setSiteList(List<SiteItem> mSiteList,Boolean isAdd) {
		// If destroy has set the list to null, there is nothing to append to, so the given list
		// becomes the new one even when isAdd is true.
		if (isAdd&&this.mSiteList!=null) {
			this.mSiteList.addAll(mSiteList);
		} else {
			this.mSiteList = mSiteList;
		}
	}
	
	/**
	 * The index must be inside the list, or List.remove throws IndexOutOfBoundsException before
	 * any redraw happens.
	 */
	public void remove(int i){
		mSiteList.remove(i);
		this.notifyDataSetChanged();
	}

	/**
	 * After this, getCount returns 0, clear does nothing, and setSiteList replaces the list even
	 * when isAdd is true.
	 */
	public void destroy() {
		this.mSiteList = null;
	}

	@Override
	public int getCount() {
		return mSiteList == null ? 0 : mSiteList.size();
	}

	@Override
	public SiteItem getItem(int position) {
		return mSiteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SiteSearchItemView siteItemView = null;
		// only followed items reuse the recycled view
		if (convertView != null && convertView instanceof SiteSearchItemView
				&& mSiteList.get(position).isFollowed()) {
			siteItemView = (SiteSearchItemView) convertView;
		} else {
			siteItemView = new SiteSearchItemView(mContext);
		}
		
		siteItemView.setBackGroundColor(171250);
		siteItemView.setSiteItem(mSiteList.get(position));

		return siteItemView;
	}
	
	class ViewHolder {
		TextView siteItemName = null;
		TextView siteSubCount = null;
		ImageView siteImage = null;
		ImageView mSubscribeBtn = null;
		ProgressBar mSubscribeProgress = null;
	}

}

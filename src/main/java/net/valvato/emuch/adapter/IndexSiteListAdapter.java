/*
 * Backs the index page's list of SiteItem rows, binding each one into a SiteItemView. The view is
 * reused when the recycled one is of that type. The list is null until setSiteList is called, and
 * getCount and getItem treat null as empty.
 */
package net.valvato.emuch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.valvato.emuch.model.submodel.SiteItem;
import net.valvato.emuch.view.SiteItemView;

public class IndexSiteListAdapter extends BaseAdapter {
	
	private Context mContext;
	private ArrayList<SiteItem> mSiteList;
	
	public IndexSiteListAdapter(Context context){
		mContext = context;
	}
	
	public ArrayList<SiteItem> getSiteList() {
		return mSiteList;
	}

	/**
	 * Stores the caller's list itself without notifying, so later edits to that list show up after
	 * the next notifyDataSetChanged.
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
		
		SiteItemView siteItemView = null;
		
		// Views of other types are never reused here, and a fresh SiteItemView is made instead.
		if(convertView!=null&&convertView instanceof SiteItemView){
			siteItemView = (SiteItemView)convertView;
		}else{
			siteItemView = new SiteItemView(mContext);
		}
		SiteItem siteItem = mSiteList.get(position);
		siteItemView.setSiteItem(siteItem);
		
		return siteItemView;
	}
	
}

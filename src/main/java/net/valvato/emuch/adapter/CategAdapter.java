/*
 * Backs a list of category rows, each drawn as a CategoryItemView that is filled from the item at
 * its position and told whether that position is the selected one. The selection lives only in
 * selectIndex. setSelectIndex stores it and calls notifyDataSetChanged, so the list rebinds its
 * rows and moves the highlight.
 */
package net.valvato.emuch.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.valvato.emuch.model.submodel.CategoryItem;
import net.valvato.emuch.view.CategoryItemView;

public class CategAdapter extends BaseAdapter{
	private Activity mContext;
	private ArrayList<CategoryItem> mCategList;
	/**
	 * Starts at 0, so the first row is treated as selected until setSelectIndex is called.
	 */
	private int selectIndex;
	public CategAdapter(Activity context,ArrayList<CategoryItem> categList){
		this.mContext = context;
		this.mCategList = categList;
	}
	
	@Override
	public int getCount() {
		return mCategList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryItemView categoryItemView = null;
		// A recycled view of any other type is not reused, and a new CategoryItemView is built
		// instead.
		if(convertView!=null&&convertView instanceof CategoryItemView){
			categoryItemView = (CategoryItemView)convertView;
		}else{
			categoryItemView = new CategoryItemView(mContext);
		}
		// The selected flag is worked out again on every bind, so a recycled view that was
		// highlighted loses the highlight when it is bound to another position.
		categoryItemView.setCategoryItem(mCategList.get(position), position == selectIndex);
		
		
		return categoryItemView;
	}
	
	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
		this.notifyDataSetChanged();
	}
	
	public ArrayList<CategoryItem> getCategList() {
		return mCategList;
	}

	/**
	 * Unlike setSelectIndex, this only swaps the reference, so the caller must call
	 * notifyDataSetChanged for the rows to change.
	 */
	public void setCategList(ArrayList<CategoryItem> categList) {
		this.mCategList = categList;
	}
	
}

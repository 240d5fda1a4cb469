/*
 * Backs a list of ArticleItem rows, each shown in an ArticleItemView that is reused when the list
 * passes one back. The list starts null and is supplied later through setArticleList. Until then
 * getCount reports 0, so no rows are requested.
 */
package net.valvato.emuch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.valvato.emuch.model.submodel.ArticleItem;
import net.valvato.emuch.view.ArticleItemView;

public class HotThreadsAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<ArticleItem> mArticleList;
	
	public HotThreadsAdapter(Context context){
		mContext = context;
	}
	
	public ArrayList<ArticleItem> getArticleList() {
		return mArticleList;
	}

	/**
	 * This only replaces the reference and does not notify, so call notifyDataSetChanged
	 * afterwards to redraw.
	 */
	public void setArticleList(ArrayList<ArticleItem> articleList) {
		this.mArticleList = articleList;
	}

	@Override
	public int getCount() {
		return mArticleList == null ? 0 : mArticleList.size();
	}

	@Override
	public ArticleItem getItem(int position) {
		return mArticleList == null ? null : mArticleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// There is no null guard here because getView is only asked for positions below getCount,
		// and getCount is 0 while the list is null.
		ArticleItem articleItem = mArticleList.get(position);
		ArticleItemView articleItemView = null;
		
		if(convertView!=null&&convertView instanceof ArticleItemView){
			articleItemView = (ArticleItemView)convertView;
		}else{
			articleItemView = new ArticleItemView(mContext);
		}
		articleItemView.setArticleItem(articleItem);
		
		return articleItemView;
	}

	

	
}

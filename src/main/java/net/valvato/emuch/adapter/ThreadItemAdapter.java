/*
 * Backs a list of ArticleItem rows in ArticleItemView and passes each row a flag that says whether
 * to show its date. The list is null until setArticleList is called and counts as empty until
 * then. showDates does not call notifyDataSetChanged, so rows already on screen change only when
 * they are bound again.
 */
package net.valvato.emuch.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import net.valvato.emuch.model.submodel.ArticleItem;
import net.valvato.emuch.view.ArticleItemView;

public class ThreadItemAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ArticleItem> mArticleList;
	/**
	 * One-way switch: once showDates is called, dates stay on for this adapter.
	 */
	private boolean mIsNeedShowDate = false;

	public ThreadItemAdapter(Context context) {
		mContext = context;
	}

	public ArrayList<ArticleItem> getArticleList() {
		return mArticleList;
	}

	/**
	 * Only the reference is replaced, and notifyDataSetChanged must follow for the list to redraw.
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

		ArticleItemView articleItemView = null;

		if (convertView != null && convertView instanceof ArticleItemView) {
			articleItemView = (ArticleItemView) convertView;
		} else {
			articleItemView = new ArticleItemView(mContext);
		}
		ArticleItem articleItem = mArticleList.get(position);
		// The flag is read at bind time rather than stored in the view, so a recycled view always
		// gets the adapter's current setting.
		articleItemView.setArticleItem(articleItem, mIsNeedShowDate);

		return articleItemView;
	}

	public void showDates() {
		mIsNeedShowDate = true;
	}
}

/*
 * Holds a list of share targets built at runtime through addShareItem, where each target carries a
 * name, an icon resource id and a Runnable. getView shows each ShareItem in the inner
 * ShareItemView, which inflates R.layout.share_item into itself and fills its icon and title. The
 * Runnable is only stored here and is never run by this class. getShareItem hands back the item
 * that holds it.
 */
package net.valvato.emuch.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.valvato.emuch.R;

public class ShareListAdapter extends BaseAdapter{
	
	private Activity mContext;
	private ArrayList<ShareItem> shareItemList;

	
	private int selectIndex;
	public ShareListAdapter(Activity context){
		this.mContext = context;
		shareItemList = new ArrayList<ShareItem>();
	}
	
	public ShareItem getShareItem(int position) {
		return shareItemList.get(position);
	}
	
	/**
	 * Appends without calling notifyDataSetChanged, so items added after the list is on screen
	 * appear only when it next refreshes.
	 */
	public void addShareItem(String name,int icon,Runnable action){
		ShareItem shareItem = new ShareItem();
		shareItem.icon = icon;
		shareItem.name = name;
		shareItem.action = action;
		shareItemList.add(shareItem);
	}

	@Override
	public int getCount() {
		return shareItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return shareItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShareItemView shareItemView = null;
		if(convertView!=null&&convertView instanceof ShareItemView){
			shareItemView = (ShareItemView)convertView;
		}else{
			shareItemView = new ShareItemView(mContext);
		}
		shareItemView.setShareItem(shareItemList.get(position), position == selectIndex);
		
		
		return shareItemView;
	}
	


	
	/**
	 * This is a non-static inner class, so each row view keeps a reference to the adapter that
	 * created it.
	 */
	public class ShareItemView extends FrameLayout{

		private ImageView mShareBtn;
		private TextView mShareName;
		private ShareItem mShareItem;
		private Context mContext;
		
		/**
		 * A view made in code is not inflated from XML, so onFinishInflate is called by hand to
		 * build the child layout and find its views. Without that call mShareBtn and mShareName
		 * stay null and setShareItem throws.
		 */
		public ShareItemView(Context context) {
			this(context,null);
			onFinishInflate();
		}
		
		
		public ShareItemView(Context context, AttributeSet attrs) {
			this(context, attrs,0);
		}


		public ShareItemView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			// mContext must be set here, before the one-argument constructor calls
			// onFinishInflate, because that method uses it for the LayoutInflater.
			this.mContext = context;
		}


		@Override
		protected void onFinishInflate() {
			// The layout is inflated with no parent and then added, so the layout parameters of
			// its XML root are not applied.
			View v = LayoutInflater.from(mContext).inflate(R.layout.share_item, null);
			addView(v);
			mShareBtn = (ImageView)findViewById(R.id.share_btn);
			mShareName = (TextView)findViewById(R.id.share_title);
			
		}


		public ShareItem getShareItem() {
			return mShareItem;
		}


		/**
		 * This depends on onFinishInflate having already run, because it writes into the views
		 * that method looked up.
		 */
		public void setShareItem(ShareItem mShareItem,Boolean isSelected) {
			this.mShareItem = mShareItem;
			mShareName.setText(mShareItem.name);
			mShareBtn.setImageResource(mShareItem.icon);
		}
	}
	
	/**
	 * icon holds a drawable resource id and is passed straight to setImageResource.
	 */
	public class ShareItem{
		public int icon;
		public String name;
		public Runnable action;
	}

}

/*
 * Renders one article list row from an inflated layout, filling it from an ArticleItem.
 * setArticleItem resets the thumbnail to the default picture and then starts an asynchronous load.
 * The load's listener sets the bitmap, or the default picture again if none came back. The title
 * and comment count get their text but stay hidden.
 */
package net.valvato.emuch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.valvato.emuch.R;
import net.valvato.emuch.model.submodel.ArticleItem;
import net.valvato.framework.tools.DEBUG;
import net.valvato.framework.tools.ImageLoader;
import net.valvato.framework.tools.ImageLoader.ImageLoaderListener;
import net.valvato.framework.tools.Tools;

public class ArticleItemView extends FrameLayout{
	private ArticleItem mArticleItem;
	private ImageView mThumbnail;
	private TextView mTitle,mSiteName,mSummary,mComment;
	private Context mContext;
	private final int NONEIMAGEMODE = 0;
	/**
	 * Falling back to the default picture on a missing bitmap means a failed load never leaves the
	 * thumbnail empty.
	 */
	private ImageLoaderListener onThumbnailLoaded = new ImageLoaderListener() {
		
		@Override
		public void onLoadingComplete(String imageUri, View targetView,Bitmap loadedImage) {
			if(loadedImage != null){
				((ImageView)targetView).setImageBitmap(loadedImage);
			}else{
				((ImageView)targetView).setImageResource(R.drawable.article_list_default_pic);
			}
			targetView.invalidate();
		}
		
	};
	
	public ArticleItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Built in code, no XML inflation happens, so onFinishInflate is called by hand to add the row
	 * layout and find its children; the XML constructors rely on the framework calling it.
	 */
	public ArticleItemView(Context context) {
		this(context, null);
		onFinishInflate();
	}

	public ArticleItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		addView(LayoutInflater.from(mContext).inflate(R.layout.article_item, null));
		mTitle = (TextView)findViewById(R.id.custom_title);
		mSiteName = (TextView)findViewById(R.id.site_name);
		mSummary = (TextView)findViewById(R.id.summary);
		mComment = (TextView)findViewById(R.id.comment);
		mThumbnail = (ImageView)findViewById(R.id.thumbnail);
	}
	
	public ArticleItem getArticleModel(){
		return mArticleItem;
	}
	
	/**
	 * @param isNeedShowDate:true表示显示日期,false表示不显示日期
	 */
	public void setArticleItem(ArticleItem articleItem,boolean isNeedShowDate) {
		mArticleItem = articleItem;

		// Resetting first keeps a reused row from showing the previous article's image while the
		// new one loads.
		mThumbnail.setImageResource(R.drawable.article_list_default_pic);
		mTitle.setText(articleItem.getSubject());
		mTitle.setVisibility(View.GONE);
		// With the date, the line reads the site name, a space, then the text
		// Tools.calculateLastTime gives for the posted time.
		if(isNeedShowDate)
			mSiteName.setText(new StringBuilder(String.valueOf(articleItem.getSName())).append(' ').append(Tools.calculateLastTime(articleItem.getPosted())).toString());
		else
			mSiteName.setText(articleItem.getSName());
		mSummary.setText(articleItem.getSummary());
		mComment.setText(new StringBuilder().append(articleItem.getCommentNum()).toString());
		mComment.setVisibility(View.GONE);
		DEBUG.i("articleItem.getAType() "+articleItem.getAType());
		// An AType equal to NONEIMAGEMODE (0) hides the thumbnail and starts no load; any other
		// value loads the item's image URL.
		if(articleItem.getAType() == NONEIMAGEMODE){
			mThumbnail.setVisibility(View.GONE);
		}else{
			mThumbnail.setVisibility(View.VISIBLE);
			ImageLoader.loadImage(mContext,articleItem.getImageUrl(), mThumbnail,onThumbnailLoaded);
		}
	}
	
	/**
	 * Defaults to leaving the date out.
	 */
	public void setArticleItem(ArticleItem articleItem){
		setArticleItem(articleItem,false);
	}

}

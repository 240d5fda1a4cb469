/*
 * Lays out an article body as a vertical, horizontally centered column built from a list of
 * content items. setContent turns each image item into an ArticleImageView sized from the static
 * picture width. Each item that is exactly CR LF becomes an empty spacer as tall as the line
 * spacing, and any other item becomes a TextView with the current color, size and spacing. The
 * content setters later walk the column and restyle only its TextView children.
 */
package net.valvato.emuch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.valvato.emuch.R;
import net.valvato.emuch.model.submodel.ContentItem;
import net.valvato.framework.tools.DEBUG;
import net.valvato.framework.tools.ImageLoader;

public class ArticleView extends FrameLayout {

	private Context mContext;
	private LinearLayout mContentContainer;
	private int mTitleTextColor;
	private float mTitleTextSize;
	private int mContentTextColor;
	private float mContentTextSize;
	private int mLineSpacing;
	/**
	 * Static, so one width and height are shared by every ArticleView; both stay 0 until set,
	 * which gives images zero-sized layout params.
	 */
	public static int mPicWidth;
	public static int mPicHeight;
	
	ImageLoader.ImageLoaderListener mImageLoaderListener = new ImageLoader.ImageLoaderListener() {
		@Override
		public void onLoadingComplete(String imageUri, View targetView, Bitmap loadedImage) {
			if (loadedImage != null) {
				((ImageView) targetView).setImageBitmap(loadedImage);
			} else {
				((ImageView) targetView).setImageResource(R.drawable.article_top_default_pic);
			}
			targetView.invalidate();
		}
	};
	
	public ArticleView(Context context) {
		this(context, null);
	}

	public ArticleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Content styles start from resources; the size is in pixels, hence COMPLEX_UNIT_PX
		// wherever it is applied.
		mContentTextColor = getResources().getColor(R.color.article_content_font_color);
		mContentTextSize = getResources().getDimension(R.dimen.article_content_text_size);
		mLineSpacing = getResources().getDimensionPixelSize(R.dimen.article_content_text_spacing);
		initWidget();
	}

	//文章框初始化
	private void initWidget() {
		mContentContainer = new LinearLayout(mContext);
		mContentContainer.setOrientation(LinearLayout.VERTICAL);
		mContentContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		this.addView(mContentContainer,lp);
	}

	public static void setPicWidth(int w){
		mPicWidth = w;
	}
	
	public static void setPicHeight(int h){
		mPicHeight = h;
	}

	public static int getPicWidth(){
		return mPicWidth;
	}

	public static int getPicHeight(){
		return mPicHeight;
	}
	
	//内容框
	public void setContent(ArrayList<ContentItem> contents) {
		final int size = contents.size();
		for (int i = 0; i < size; i++) {
			ContentItem content = contents.get(i);
			if (ContentItem.ENTITY_TYPE_IMAGE.equals(content.getType())) {
				mPicWidth = getPicWidth();
				// Height is forced to equal width, so images are square: after setPicWidth(720),
				// each image loads and is laid out at 720 by 720 pixels, 30 pixels below the
				// previous child.
				setPicHeight(mPicWidth);
				mPicHeight = getPicHeight();

				ArticleImageView articleImg = new ArticleImageView(mContext,content.getValue(),mPicWidth,mPicHeight);
				mPicWidth = getPicWidth();
				mPicHeight = getPicHeight();
				
				DEBUG.i("mPicWidth:"+mPicWidth+"mPicHeight:"+mPicHeight);
				LayoutParams lp = new LayoutParams(mPicWidth,mPicHeight);
				lp.gravity = Gravity.CENTER;
				lp.topMargin = 30;
				mContentContainer.addView(articleImg,lp);
			} else {
				String contentStr = content.getValue();
				// Only an item exactly equal to CR LF becomes a spacer; text that merely contains
				// line breaks stays a TextView.
				if(!"\r\n".equals(contentStr)){
					TextView textView = new TextView(mContext);
					// The first item gets no top padding so the body starts flush; later text is
					// pushed down by mLineSpacing.
					if(i!=0)
						textView.setPadding(0, mLineSpacing, 0, 0);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,mContentTextSize);
					textView.setTextColor(mContentTextColor);
					textView.setLineSpacing(mLineSpacing, 1);
					textView.setText(contentStr);
					LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
					mContentContainer.addView(textView, lp);
				}else{//处理换行
					View view = new View(mContext);
					LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,mLineSpacing);
					mContentContainer.addView(view, lp);
				}
			}
		}
	}
	
	public int getTitleTextColor(){
		return mTitleTextColor;
	}
	
	public void setTitleTextColor(int color){
	}
	
	public int getContentTextColor(){
		return mContentTextColor;
	}
	
	/**
	 * Stores the color for later setContent calls and recolors existing text children; spacers and
	 * images are skipped.
	 */
	public void setContentTextColor(int color){
		mContentTextColor = color;
		int count = mContentContainer.getChildCount();
		for(int i=0;i<count;i++){
			View view = mContentContainer.getChildAt(i);
			if(view instanceof TextView)
				((TextView) view).setTextColor(color);
		}
	}
	
	public float getTitleTextSize(){
		return mTitleTextSize;
	}
	
	public void setTitleTextSize(float size){
	}
	
	public float getContentTextSize(){
		return mContentTextSize;
	}
	
	public void setContentTextSize(float size){
		mContentTextSize = size;
		int count = mContentContainer.getChildCount();
		for(int i=0;i<count;i++){
			View view = mContentContainer.getChildAt(i);
			if(view instanceof TextView)
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
		}
	}
	
	public int getLineSpacing(){
		return mLineSpacing;
	}
	
	/**
	 * Spacers are plain Views, so their height keeps the value from when they were added; only
	 * TextViews get the new gap and, apart from child 0, the new top padding.
	 */
	public void setLineSpacing(int lineSpacing){
		mLineSpacing = lineSpacing;
		int count = mContentContainer.getChildCount();
		for(int i=0;i<count;i++){
			View view = mContentContainer.getChildAt(i);
			if(view instanceof TextView){
				((TextView) view).setLineSpacing(lineSpacing, 1);
				if(i!=0)
					((TextView) view).setPadding(0, lineSpacing, 0, 0);
			}
		}
	}

}

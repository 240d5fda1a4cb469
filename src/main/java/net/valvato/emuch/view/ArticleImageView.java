/*
 * Shows one article image in a frame that stacks a centered spinner, the image and a failure
 * layout, and keeps only one of them visible at a time. The constructor builds the stack and
 * starts loading at once, unless Config turns pictures off, in which case the default picture
 * stays shown. ImageLoader reports back through mImageLoaderListener. On a bitmap, the listener
 * stretches it over the frame; otherwise it shows the failure layout and arms it to retry on tap.
 */
package net.valvato.emuch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.valvato.emuch.Config;
import net.valvato.emuch.R;
import net.valvato.framework.tools.DEBUG;
import net.valvato.framework.tools.ImageLoader;
import net.valvato.framework.tools.ImageLoader.ImageLoaderListener;

public class ArticleImageView extends FrameLayout {
	
	private ImageView mImageView;
	private RelativeLayout mFailLoadedView;
	private ProgressBar mProgressBar;
	private int mPicWidth;
	private int mPicHeight;
	private String mImageUrl;
	private Context mContext;
	/**
	 * Field initializers, including this one and mImageLoaderListener, run before the constructor
	 * body, so both are already set when the constructor uses them.
	 */
	private int picImageResource = R.drawable.article_list_default_pic;
	
	private enum LoadStatus{Loading,Success,Failed,NoLoadType} 
	
	public ArticleImageView(Context context,String imageUrl,int imageWidth,int imageHeight) {
		super(context);
		mContext = context;
		mImageUrl = imageUrl;
		mPicWidth = imageWidth;
		mPicHeight = imageHeight;
		mImageView = new ImageView(context);
		mImageView.setImageResource(picImageResource);
		mProgressBar = new ProgressBar(context);
		
		// The spinner is a fixed 50 by 50 pixels, centered, whatever size the frame is given.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(50,50);
		lp.gravity = Gravity.CENTER;
		addView(mProgressBar,lp);
		setBackgroundColor(getResources().getColor(R.color.lightgray));
		mImageView.setScaleType(ScaleType.CENTER_INSIDE);
		addView(mImageView);
		mFailLoadedView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.article_image_fail_loaded, null);
		addView(mFailLoadedView);
		startLoadImage();
	}
	
	/**
	 * NoLoadType and Success share the default branch: both show the image view, which holds the
	 * default picture until a bitmap is set.
	 */
	private void setViewStatus(final LoadStatus status){
		
		switch(status){
			case Loading :
				mProgressBar.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.GONE);
				mFailLoadedView.setVisibility(View.GONE);
				break;
			case Failed:
				mProgressBar.setVisibility(View.GONE);
				mFailLoadedView.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.GONE);
				break;
			default :
				mProgressBar.setVisibility(View.GONE);
				mFailLoadedView.setVisibility(View.GONE);
				mImageView.setVisibility(View.VISIBLE);
		}
	}
	
	private void startLoadImage(){
		DEBUG.i("Config.IS_SHOW_PIC "+Config.IS_SHOW_PIC);
		if(!Config.IS_SHOW_PIC){
			setViewStatus(LoadStatus.NoLoadType);
		}else{
			setViewStatus(LoadStatus.Loading);
			ImageLoader.loadImage(mContext,mImageUrl,mImageView,mPicWidth,mPicHeight,mImageLoaderListener);
		}
	}
	
	private ImageLoaderListener mImageLoaderListener = new ImageLoaderListener() {
		
		@Override
		public void onLoadingComplete(String imageUri, View targetView,
				Bitmap loadedImage) {
			if(loadedImage != null){
				ImageView img = (ImageView)targetView;
				// FIT_XY stretches the bitmap over the view's full bounds, replacing the
				// CENTER_INSIDE used for the default picture.
				img.setScaleType(ScaleType.FIT_XY);
				img.setImageBitmap(loadedImage);
				setViewStatus(LoadStatus.Success);
			}else{
				setViewStatus(LoadStatus.Failed);
				// tapping the failure view retries once
				mFailLoadedView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startLoadImage();
						// With the listener cleared, further taps do nothing while this retry
						// runs; a second failure installs a new one.
						mFailLoadedView.setOnClickListener(null);
					}
				});
			}
			targetView.invalidate();			
		}
		
	};
	
}

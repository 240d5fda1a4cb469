/*
 * Loads bitmaps for views through two caches. The first is an in-memory map of soft references
 * keyed by URL or resource id. The second is a set of disk files named by the MD5 of the URL
 * inside the cache's images directory. loadImage answers from memory at once; otherwise
 * AsyncImageTask reads the disk file, downloads it through HttpClient when it is absent, and
 * stores the bitmap in the map before calling the listener. Other helpers shrink pictures into a
 * shared temp.jpg, read files as bytes, clear the image directory and work out decoder sample
 * sizes.
 */
package net.valvato.framework.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import net.valvato.emuch.Config;
import net.valvato.emuch.view.ArticleView;
import net.valvato.framework.asynctask.AsyncRunnable;
import net.valvato.framework.http.HttpClient;
import net.valvato.framework.http.HttpResponse;

public class ImageLoader {
	/**
	 * 1048576 bytes is 1024 × 1024, the file size above which a short image is re-encoded by
	 * compressImage.
	 */
	public static final int MAX_PIC_SIZE = 1048576;
	public static final int MAX_PIC_HEIGHT = 800;//源图高度 
	public static final int MAX_PIC_COUNT = 1;
    /**
     * Soft references let the VM reclaim bitmaps under memory pressure; a cleared entry stays in
     * the map, its get returns null, and callers treat that as a miss.
     */
    private static HashMap<String, SoftReference<Bitmap>> mBitmapList = new HashMap<String, SoftReference<Bitmap>>();
    
    /**
     * Receives a null bitmap when neither the cached file nor the download produced an image.
     */
    public static interface ImageLoaderListener {
    	
    	/**
    	 * when load image complete.show image to image view.
    	 * @param imageUrl
    	 * @param targetView
    	 * @param bitmap
    	 */
        public void onLoadingComplete(String imageUrl, View targetView, Bitmap bitmap);
    }
    
    //图片压缩等
    public static File compressImage(Context context, String filename){
        File nFile = new File(filename);
    	// Every call writes the same temp.jpg, so a file returned by one call is overwritten by
    	// the next call that re-encodes.
    	File cFile = new File(ImageLoader.getImageCachePath(context), "temp.jpg");
    	
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inTempStorage = new byte [16 * 1024];
        // This decode only fills opts with the dimensions; no pixels are loaded and bitmap is null
        // here.
        opts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(filename, opts);
        // Images below 800 px high are re-encoded only when the file exceeds 1 MiB; images 800 px
        // or taller are always downsampled.
        if(opts.outHeight<MAX_PIC_HEIGHT){
        	if(nFile.length()>MAX_PIC_SIZE){
	        	try{
		            opts.inJustDecodeBounds = false;
		            bitmap = BitmapFactory.decodeFile(filename, opts);
		
		           	try (FileOutputStream fos = new FileOutputStream(cFile)) {
			        // JPEG quality 80; nFile switches to the temp file only when compress reports
			        // success.
			        if(bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)){
		            fos.flush();
		            nFile = cFile;
		        }
		           	}
		        bitmap.recycle();
	        }catch(Exception e){DEBUG.e(e.getMessage(),e.fillInStackTrace());}
	        // The original file is returned when decoding or writing failed.
	        return nFile;
        }else{
        	return nFile;
        }
        }else{
	        // The sample size is the integer ratio to 800 px, e.g. a 2400 px high image gets
	        // inSampleSize 3 and a 1000 px one gets 1.
	        opts.inSampleSize = opts.outHeight/MAX_PIC_HEIGHT>0?opts.outHeight/MAX_PIC_HEIGHT:1;
	        opts.inJustDecodeBounds = false;
	        bitmap = BitmapFactory.decodeFile(filename, opts);
        	try{
		        try (FileOutputStream fos = new FileOutputStream(cFile)) {
		        if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)){
		        	fos.flush();
		        }
		        }
	        }catch(Exception e){DEBUG.e(e.getMessage(),e.fillInStackTrace());}
	        bitmap.recycle();
	        // Here the temp file is returned even if writing it failed, unlike the short-image
	        // branch.
	        return cFile;
        }
    }
    
	
    /**
     * Get photo cache path.
     * @return
     */
    public static File getImageCachePath(Context context){
    	// The directory is created on demand, so every caller can write into it directly.
    	File filedir = new File(Tools.getCachePath(context)+File.separator+"images");
    	if (!filedir.exists()){
    		filedir.mkdirs();
		}
		return filedir;
    }
    
    public static String getSplashPath(Context context){
    	File filedir = new File(Tools.getCachePath(context)+File.separator+"splash");
    	if (!filedir.exists()){
    		filedir.mkdirs();
		}
		// The trailing separator lets callers append a file name directly.
		return filedir.getPath()+File.separator;
    }
    
    /**
     * Parse image path.
     * @param imageUrl
     * @return
     */
    public static String parseImageUrl(Context context, String imageUrl) {
		// Hashing the URL gives each URL one fixed file name, which is how AsyncImageTask finds an
		// earlier download.
		return ImageLoader.getImageCachePath(context).getPath()+File.separator+Tools.md5(imageUrl);
    }
    
    /**
     * Load image into target View.
     * @param context
     * @param imageUrl
     * @param targetView
     * @param listener
     */
    public static void loadImage(Context context, String imageUrl, View targetView, int imageWidth, int imageHeight, ImageLoaderListener listener){
    	// When IS_SHOW_PIC is false nothing is loaded and the listener is never called.
    	if(Config.IS_SHOW_PIC){
	        Bitmap bitmap = null;
	        if (mBitmapList.containsKey(imageUrl)) {
	        	SoftReference<Bitmap> bmRef = mBitmapList.get(imageUrl);
	        	bitmap = bmRef.get();
	        	DEBUG.i("mBitmapList.get");
	        }
	        if (bitmap == null) {
	        	String cacheFilename = ImageLoader.parseImageUrl(context, imageUrl);
	        	AsyncImageTask asyncImageTask = new AsyncImageTask(imageUrl, cacheFilename, targetView, imageWidth, imageHeight, listener);
	        	asyncImageTask.execute();
	        } else {
	        	// A memory hit calls the listener synchronously on the caller's thread.
	        	listener.onLoadingComplete(imageUrl, targetView, bitmap);
	        }
    	}
    }
    
    /**
     * Load image into target View.
     * @param context
     * @param imageUrl
     * @param targetView
     * @param listener
     */
    public static void loadImage(Context context, String imageUrl, View targetView, ImageLoaderListener listener){
    	// The 0 sizes do not matter, because AsyncImageTask replaces them with ArticleView's
    	// sizes.
    	loadImage(context, imageUrl, targetView, 0,0, listener);
    }
    
    /**
     * Load image into source View.
     * @param context
     * @param resId
     * @return
     */
    public static Bitmap loadImageByResId(Context context, int resId){
    	Bitmap bitmap = null;
    	// Resource ids are keyed as decimal strings in the same map as URLs, e.g. id 42 becomes
    	// "42".
    	String res = resId+"";
    	if (mBitmapList.containsKey(res)) {
        	SoftReference<Bitmap> bmRef = mBitmapList.get(res);
        	bitmap = bmRef.get();
        }
        if (bitmap == null) {
        	bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        	mBitmapList.put(res, new SoftReference<Bitmap>(bitmap));
        }
    	return bitmap;
    }
    
    /**
     * Load image from file.
     * @param imageFilename
     * @return
     */
    public static Bitmap loadImageFromFile(String imageFilename, int imageWidth, int imageHeight) {
        File imageFile = new File(imageFilename);
        // scaling to the requested size is switched off, images are decoded at full size
        int width = 0;
        int height = 0;
        try {
            // A missing file falls through to return null.
            if(imageFile.exists()) {
            	if(width<=0||height<=0){
            		DEBUG.i("return BitmapFactory "+width+" "+height); 
            		return BitmapFactory.decodeFile(imageFilename);
            	}else{
            		BitmapFactory.Options localOptions = new BitmapFactory.Options();
            		localOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageFilename, localOptions);
                    localOptions.inJustDecodeBounds = false;
                    
                    int be = 1;
            		if (localOptions.outWidth > width) {
            			float scale = (float) localOptions.outWidth / width;
            			if (scale < 3.0F)
                             be = (int)scale;
            			else if (scale < 6.5)
                             be = 4;
            			else if(scale < 8.0F)
            				be = 8;
            			else {
                             be = (int)scale;
            			}
            		}
            		
            		ArticleView.setPicHeight(width*localOptions.outHeight/localOptions.outWidth);
                    
            		int picWidth = ArticleView.getPicWidth();
            		int picHeight = ArticleView.getPicHeight();
                    
            		DEBUG.i(localOptions.outWidth+" "+localOptions.outHeight+" "+picWidth+" "+picHeight+" "+be);
            		localOptions.inSampleSize = be;
                
            		return BitmapFactory.decodeFile(imageFilename, localOptions);
            	}
            }
        } catch(OutOfMemoryError err) {
        	DEBUG.e("Out of memory in load image: " + imageFilename);
        	System.gc();
        }
        return null;
    }
    
    /**
     * Load image from file.
     * @param imageFilename
     * @return
     */
    public static File loadImageFile(String imageFilename) {
        File imageFile = new File(imageFilename);
        // Returning null here makes loadImageBytes return null for a missing file.
        if(!imageFile.exists()) {
        	imageFile = null;
        }
        return imageFile;
    }

    
    /**
     * Get bytes from file.
     * @param imageFile
     * @return
     */
    private static byte[] getBytesFromFile(File imageFile){
    	byte[] buffer = null;
        if(imageFile!=null){
        	try{
	        	FileInputStream fis = new FileInputStream(imageFile);
	        	
	        	ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
	        	byte[] b = new byte[1000];
	        	int n;
	        	// Copies in 1000-byte chunks; if any read throws IOException, buffer stays null
	        	// and null is returned.
	        	while((n=fis.read(b)) != -1){
	        		bos.write(b, 0, n);
	        	}
	        
	        	fis.close();
	        	bos.close();
	        	buffer = bos.toByteArray();
	        } catch (IOException e) {}
        }
        return buffer;
    }
    
    /**
     * Load image bytes.
     * @param imageFilename
     * @return
     */
    public static byte[] loadImageBytes(String imageFilename){
    	File imageFile = loadImageFile(imageFilename);
    	return getBytesFromFile(imageFile);
    }
    
    /**
     * Clean image cache.
     * @param context
     */
    public static void cleanImageCache(Context context){
    	try{
	    	Runtime runtime = Runtime.getRuntime();
	    	File cachePath = getImageCachePath(context);
	    	
	    	// rm -r deletes the images directory itself; getImageCachePath recreates it on next
	    	// use. exec returns without waiting, so deletion may still be running when this method
	    	// returns.
	    	String cmd = "rm -r "+cachePath.getAbsolutePath();
	    	String[] command = {"sh", "-c", cmd};
	    	runtime.exec(command);
    	}catch(IOException e){
    		DEBUG.e(e.getMessage(),e.fillInStackTrace());
    	}
    }
    
    
    /**
     * This class using asynchronous loader image task.
     */
    public static class AsyncImageTask extends AsyncRunnable<Void, Bitmap> {
		private String mImageUrl;
		private ImageLoaderListener mListener;
		private String mCacheFilename;
		private View mTargetView;
		private int mImageWidth;
		private int mImageHeight;
		
		public AsyncImageTask(String imageUrl, String cacheFilename,
				View targetView, int imageWidth, int imageHeight, ImageLoaderListener listener) {
			super();
			this.mImageUrl = imageUrl;
			this.mListener = listener;
			this.mCacheFilename = cacheFilename;
			this.mTargetView = targetView;
			this.mImageWidth = imageWidth;
			this.mImageHeight = imageHeight;
		}
		
		@Override
		protected Bitmap doInBackground() {
			
			// The sizes given to the constructor are overwritten here by ArticleView's current
			// picture size.
			mImageWidth = ArticleView.getPicWidth();
			mImageHeight = ArticleView.getPicHeight();
			
			Bitmap bitmap = ImageLoader.loadImageFromFile(mCacheFilename, mImageWidth, mImageHeight);
			if (bitmap == null) {
				// The download is written straight to the cache file, and the bitmap is then
				// decoded again from that file.
				HttpResponse response = HttpClient.getInstance().downloadFile(mImageUrl, null, mCacheFilename);
				if (response != null && response.responseFile != null) {
					bitmap = ImageLoader.loadImageFromFile(mCacheFilename, mImageWidth, mImageHeight);
				}
			}else{
				DEBUG.i("loadImageFromFile");
			}
			return bitmap;
		}
		
		@Override
		protected void onProgressUpdate(Void value) {
			super.onProgressUpdate(value);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (this.mListener != null) {
				if (result != null) {
					// Only non-null results are cached, and only when a listener is set.
					mBitmapList.put(mImageUrl, new SoftReference<Bitmap>(result));
				}
				this.mListener.onLoadingComplete(this.mImageUrl, this.mTargetView, result);
			}
			super.onPostExecute(result);
		}
	}
    
   /**
    * Rounds the initial size up to a power of two while it is 8 or less, and above 8 up to a
    * multiple of 8. For example, 3 becomes 4, 5 becomes 8, and 10 becomes (10 + 7) / 8 × 8 = 16.
    */
   public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels){
       int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
       int roundedSize;
       if(initialSize <= 8){
          roundedSize = 1;
          while(roundedSize < initialSize)
               roundedSize <<= 1;
       }else{
          roundedSize = (initialSize + 7) / 8 * 8;
       }
       return roundedSize;
    }
   
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels){
       double w = options.outWidth;
       double h = options.outHeight;
       // lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels (-1
       // means no limit). For example, 2000×1500 with a limit of 750000 gives ceil(sqrt(4)) = 2.
       int lowerBound = (maxNumOfPixels == -1) ? 1 : (int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
       
       // upperBound is the largest factor that keeps the shorter side at least minSideLength (-1
       // means no limit). For example, 2000×1500 with 500 gives min(4, 3) = 3.
       int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),Math.floor(h / minSideLength));
       
       // When the two limits conflict the pixel limit wins, e.g. upper 2 and lower 3 returns 3.
       if(upperBound < lowerBound){
           return lowerBound;
       }
       
       if((maxNumOfPixels == -1)&& (minSideLength == -1)){
           return 1;
       }else if(minSideLength == -1){
           return lowerBound;
       }else{
           // With both limits set and not conflicting, upperBound is used: the 2000×1500 example
           // returns 3, which computeSampleSize rounds to 4.
           return upperBound;
       }
    }

    
}

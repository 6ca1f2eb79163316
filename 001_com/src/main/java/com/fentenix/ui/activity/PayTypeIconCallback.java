/*
 * Receives icon download results for PayTypeListAdapter rows and runs them on the UI thread
 * through the adapter's context, which must be an Activity for the cast to succeed.
 */
package com.fentenix.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fentenix.image.ImageDownloader;

class PayTypeIconCallback implements ImageDownloader.ImageListener{
	final ChargeTypeListView.PayTypeListAdapter adapter;
	PayTypeIconCallback(ChargeTypeListView.PayTypeListAdapter adapter){
		this.adapter=adapter;
	}
	@Override
	public void onLoadFailed(ImageView imageView, String url, ImageDownloader.ImageFallback fallback) {
		Activity activity=(Activity)adapter.context;
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {

			}
		});
	}
	@Override
	public void onImageLoaded(final Bitmap bitmap, final ImageView imageView,
			final String tag) {
		Activity activity=(Activity)adapter.context;
		activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Sets the bitmap only if the view's tag still equals the requested tag, so a row
				// reused for another item keeps its own icon.
				if(imageView.getTag() != null && tag.equals(imageView.getTag())){
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	
		
	}
	
}

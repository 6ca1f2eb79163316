/*
 * ImageView that loads a bitmap from a URL through a shared cache. setImage shows a cached bitmap
 * at once; otherwise it starts a DownLoadImageTask, which fetches and caches the image off the UI
 * thread. It then calls applyBitmap, which either shows the cached bitmap or calls setImage again.
 * Repeated calls for the same URL are counted, and once they pass maxRetryCount the request is
 * dropped. That keeps a failing URL from looping forever.
 */
package com.fentenix.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fentenix.log.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载网络图片的ImageView，同一地址有重试次数限制，可设置默认图片。
 */
public class RemoteImageView extends ImageView
{

	private Integer defaultImageResId;
	private String imageUrl;
	private int retryCount;
	/**
	 * Shared by every instance; with 3, one URL gets its first attempt plus three repeats before
	 * requests are ignored.
	 */
	private static int maxRetryCount = 3;
	private View placeholderView;

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RemoteImageView(Context context) {
		super(context);
	}

	public void setDefaultImage(Integer resId) {
		this.defaultImageResId = resId;
	}

	public void setImage(String urlStr, View background) {
		placeholderView = background;

		// A null or empty URL only shows the default image, if set; imageUrl and retryCount are
		// left unchanged.
		if (urlStr == null || urlStr.equals("")) {
			if (this.defaultImageResId != null) {
				setImageResource(this.defaultImageResId);
			}
			return;
		}

		// 判断图片是否曾经尝试下载过
		if (this.imageUrl != null && this.imageUrl.equals(urlStr)) {
			// Example: the first call sets retryCount to 0. Repeats give 1, 2 and 3 and proceed,
			// and the fourth repeat gives 4 and returns without loading.
			retryCount++;
			if (retryCount > maxRetryCount) {
				return;
			}
		} else {
			this.imageUrl = urlStr;
			retryCount = 0;
		}

		// Check if the url is cached.
		if (RemoteImageManger.getInstance().getImageCache().isCached(urlStr))
		{
			Bitmap bitmap = (Bitmap) RemoteImageManger.getInstance().getImageCache().get(urlStr);
			this.setImageBitmap(bitmap);
			// Uses placeholderView without a null check, so a null background throws on the cached
			// path.
			this.placeholderView.setVisibility(View.VISIBLE);
		} else {
			DownLoadImageTask task = new DownLoadImageTask();
			task.execute(urlStr);
		}
	}

	/**
	 * Opens a separate HTTP connection just to read the content length; it returns 0 for a non-200
	 * status or any exception, and -1 if the server sends no length.
	 */
	public int getFileSize(String urlStr) {
		int size = 0;
		try {
			URL url = new URL(urlStr);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			int responseCode = httpConn.getResponseCode();
			if (responseCode == 200) {
				size = httpConn.getContentLength();
			}
		} catch (Exception e) {
			size = 0;
		}
		return size;
	}

	public class DownLoadImageTask extends AsyncTask<String, Integer, Object> {
		private InputStream inputStream = null;

		@Override
		protected void onPreExecute() {
			// 下载完成前先显示默认图片
			if (defaultImageResId != null) {
				setImageResource(defaultImageResId);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String urlStr = null;
			try {
				urlStr = params[0];
				BitmapFactory.Options opt = new BitmapFactory.Options();
			    opt.inInputShareable = true;
				opt.inPurgeable = true;
				// ALPHA_8 requests a one-byte-per-pixel config that keeps only the alpha channel.
				opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
				long imageSize = getFileSize(urlStr);
				
				URL url = new URL(urlStr);
				inputStream = url.openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, opt);
				if (bitmap != null) {
					RemoteImageManger.getInstance().getImageCache().put(urlStr, bitmap);
				}
			} catch (Exception e) {
				Logger2.log("DownLoadImageTask", "DownLoadImageTask---->doInBackground:" + e.getMessage());
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e) {
					Logger2.log("DownLoadImageTask", "DownLoadImageTask---->doInBackground:" + e.getMessage());
				}
			}
			// The URL is returned even when download or decoding failed, so onPostExecute can look
			// it up in the cache and retry.
			return urlStr;
		}

		@Override
		protected void onPostExecute(Object result) {
			applyBitmap((String) result);
		}

		protected void applyBitmap(String url) {
			// A task for a URL the view no longer shows is ignored, so a late download cannot
			// overwrite a newer image.
			if (!url.equals(imageUrl)) {
				return;
			}
			Bitmap cachebitmap = (Bitmap) RemoteImageManger.getInstance().getImageCache().get(url);
			if (cachebitmap != null) {
				placeholderView.setVisibility(View.VISIBLE);
				setImageBitmap(cachebitmap);
			} else {
				// On a cache miss the request goes back through setImage, where the repeat counts
				// toward maxRetryCount.
				setImage(url, placeholderView);
			}

		}
	}
}

/*
 * Sets an ImageView's picture from a source string that is either a remote address or a drawable
 * resource name. Each source is tested for the substring "http": a match goes through the shared
 * ImageLoader, and anything else is resolved as a drawable name. A failed remote load shows the
 * default icon drawable. loadIcon never calls loadFallbackIcon; callers must request the fallback
 * explicitly.
 */
package com.dalterio.module.floatball;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dalterio.framework.image.ImageLoadCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.utils.ResourceUtils;

public class IconLoader {
	
	private Context context;
	
	private ImageView imageView;
	
	private String iconSource;
	
	private String fallbackSource;
	
	public IconLoader(Context context, ImageView imageView, String iconSource, String fallbackSource) {
		super();
		this.context = context;
		this.imageView = imageView;
		this.iconSource = iconSource;
		this.fallbackSource = fallbackSource;		
	}
	
	public void loadIcon() {
		// This is a plain substring test, so a drawable name containing "http" goes to the loader,
		// and iconSource must not be null.
		if(iconSource.contains("http")) {
			ImageLoader.getInstance(context).load(iconSource, imageView, new ImageLoadCallback() {
				@Override
				public void onLoadSuccess(ImageView view,Bitmap bitmap,String path) {
					view.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadFailed(ImageView view,String path,String msg) {
					view.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_default_icon", context));
				}
			});
		} else {
			// No remote request here: the name is resolved to a drawable id for this context and
			// set at once.
			imageView.setImageResource(ResourceUtils.getDrawableResource(iconSource, context));
		}
	}
	
	public void loadFallbackIcon() {
		// Same rule as loadIcon, applied to fallbackSource.
		if(fallbackSource.contains("http")) {
			ImageLoader.getInstance(context).load(fallbackSource, imageView, new ImageLoadCallback() {
				@Override
				public void onLoadSuccess(ImageView view,Bitmap bitmap,String path) {
					view.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadFailed(ImageView view,String path,String msg) {
					view.setImageResource(ResourceUtils.getDrawableResource("rsdk_fw_default_icon", context));
				}
			});
		} else {
			imageView.setImageResource(ResourceUtils.getDrawableResource(fallbackSource, context));
		}
	}

}

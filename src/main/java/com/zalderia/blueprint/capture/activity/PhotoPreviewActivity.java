/*
 * Supplies the pager adapter for AbstractPreviewActivity. For each page it makes a new ImageView,
 * has GlideEngine load the path at that position into it, adds it to the container at full size
 * and returns it as the page's key object.
 */
package com.zalderia.blueprint.capture.activity;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalderia.blueprint.photo.GlideEngine;

import java.util.List;

/**
 * 图片预览Activity: one full-screen image per page, loaded from its file (or http) url.
 */
public class PhotoPreviewActivity extends AbstractPreviewActivity {

	@Override
	public PreviewPagerAdapter initPagerAdapter(List<String> paths) {
		return new PhotoPreviewPagerAdapter(this, paths);
	}

	public class PhotoPreviewPagerAdapter extends PreviewPagerAdapter {
		public PhotoPreviewPagerAdapter(Context context, List<String> paths) {
			super(context, paths);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(context);
			// FIT_CENTER shows the whole image with its aspect ratio kept, inside the full-screen
			// page.
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			GlideEngine.getInstance().loadImage(context, paths.get(position), imageView);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The view itself is returned as the page key, so the base adapter's view-to-key check
			// can compare the two directly.
			return imageView;
		}
	}
}

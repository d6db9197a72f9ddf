/*
 * Supplies a ViewPager with one ImageView per asset path. Each page is built when it is
 * instantiated and added to the container. That same view is returned as the page key, which
 * isViewFromObject compares by identity and destroyItem removes.
 */
package com.cyranor.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * 图片翻页的适配器：每页一张 assets 图片。
 */
public class ViewPageAdapter extends PagerAdapter {

	private Context mContext;
	private String[] mAssetPaths;

	public ViewPageAdapter(Context context, String[] assetPaths) {
		mContext = context;
		mAssetPaths = assetPaths;
	}

	@Override
	public int getCount() {
		return mAssetPaths.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView image = new ImageView(mContext);
		// FIT_CENTER keeps the whole image visible at its own aspect ratio.
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// If the asset cannot be read, the page is still added, just without an image.
		try {
			InputStream is = mContext.getAssets().open(mAssetPaths[position]);
			image.setImageBitmap(BitmapFactory.decodeStream(is));
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}

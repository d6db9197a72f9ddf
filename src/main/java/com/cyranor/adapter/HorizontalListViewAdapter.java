/*
 * Adapts two parallel arrays, titles and asset paths, to item views for a horizontal list. The
 * count comes from the titles array, so assetPaths must be at least as long. getView builds a
 * fresh item on each call, decoding its image from assets, and colours it by whether its position
 * equals the index passed to setSelectIndex.
 */
package com.cyranor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyranor.R;

import java.io.InputStream;

/**
 * 横向列表的适配器：每个条目显示一张 assets 图片和标题，选中的条目换底色。
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mTitles;
	private String[] mAssetPaths;
	/**
	 * -1 means nothing is selected, because no position can match it.
	 */
	private int mSelectIndex = -1;

	public HorizontalListViewAdapter(Context context, String[] titles, String[] assetPaths) {
		mContext = context;
		mTitles = titles;
		mAssetPaths = assetPaths;
	}

	@Override
	public int getCount() {
		return mTitles.length;
	}

	@Override
	public Object getItem(int position) {
		return mTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a new item and decodes its image
		// again.
		View view = LayoutInflater.from(mContext).inflate(R.layout.horizontal_list_item, parent, false);
		ImageView image = (ImageView) view.findViewById(R.id.img_list_item);
		TextView text = (TextView) view.findViewById(R.id.text_list_item);
		image.setImageBitmap(getAssetBitmap(mAssetPaths[position]));
		text.setText(mTitles[position]);
		//选中的条目换成选中色
		boolean selected = position == mSelectIndex;
		view.setSelected(selected);
		view.setBackgroundColor(mContext.getResources().getColor(selected ? R.color.list_item_selected : R.color.list_item_normal));
		return view;
	}

	/**
	 * This only stores the index; the list has to be redrawn, for example through
	 * notifyDataSetChanged, before the colours change.
	 */
	public void setSelectIndex(int index) {
		mSelectIndex = index;
	}

	/*
	 * 读取 assets 中的图片，失败时返回 null
	 */
	private Bitmap getAssetBitmap(String path) {
		Bitmap bitmap = null;
		try {
			// If the open or the decode fails, bitmap stays null and the item shows no image.
			InputStream is = mContext.getAssets().open(path);
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}

/*
 * Shows a static gallery screen built from asset images: a ViewPager of six images opens on the
 * fourth, and two horizontal lists of titled thumbnails mark the tapped item as selected through
 * their adapters. Paths and titles are fixed arrays of equal length, six for the group list and
 * eight for the picture list. The back button leaves the screen.
 */
package com.cyranor.activity;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.evreno.util.ActivityContainer;
import com.cyranor.R;
import com.cyranor.adapter.HorizontalListViewAdapter;
import com.cyranor.adapter.ViewPageAdapter;
import com.cyranor.view.HorizontalListView;

import java.io.InputStream;

public class ShowAppActivity extends Activity{

	Button backButton;
	
	//类型图片
	private ViewPager viewpager;
	private ImageView[] mImageViews;
	private ViewGroup group;
	
	private HorizontalListViewAdapter group_Adapter;
	private HorizontalListView group_listview;

	//模板图片
	private HorizontalListViewAdapter pict_Adapter;
	private HorizontalListView pict_listview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_app);
		ActivityContainer.addActivity(this);
		// init runs first because each data method uses a view that it looks up.
		init();
		initViewPageData();
		initGroupData();
		initPictData();
	}

	private void init(){
		group=(ViewGroup)findViewById(R.id.viewGroup);
		viewpager=(ViewPager) findViewById(R.id.viewpager);
		
		// 类型图片
		group_listview=(HorizontalListView) findViewById(R.id.group_listview);
		// 模板图片
		pict_listview=(HorizontalListView) findViewById(R.id.pict_listview);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a back key through onKeyDown and then finishes the screen.
				ShowAppActivity.this.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
				ShowAppActivity.this.finish();
			}
		});
	}
	
	private void initViewPageData(){
		String[] imagePath = new String[]{
				"showImage/1.jpg",
				"showImage/2.jpg", 
				"showImage/3.jpg", 
				"showImage/4.jpg", 
				"showImage/5.jpg", 
				"showImage/6.jpg"};
	       ViewPageAdapter adapter = new ViewPageAdapter(getApplicationContext(), imagePath);
	
	       viewpager.setAdapter(adapter);
	       // Index 3 opens the pager on showImage/4.jpg, the fourth of the six paths.
	       viewpager.setCurrentItem(3);
	}
	
	private void initGroupData(){
			String[] imagePath = new String[]{
				"showImage/11.jpg", 
				"showImage/12.jpg", 
				"showImage/13.jpg", 
				"showImage/14.jpg", 
				"showImage/15.jpg", 
				"showImage/16.jpg"
				};
	       // Six titles for the six paths, listed in the same order.
	       String[] titles = new String[]{
	    	   "喜结良缘",
	    	   "奇幻天空",
	    	   "喜帖",
	    	   "结婚吧",
	    	   "炫彩城市",
	    	   "梦境"};	
	       group_Adapter =new HorizontalListViewAdapter(getApplicationContext(),titles,imagePath);
	       group_listview.setAdapter(group_Adapter);
	       group_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	   
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		
				System.out.println("选择第几个"+position);
				// Records the tapped position in the adapter and redraws the list so the new
				// selection can show.
				group_Adapter.setSelectIndex(position);
				group_Adapter.notifyDataSetChanged();
			}
	       });
		}
	private void initPictData(){
		String[] imagePath = new String[]{
				"showImage/21.jpg", 
				"showImage/22.jpg", 
				"showImage/23.jpg", 
				"showImage/24.jpg", 
				"showImage/25.jpg", 
				"showImage/26.jpg",
				"showImage/27.jpg", 
				"showImage/28.jpg"};
	       // Eight titles for the eight paths, listed in the same order.
	       String[] titles = new String[]{
	    	   	"小爱的婚礼",
	    	   	"蓝色",
	    	   	"喜欢",
	    	   	"富丽堂皇",
	    	   	"星空",
	    	   	"天马座",
	    	   	"城市星空",
	    	   	"街道"
	    	   };	
	       pict_Adapter =new HorizontalListViewAdapter(getApplicationContext(),titles,imagePath);
	       pict_listview.setAdapter(pict_Adapter);
	       pict_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("选择第几个"+position);
				// Selection in this list is independent of the group list, because each adapter
				// keeps its own index.
				pict_Adapter.setSelectIndex(position);
				pict_Adapter.notifyDataSetChanged();
			}
	       });
		}
	
	/**
	 * Decodes an asset into a bitmap; any failure is printed and null is returned, and
	 * BitmapFactory also yields null for data it cannot decode.
	 */
	private Bitmap getAssetFile(String imagePath){
		Bitmap bitmap =null;
		try {
			AssetManager am = getApplicationContext().getAssets();

			InputStream is = am.open(imagePath);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}

/*
 * Checks the showcase screen ShowAppActivity: a picture pager and two horizontal lists of titled
 * items, touch scrolling and selection in a list, and its back button. open() builds the activity
 * and idles the main looper, so posted layout and adapter work has run before any view is read.
 * titles() also asserts each item's position and picture, so a wrong layout fails while the titles
 * are being read.
 */
package com.cyranor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyranor.R;
import com.cyranor.view.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowAppActivityTest {

	private ShowAppActivity open() {
		ShowAppActivity a = Robolectric.buildActivity(ShowAppActivity.class).setup().get();
		// Idling runs work the activity posted during setup, such as filling adapters and laying
		// out items.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The titles of a list's items, laid out in a row (100dp each). */
	private String titles(HorizontalListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			// Items sit end to end, the i-th starting at i*100: 0, 100, 200 and so on.
			assertEquals(i * 100, item.getLeft());
			picture(item.findViewById(R.id.img_list_item));
			sb.append(((TextView) item.findViewById(R.id.text_list_item)).getText()).append(' ');
		}
		// The trim drops the trailing space that the loop leaves after the last title.
		return sb.toString().trim();
	}

	private void picture(View image) {
		// The cast also fails the test if the image isn't a BitmapDrawable.
		assertNotNull(((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap());
	}

	private void touch(View v, int action, float x) {
		// The event is at x and a fixed y of 50, with down time and event time both now and meta
		// state 0.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 50, 0);
		v.dispatchTouchEvent(e);
		// The event is returned to the pool only after dispatch has used it.
		e.recycle();
	}

	private int colour(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void opensWithPicturesGroupsAndTemplates() {
		ShowAppActivity a = open();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		assertEquals(6, pager.getAdapter().getCount());
		// Of six pages, the pager opens on page 3.
		assertEquals(3, pager.getCurrentItem());
		assertTrue(pager.getChildCount() > 0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			picture(pager.getChildAt(i));
		}
		assertEquals("喜结良缘 奇幻天空 喜帖 结婚吧 炫彩城市 梦境", titles((HorizontalListView) a.findViewById(R.id.group_listview)));
		assertEquals("小爱的婚礼 蓝色 喜欢 富丽堂皇 星空 天马座 城市星空 街道", titles((HorizontalListView) a.findViewById(R.id.pict_listview)));
	}

	@Test
	public void dragScrollsSidewaysAndTapSelectsItem() {
		ShowAppActivity a = open();
		HorizontalListView list = (HorizontalListView) a.findViewById(R.id.pict_listview);
		// A drag from x 250 to 150 moves the finger 100 left, which scrolls the list so its first
		// child starts left of 0.
		touch(list, MotionEvent.ACTION_DOWN, 250);
		touch(list, MotionEvent.ACTION_MOVE, 150);
		touch(list, MotionEvent.ACTION_UP, 150);
		shadowOf(Looper.getMainLooper()).idle();
		int left = list.getChildAt(0).getLeft();
		assertTrue(left < 0);
		View item = list.getChildAt(2);
		// The tap lands on the centre of the third visible child with no movement between down and
		// up.
		float x = item.getLeft() + item.getWidth() / 2;
		touch(list, MotionEvent.ACTION_DOWN, x);
		touch(list, MotionEvent.ACTION_UP, x);
		shadowOf(Looper.getMainLooper()).idle();
		// A tap must not scroll, so the first child keeps the offset left by the drag.
		assertEquals(left, list.getChildAt(0).getLeft());
		for (int i = 0; i < list.getChildCount(); i++) {
			assertEquals(i == 2, list.getChildAt(i).isSelected());
			// Only the selected item's background differs from item 0's; for i = 0 the item is
			// compared with itself and gives false, as expected.
			assertEquals(i == 2, colour(list.getChildAt(i)) != colour(list.getChildAt(0)));
		}
	}

	@Test
	public void backButtonClosesShowcase() {
		ShowAppActivity a = open();
		a.findViewById(R.id.backButton).performClick();
		assertTrue(a.isFinishing());
	}
}

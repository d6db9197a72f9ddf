/*
 * A horizontal AdapterView that creates a view for every adapter item, not just the visible ones,
 * and lays them out left to right, shifted by a scroll offset. Drags change mCurrentX directly,
 * flings run a Scroller, and both only request a layout. onLayout then reads the scroller, clamps
 * the offset to 0..mMaxX and places the children, reposting layout requests while a fling is still
 * running. Adapter changes set a flag so that the next layout rebuilds every child.
 */
package com.cyranor.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：把适配器的条目从左到右排成一行，可左右拖动、快速滑动，点击条目时通知 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private Scroller mScroller;
	private GestureDetector mGesture;
	//当前滚动的横向位置和最大可滚动位置
	private int mCurrentX = 0;
	private int mMaxX = 0;
	/**
	 * Set by setAdapter and by the data observer; it tells the next onLayout pass to recreate all
	 * children.
	 */
	private boolean mDataChanged = false;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			invalidate();
			requestLayout();
		}
	};

	/**
	 * Posted from onLayout so that a running fling keeps producing layout passes, one per message,
	 * until the scroller finishes.
	 */
	private Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Stops any fling and returns to the start so that the old offset is not applied to the
		// new data.
		mScroller.forceFinished(true);
		mCurrentX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mDataChanged) {
			//数据变化时重新取得全部条目
			mDataChanged = false;
			removeAllViewsInLayout();
			int count = mAdapter == null ? 0 : mAdapter.getCount();
			for (int i = 0; i < count; i++) {
				// convertView is always null here, so the adapter must create a new view for each
				// item.
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Children without their own params get wrap-content width and full height.
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		int height = bottom - top;
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An UNSPECIFIED width spec lets each child take its natural width, while the height
			// is forced to the list's own height.
			int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().width);
			child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			total += child.getMeasuredWidth();
		}
		// Example: children totalling 900 px in a 600 px wide list give mMaxX 300; content
		// narrower than the list gives 0, so it cannot scroll.
		mMaxX = Math.max(0, total - (right - left));
		// While a fling runs, the scroller's position replaces whatever value the gestures left.
		if (mScroller.computeScrollOffset()) {
			mCurrentX = mScroller.getCurrX();
		}
		//滚动位置限制在内容宽度之内
		if (mCurrentX < 0 || mCurrentX > mMaxX) {
			// Example: dragging to -40 gives 0, and dragging to 350 with mMaxX 300 gives 300; a
			// fling that reaches an edge is stopped.
			mCurrentX = Math.max(0, Math.min(mCurrentX, mMaxX));
			mScroller.forceFinished(true);
		}
		// Children start at the negative offset, so mCurrentX 100 puts the first child's left edge
		// at -100.
		int childLeft = -mCurrentX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(childLeft, 0, childLeft + width, height);
			childLeft += width;
		}
		if (!mScroller.isFinished()) {
			post(mRequestLayout);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is the previous x minus the current x, so moving the finger left gives a
			// positive value and the content moves left.
			mCurrentX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a rightward fling must decrease the offset; the
			// scroller keeps the fling within 0..mMaxX.
			mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			//找到点击位置下的条目
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(rect);
				// Hit rects are in this view's coordinates and already include the scroll shift,
				// so the tap coordinates can be compared to them directly.
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					// The child index equals the adapter position, because children are added in
					// adapter order.
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};
}

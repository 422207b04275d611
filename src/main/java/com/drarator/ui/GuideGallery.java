package com.drarator.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The recommend gallery. While the user scrolls it, RecommendActivity's timer task waits; when the
 * finger is lifted, timeFlag false lets the activity's time thread wake the task again.
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {
	private RecommendActivity imageActivity;

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageActivity(RecommendActivity imageActivity) {
		this.imageActivity = imageActivity;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		synchronized (imageActivity.timeTaks) {
			imageActivity.timeTaks.timeCondition = false;
		}
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			imageActivity.timeFlag = false;
		}
		return super.onTouchEvent(event);
	}
}

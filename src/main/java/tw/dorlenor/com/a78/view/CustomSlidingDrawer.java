/*
 * A SlidingDrawer with a lock switch: while locked it reports touches as unhandled and applies
 * SlidingDrawer's own lock(), so the user cannot drag it open or closed.
 */
package tw.dorlenor.com.a78.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SlidingDrawer;

public class CustomSlidingDrawer extends SlidingDrawer {
	private boolean locked = false;
	public CustomSlidingDrawer(Context context) {
		super(context, null, 0);
	}
	public CustomSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	public CustomSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false tells the framework the touch was not consumed.
		return locked ? false : super.onTouchEvent(event);
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
		if (locked) {
			lock();
		} else {
			unlock();
		}
	}
	
	public boolean isLocked() {
		return locked;
	}
}

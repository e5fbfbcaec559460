package tw.dorlenor.com.a78.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The member library's pull-to-refresh list, under the app's name: setonRefreshListener,
 * setRefreshable, onRefreshComplete and setAdapter are the library's.
 */
public class RefreshListView extends com.bellero.lcrmlibrary.view.RefreshListView {

	public interface OnRefreshListener extends com.bellero.lcrmlibrary.view.RefreshListView.OnRefreshListener {
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

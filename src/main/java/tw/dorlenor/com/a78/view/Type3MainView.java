package tw.dorlenor.com.a78.view;

import android.content.Context;

/**
 * Main menu layout 3 (AccountEvent laid=3). Shows the app's modules as the list menu does.
 */
public class Type3MainView extends Type4MainView {

	public Type3MainView(Context context, String aid, String pid) {
		super(context, aid, pid);
	}
}

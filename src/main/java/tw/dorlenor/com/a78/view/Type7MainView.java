package tw.dorlenor.com.a78.view;

import android.content.Context;

/**
 * Main menu layout 7 (AccountEvent laid=7). Shows the app's modules as the list menu does.
 */
public class Type7MainView extends Type4MainView {

	public Type7MainView(Context context, String aid, String pid) {
		super(context, aid, pid);
	}
}

package tw.dorlenor.com.a78.view;

import android.content.Context;

/**
 * Main menu layout 6 (AccountEvent laid=6). Shows the app's modules as the list menu does.
 */
public class Type6MainView extends Type4MainView {

	public Type6MainView(Context context, String aid, String pid) {
		super(context, aid, pid);
	}
}

package tw.dorlenor.com.a78.view;

import android.content.Context;

/**
 * Main menu layout 2 (AccountEvent laid=2). Shows the app's modules as the list menu does.
 */
public class Type2MainView extends Type4MainView {

	public Type2MainView(Context context, String aid, String pid) {
		super(context, aid, pid);
	}
}

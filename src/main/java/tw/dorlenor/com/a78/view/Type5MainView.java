package tw.dorlenor.com.a78.view;

import android.content.Context;

/**
 * Main menu layout 5 (AccountEvent laid=5). Shows the app's modules as the list menu does.
 */
public class Type5MainView extends Type4MainView {

	public Type5MainView(Context context, String aid, String pid) {
		super(context, aid, pid);
	}
}

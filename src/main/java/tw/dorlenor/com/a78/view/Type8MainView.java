package tw.dorlenor.com.a78.view;

import android.content.Context;

/**
 * Main menu layout 8 (AccountEvent laid=8). Shows the app's modules as the list menu does.
 */
public class Type8MainView extends Type4MainView {

	public Type8MainView(Context context, String aid, String pid) {
		super(context, aid, pid);
	}
}

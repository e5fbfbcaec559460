package tw.dorlenor.com.a78.view;

import android.content.Context;

/**
 * Main menu layout 9 (AccountEvent laid=9). Shows the app's modules as the list menu does.
 */
public class Type9MainView extends Type4MainView {

	public Type9MainView(Context context, String aid, String pid) {
		super(context, aid, pid);
	}
}

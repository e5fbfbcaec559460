package tw.dorlenor.com.a78.view;

import android.content.Context;

/**
 * Main menu layout 1 (AccountEvent laid=1). Shows the app's modules as the list menu does.
 */
public class Type1MainView extends Type4MainView {

	public Type1MainView(Context context, String aid, String pid) {
		super(context, aid, pid);
	}
}

package tw.dorlenor.com.a78.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The cart drawer of the PayPal store screens: the commodity module's cart drawer (setCID,
 * updateCert, syncLCRM, updateView), under the name these screens use.
 */
public class ShoppingPaypalCertSlidingDrawer extends ShoppingCertSlidingDrawer {

	public ShoppingPaypalCertSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

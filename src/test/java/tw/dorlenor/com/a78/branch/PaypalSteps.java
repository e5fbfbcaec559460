/*
 * Drives the PayPal approval page inside a PaypalDialog by hand. page finds the dialog's WebView.
 * approve requests the page's approve link itself and hands PayPal's redirect to the client the
 * dialog installed on that WebView. cancel hands the same client a cancel address. Both need the
 * dialog already showing its page.
 */
package tw.dorlenor.com.a78.branch;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.net.HttpURLConnection;
import java.net.URL;

import tw.dorlenor.com.a78.view.PaypalDialog;

/** What the buyer does on PayPal's approval page, which Robolectric's WebView does not run. */
final class PaypalSteps {

	static WebView page(PaypalDialog dialog) {
		return find(dialog.getWindow().getDecorView());
	}

	/**
	 * Searches depth-first, children in index order, and returns the first WebView met, or null
	 * when the tree holds none.
	 */
	private static WebView find(android.view.View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Follows the page's approve link: PayPal records the buyer and sends the browser on. */
	static void approve(PaypalDialog dialog) throws Exception {
		WebView web = page(dialog);
		String pageUrl = shadowOf(web).getLastLoadedUrl();
		// Keeps everything after the first "token=", so the token must be the last parameter of
		// the page's URL.
		String token = pageUrl.substring(pageUrl.indexOf("token=") + 6);
		HttpURLConnection link = (HttpURLConnection) new URL(pageUrl.replace("paypal-login?", "paypal-login/approve?")).openConnection();
		// With redirects off, reading the header sends the request and yields the address PayPal
		// would send the browser to.
		link.setInstanceFollowRedirects(false);
		String next = link.getHeaderField("Location");
		link.disconnect();
		// The redirect must carry this checkout's token.
		if (!next.contains(token)) {
			throw new AssertionError(next);
		}
		// Hands the redirect to the dialog's client as if the page had navigated there.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
	}

	static void cancel(PaypalDialog dialog) {
		WebView web = page(dialog);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://cancel?token=x");
	}
}

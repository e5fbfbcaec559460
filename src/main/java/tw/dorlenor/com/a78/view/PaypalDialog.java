package tw.dorlenor.com.a78.view;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;

/**
 * PayPal's approval page in a WebView. PayPal sends the buyer on to the return URL given to
 * SetExpressCheckout (https://success...) or to the cancel URL (https://cancel...): the first
 * reports its query parameters to onComplete, the second calls onCancel; a page that fails to load
 * calls onError.
 */
public class PaypalDialog extends Dialog {

	static final String RETURN_URL = "https://success";
	static final String CANCEL_URL = "https://cancel";

	private Facebook.DialogListener mListener;

	public PaypalDialog(Context context, String url, Facebook.DialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mListener = listener;
		WebView webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(RETURN_URL)) {
					Uri uri = Uri.parse(url);
					Bundle values = new Bundle();
					for (String name : uri.getQueryParameterNames()) {
						values.putString(name, uri.getQueryParameter(name));
					}
					dismiss();
					mListener.onComplete(values);
					return true;
				} else if (url.startsWith(CANCEL_URL)) {
					mListener.onCancel();
					if (isShowing()) {
						dismiss();
					}
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dismiss();
				mListener.onError(new DialogError(description));
			}
		});
		webView.loadUrl(url);
		setContentView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}

/*
 * Starts WebViewActivity with a url and title extra, as a link module does, then checks the title
 * bar and the page loaded in the WebView. It then clicks the refresh, page-back and close buttons
 * and checks the effect of each through Robolectric's ShadowWebView.
 */
package tw.dorlenor.com.a78.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import tw.dorlenor.com.a78.AppTestCase;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.WebViewActivity;

public class WebViewActivityTest extends AppTestCase {

	/** The menu's link modules open the page with its title; the bar's buttons drive the page. */
	@Test
	public void showsThePageAndItsButtonsDriveIt() {
		Intent intent = new Intent().putExtra("url", stub.base() + "/files/site.html").putExtra("title", "官方網站");
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

		assertEquals("官方網站", ((TextView) activity.findViewById(R.id.module_2_title_name)).getText().toString());
		// The WebView is the first child of webview_layout.
		WebView web = (WebView) ((FrameLayout) activity.findViewById(R.id.webview_layout)).getChildAt(0);
		ShadowWebView page = shadowOf(web);
		assertEquals(stub.base() + "/files/site.html", page.getLastLoadedUrl());

		activity.findViewById(R.id.btn_web_refresh).performClick();
		assertEquals(1, page.getReloadInvocations());
		// Set before the click so the page reports history to go back through.
		page.setCanGoBack(true);
		activity.findViewById(R.id.btn_web_back).performClick();
		assertEquals(1, page.getGoBackInvocations());

		activity.findViewById(R.id.btn_back).performClick();
		// btn_back closes the screen, unlike btn_web_back, which moves the page back.
		assertTrue(activity.isFinishing());
	}
}

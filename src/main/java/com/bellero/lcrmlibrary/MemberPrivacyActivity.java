/*
 * Shows the member rules page: onCreate sends GetPrivacyEvent, and mHandler parses the XML reply
 * and renders the text of its first <content> element in the WebView.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.bellero.lcrm.LCRMSession;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetPrivacyEvent;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The member rules / privacy policy (get_privacy_policy; its HTML <content> is shown).
 */
public class MemberPrivacyActivity extends Activity {
	private WebView mContent;
	private RelativeLayout mBtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_privacy);
		// The layout reuses the member_info id for its WebView.
		mContent = (WebView) findViewById(R.id.member_info);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		GetPrivacyEvent event = new GetPrivacyEvent(this);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	@Override
	public void onBackPressed() {
		// finish comes first, then the right-slide animation, so the screen slides out to the
		// right.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Only successful GetPrivacyEvent replies are handled; anything else leaves the view
			// empty.
			if (msg.what != ConnectionEvent.SUCCESS || !getClassName(msg).equals(GetPrivacyEvent.class.getName())) {
				return;
			}
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))).getDocumentElement();
				NodeList content = root.getElementsByTagName("content");
				if (content.getLength() > 0) {
					// getTextContent returns the element's text, so HTML sent as escaped text or
					// CDATA arrives as markup; it is wrapped in a page that declares UTF-8, and
					// the APT host as base URL lets relative links and images resolve.
					mContent.loadDataWithBaseURL(LCRMSession.getAPTHost(), "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body>"
							+ content.item(0).getTextContent() + "</body></html>", "text/html", "utf-8", null);
				}
			} catch (Exception e) {
				// XML and encoding errors are only printed; the view stays empty.
				e.printStackTrace();
			}
		}
	};
}

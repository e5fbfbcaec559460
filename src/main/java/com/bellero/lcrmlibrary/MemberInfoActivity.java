/*
 * Shows a web page in a WebView, chosen by whether a module was passed. With a MemberModuleObject
 * in the "module" extra, onCreate sends GetWebViewEvent with the module's apid and moid; otherwise
 * it sends GetExplainEvent. Both replies reach mHandler, which parses the XML and loads the link
 * it finds.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetExplainEvent;
import com.bellero.lcrm.connection.event.GetWebViewEvent;
import com.bellero.lcrm.object.MemberModuleObject;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 會員權益 / 個人資訊: the page of the member module (extra "module"), or the member explanation
 * when no module is given.
 */
public class MemberInfoActivity extends Activity {
	private WebView mInfo;
	private RelativeLayout mBtnBack;
	private MemberModuleObject mModule;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_info);
		mInfo = (WebView) findViewById(R.id.member_info);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		// Null when the caller passed no module; that alone decides which request onCreate sends.
		mModule = (MemberModuleObject) getIntent().getSerializableExtra("module");
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (mModule != null) {
			GetWebViewEvent event = new GetWebViewEvent(this, mModule.apid, mModule.moid);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		} else {
			GetExplainEvent event = new GetExplainEvent(this);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * One handler serves both request types; the replying event's class name, from getClassName,
	 * decides which tag is read.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			String name = getClassName(msg);
			// Failed replies and replies of other events are dropped, so the page stays blank on
			// error.
			if (msg.what != ConnectionEvent.SUCCESS || !(name.equals(GetWebViewEvent.class.getName()) || name.equals(GetExplainEvent.class.getName()))) {
				return;
			}
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))).getDocumentElement();
				// Module pages carry their link in <url>, the explanation in <explain_link>.
				NodeList url = root.getElementsByTagName(name.equals(GetWebViewEvent.class.getName()) ? "url" : "explain_link");
				// Loads only when the tag exists and has text; an empty tag has no first child and
				// is skipped.
				if (url.getLength() > 0 && url.item(0).getFirstChild() != null) {
					mInfo.loadUrl(url.item(0).getFirstChild().getNodeValue());
				}
			} catch (Exception e) {
				// Parse and encoding errors are only printed; the page stays blank.
				e.printStackTrace();
			}
		}
	};
}

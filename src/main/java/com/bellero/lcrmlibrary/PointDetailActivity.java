/*
 * Shows the detail of one point record. onCreate reads the moid, apid and p_id extras and queues a
 * GetPointDetailEvent with the stored account's m_id. mHandler then fills the title, date and web
 * content from the XML reply. The request is sent once per creation, and nothing is filled in
 * until a successful reply arrives.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.LCRMSession;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetPointDetailEvent;
import com.bellero.lcrm.object.PointDetailObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PointDetailActivity extends Activity {
	private RelativeLayout mBtnBack;
	private WebView mContent;
	private String mMoid, mApid, mPid;
	private TextView mTitle, mDate;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_point_detail);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mContent = (WebView) findViewById(R.id.point_content);
		mTitle = (TextView) findViewById(R.id.point_title);
		mDate = (TextView) findViewById(R.id.point_date);
		// Extras are read as Strings; an absent extra gives null, which is passed on to the
		// request unchanged.
		mMoid = getIntent().getStringExtra("moid");
		mApid = getIntent().getStringExtra("apid");
		mPid = getIntent().getStringExtra("p_id");
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		

		
		GetPointDetailEvent GetPointDetail;

		// The stored account from LCRMUtility supplies the member id, so this screen expects a
		// logged-in user.
		GetPointDetail = new GetPointDetailEvent(this, mMoid, mApid, LCRMUtility.getUserAccount(this).m_id,
				mPid);
		GetPointDetail.setHandler(mHandler);

		ConnectionService.getInstance().addAction(GetPointDetail);
	}
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {

			// Only GetPointDetailEvent replies with ConnectionEvent.SUCCESS are handled. Other
			// results and parse exceptions leave the views as they were.
			if (this.getClassName(msg).equals(GetPointDetailEvent.class.getName())) {

				if (msg.what == ConnectionEvent.SUCCESS) {

					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					Document xmlDoc = null;
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						/** 文件格式為 `UTF-8` */

						xmlDoc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element rootElement = xmlDoc.getDocumentElement();
						/** 尋找 get_module_content 節點資料 */
						NodeList nodeList_element = rootElement.getElementsByTagName("get_module_content");

						// Only the first get_module_content node is read; a reply without one
						// changes nothing.
						if (nodeList_element.getLength() > 0) {
							PointDetailObject pointDetailObject = new PointDetailObject();
							pointDetailObject.setDatas(nodeList_element.item(0).getChildNodes());
							// The content is wrapped in a minimal HTML page that declares UTF-8.
							// LCRMSession.getAPTHost() is the base URL, so relative links and
							// images in the content resolve against that host.
							mContent.loadDataWithBaseURL(LCRMSession.getAPTHost() , "<html><head>"
									+ "<meta http-equiv=\"Content-Type\" content=\"text/html charset=" + "utf-8" + "\" />" + "</head>"
									+ "<body>" + pointDetailObject.content + "</body></html>", "text/html", "utf-8", null);
							mTitle.setText(pointDetailObject.content_title);
							mDate.setText(pointDetailObject.date);
						}
						return;
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}

				}
			}
		}
	};
}

/*
 * Shows one notification in full. onCreate reads the moid, apid and s_id extras and sends a detail
 * request with the signed-in member's m_id. The handler parses the XML reply and takes the first
 * get_module_content element. It puts that element's content into the WebView and its title and
 * date into the text views.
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
import com.bellero.lcrm.connection.event.GetNotifyDetailEvent;
import com.bellero.lcrm.object.NotifyDetailObject;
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

public class MemberNotifyDetailActivity extends Activity{
	private TextView mTitle;
	private TextView mDate;
	private WebView mContent;
	private RelativeLayout mBtnBack;
	private String mApid;
	private String mSid;
	private String mMoid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_notify_detail);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mContent = (WebView) findViewById(R.id.notify_content);
		mTitle = (TextView) findViewById(R.id.notify_title);
		mDate = (TextView) findViewById(R.id.notify_date);
		mMoid = getIntent().getStringExtra("moid");
		mApid = getIntent().getStringExtra("apid");
		mSid = getIntent().getStringExtra("s_id");
		// The member id comes from the stored account, so the request is tied to the current user.
		GetNotifyDetailEvent detail = new GetNotifyDetailEvent(this,mMoid,mApid,mSid,LCRMUtility.getUserAccount(this).m_id);
		detail.setHandler(mHandler);
		ConnectionService.getInstance().addAction(detail);
		// Back closes the screen with the same slide-right animation used elsewhere in the
		// library.
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				MemberNotifyDetailActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
	}
	
	EventHandler mHandler = new EventHandler(){
		@SuppressWarnings("unused")
		@Override
		public void dispatchMessage(Message msg) {
			// Only successful replies to this screen's own request are handled; other result codes
			// are ignored.
			if(getClassName(msg).equals(GetNotifyDetailEvent.class.getName())){
				switch(msg.what){
				case ConnectionEvent.SUCCESS:
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						Document doc = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();
						NodeList list = rootElement.getElementsByTagName("get_module_content");
						// If the reply has no such element, the views keep their layout defaults.
						if(list.getLength()>0){
							NotifyDetailObject notifyDetail = new NotifyDetailObject();
							notifyDetail.setDatas(list.item(0).getChildNodes());
							// The body fragment is wrapped in a minimal HTML page declaring UTF-8.
							// The API host is used as the base URL, so relative links and images
							// in the content resolve against it.
							mContent.loadDataWithBaseURL(LCRMSession.getAPTHost(), "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>" + notifyDetail.content +"</body></html>" , "text/html", "utf-8",null);
							mTitle.setText(notifyDetail.title);
							mDate.setText(notifyDetail.date);
						}
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
		
	};
}

/*
 * Shows the current password of the account returned by LCRMUtility.getUserAccount and lets the
 * user submit a new one. onCreate reads the module ids from the launching intent, queues a
 * GetShowPasswordEvent on the shared ConnectionService and wires the back and send buttons. The
 * send button queues a ChangePWEvent once both new-password fields agree. Both requests report
 * back through mHandler, which parses each XML reply with DOM. The show-password reply fills the
 * current-password label, and the change reply shows the server message and closes the screen on a
 * success code.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ChangePWEvent;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetShowPasswordEvent;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ChangePWActivity extends Activity {

	private Context mContext;
	private EditText mMyNewPW;
	private EditText mMyNewPWConfirm;
	private TextView mMyPW; 

	private RelativeLayout mBtnSend;
	private ImageView mBack;

	/**
	 * This is set only when the intent carries a "module" extra. mMoid and mApid are copied from
	 * it and stay null otherwise, yet both are still passed to each request.
	 */
	private MemberModuleObject mModule;

	private String mMoid;
	private String mApid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.activity_change_password);
		mMyPW = (TextView) findViewById(R.id.my_pw);
		mMyNewPW = (EditText) findViewById(R.id.edit_my_pw);
		mMyNewPWConfirm = (EditText) findViewById(R.id.edit_my_pw_confirm);
		mBtnSend = (RelativeLayout) findViewById(R.id.btn_confirm_edit);
		mBack = (ImageView) findViewById(R.id.btn_back_img);

		if (getIntent().getSerializableExtra("module") != null) {
			mModule = (MemberModuleObject) getIntent().getSerializableExtra("module");
			mMoid = mModule.moid;
			mApid = mModule.apid;
		}

		// The current password is requested on every creation, before the buttons are wired, and
		// appears once the reply reaches mHandler. The account id is looked up again at each
		// request instead of being stored.
		GetShowPasswordEvent getShow = new GetShowPasswordEvent(mContext, mMoid, mApid, "4", LCRMUtility.getUserAccount(mContext).m_id);
		getShow.setHandler(mHandler);
		ConnectionService.getInstance().addAction(getShow);

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		mBtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only equality is checked, so two empty fields also match and send a request. The
				// value sent is read from the first field.
				if(mMyNewPW.getText().toString().equals(mMyNewPWConfirm.getText().toString())){

					ChangePWEvent change = new ChangePWEvent(mContext, mMoid, mApid, "4", LCRMUtility.getUserAccount(mContext).m_id, mMyNewPW.getText().toString());
					change.setHandler(mHandler);
					ConnectionService.getInstance().addAction(change);
				} else {

					Toast.makeText(mContext, mContext.getResources().getString(R.string.text_input_correct_pw), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Receives the replies to both queued events and routes them by the event class name the
	 * message carries. Only messages whose what equals ConnectionEvent.SUCCESS are acted on; any
	 * other message is dropped without feedback.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {

			if (getClassName(msg).equals(ChangePWEvent.class.getName())) {

				if ((msg.what == ConnectionEvent.SUCCESS)) {

					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder;

						builder = factory.newDocumentBuilder();
						// The reply string in msg.obj is turned back into UTF-8 bytes for the DOM
						// parser.
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj)
								.getBytes("utf-8"))));

						Element root = document.getDocumentElement();
						// Only the first statusCode and the first message element are read.
						// getElementsByTagName also finds them when they are nested below the
						// root.
						NodeList status = root.getElementsByTagName("statusCode");
						NodeList message = root.getElementsByTagName("message");

						if(status.getLength()>0){
							Element contentElement = (Element) status.item(0);
							// On S204 the screen closes, but the message below is still shown as a
							// toast. For any other code the toast is the only feedback.
							if(contentElement.getFirstChild().getNodeValue().equals("S204")){
								finish();
								overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
							}
							if(message.getLength() > 0 && message.item(0).getFirstChild() != null){
								Element msgElement = (Element) message.item(0);
								String info = msgElement.getFirstChild().getNodeValue();
								Toast.makeText(mContext, info, Toast.LENGTH_SHORT).show();
							}
						}
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetShowPasswordEvent.class.getName())) {

				if ((msg.what == ConnectionEvent.SUCCESS)) {

					try {
						
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder;

						builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj)
								.getBytes("utf-8"))));
						
						// nowpsd holds the current password. getTextContent joins all text beneath
						// it, so an empty element sets an empty label.
						NodeList nowPW = document.getDocumentElement().getElementsByTagName("nowpsd");
						
						System.out.println("@@@@@@"+ nowPW.getLength());
						
						if(nowPW.getLength()>0){
							Element contentElement = (Element) nowPW.item(0);
							String pw = contentElement.getTextContent();
							mMyPW.setText(pw);
						}
						
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetShowPasswordEvent.class.getName())) {

				if ((msg.what == ConnectionEvent.SUCCESS)) {

					try {

						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder;

						builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj)
								.getBytes("utf-8"))));
						document.getDocumentElement();

					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}

/*
 * Shows a coupon info message. onCreate reads the apid, cid and moid extras, queues one info
 * request and wires the back button. When the answer arrives, mHandler puts the text of the first
 * message element of a successful XML answer into the text view. Failed or unparsable answers
 * leave the view as inflated.
 */
package com.bellero.couponmodule;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.connection.event.ConnectionEvent;
import com.bellero.couponmodule.connection.event.EventHandler;
import com.bellero.couponmodule.connection.event.GetCouponInfoEvent;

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

public class CouponInfoActivity extends BaseActivity {
	
	private TextView mInfo;
	private RelativeLayout mBtnBack;
	
	private Context mContext;
	
	private String mApid = "";
	private String mCid = "";
	private String mMoid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_coupon_info);
		mInfo = (TextView) findViewById(R.id.coupon_info);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		
		
		mApid = getIntent().getStringExtra("apid");
		mCid = getIntent().getStringExtra("cid");
		mMoid = getIntent().getStringExtra("moid");

		// The event takes apid, moid and cid in that order, which differs from the order the
		// extras are read.
		GetCouponInfoEvent info = new GetCouponInfoEvent(mContext, mApid, mMoid, mCid);
		info.setHandler(mHandler);
		ConnectionService.getInstance().addAction(info);
		
		mBtnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}

		});

	}
	
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			// Only answers from GetCouponInfoEvent are handled, and only when they report SUCCESS.
			if (getClassName(msg).equals(GetCouponInfoEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					Document document = null;
					DocumentBuilder builder = null;
					try {
						builder = factory.newDocumentBuilder();
						InputSource inputSource = new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8")));
						document = builder.parse(inputSource);
						Element root = document.getDocumentElement();
						
						NodeList nodes = root.getElementsByTagName("message");
						// Skips a missing message element and an empty one, whose first child is
						// null, leaving the text unchanged.
						if (nodes.getLength() > 0 && nodes.item(0).getFirstChild() != null){
		                    String message = nodes.item(0).getFirstChild().getNodeValue();
		                    mInfo.setText(message);
		                } 

					} catch (SAXException e) {
						// Parse errors are only printed; the screen keeps the text it was inflated
						// with.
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

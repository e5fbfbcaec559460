/*
 * Lets the user request a password by e-mail address or phone number, with the mode picked by an
 * intent extra that decides which input layout is visible. Tapping the request button checks the
 * input, then queues a GetPasswordEvent on the ConnectionService singleton with mHanler attached.
 * The handler parses the XML reply and passes the server's message to buildAlertDialog. Status
 * L000 yields an alert whose button closes this activity with RESULT_OK, and any other status
 * yields an alert that only dismisses itself.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetPasswordEvent;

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

public class GetPasswordActivity extends Activity implements View.OnClickListener{
	
	private RelativeLayout mBack;
	private RelativeLayout mGetPW;
	
	private Dialog mAlertDialog;
	private LayoutInflater mInflater;
	private View mAlertView;
	/**
	 * Intent extra key for the mode; any value other than MODE_EMAIL is handled as phone mode.
	 */
	public static final String MODE="mode";
	public static final int MODE_EMAIL=0;
	public static final int MODE_PHONE=1;
	
	private LinearLayout mEmailLayout;
	private LinearLayout mPhoneLayout;
	private int mGetMode;
	
	private EditText mEmail;
	private EditText mPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_password);
		
		mBack=(RelativeLayout)findViewById(R.id.btn_back);
		mGetPW=(RelativeLayout)findViewById(R.id.btn_getpw);
		mEmailLayout=(LinearLayout)findViewById(R.id.getpw_email_layout);
		mPhoneLayout=(LinearLayout)findViewById(R.id.getpw_phone_layout);
		mEmail=(EditText)findViewById(R.id.input_email);
		mPhone=(EditText)findViewById(R.id.input_phone);
		
		// One dialog instance is reused for every alert, and buildAlertDialog swaps in new content
		// each time.
		mAlertDialog = new Dialog(this,R.style.CustomDialogTheme);
		mInflater=(LayoutInflater)GetPasswordActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Falls back to e-mail mode when the caller passes no extra.
		mGetMode= getIntent().getIntExtra(MODE, MODE_EMAIL);
		
		if (mGetMode==MODE_EMAIL) {
			mEmailLayout.setVisibility(View.VISIBLE);
			mPhoneLayout.setVisibility(View.GONE);
		}else {
			mEmailLayout.setVisibility(View.GONE);
			mPhoneLayout.setVisibility(View.VISIBLE);
		}
		
		mBack.setOnClickListener(this);
		mGetPW.setOnClickListener(this);
	}
	
	/**
	 * Type 0 hides the image and closes the activity, and type 1 hides the image and only
	 * dismisses the dialog; any other type leaves the button without a listener.
	 */
	void buildAlertDialog(int type,String message){
		// A fresh view is inflated per call, so listeners set for an earlier alert are not kept.
		mAlertView=mInflater.inflate(R.layout.view_message_alert, null);
		mAlertDialog.setContentView(mAlertView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		RelativeLayout close=(RelativeLayout)mAlertView.findViewById(R.id.btn_ok);
		TextView msg=(TextView)mAlertView.findViewById(R.id.alert_msg);
		ImageView img=(ImageView)mAlertView.findViewById(R.id.alert_img);
		msg.setText(message);
		
		if (type==0) {
			img.setVisibility(View.GONE);
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An empty intent with RESULT_OK tells the caller that the server accepted the
					// request.
					Intent intent = new Intent();  
					GetPasswordActivity.this.setResult(RESULT_OK, intent);
					GetPasswordActivity.this.finish();
					GetPasswordActivity.this.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
					mAlertDialog.dismiss();
				}
			});
			
		}else if (type==1) {
			img.setVisibility(View.GONE);
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mAlertDialog.dismiss();
				}
			});
		}
		mAlertDialog.show();
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btn_back) {
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}else if (v.getId()==R.id.btn_getpw) {
			if (mGetMode==MODE_EMAIL) {
				// E-mail mode checks the text against Android's EMAIL_ADDRESS pattern before
				// anything is sent.
				if(Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches()){
					GetPasswordEvent get = new GetPasswordEvent(this, 
							mEmail.getText().toString());
					get.setHandler(mHanler);
					// The request runs asynchronously, and its reply comes back through
					// mHanler.dispatchMessage.
					ConnectionService.getInstance().addAction(get);
				}else{
					Toast.makeText(GetPasswordActivity.this, "\ufffd\u043f\ufffdJ\ufffd\ufffd\ufffdT\ufffd\ufffdE-mail", Toast.LENGTH_SHORT).show();
				}
			}else{
				// Phone mode only requires non-empty text, so an input such as "12" is still sent.
				if (mPhone.getText().length()>0) {
					GetPasswordEvent get = new GetPasswordEvent(this, 
					mPhone.getText().toString());
					get.setHandler(mHanler);
					ConnectionService.getInstance().addAction(get);
					
				}else{
					Toast.makeText(GetPasswordActivity.this, "\ufffd\u043f\ufffdJ\ufffd\ufffd\ufffdT\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdX", Toast.LENGTH_SHORT).show();
				}
				
			}
		}
		
	}
	
	EventHandler mHanler=new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Only messages tagged with GetPasswordEvent's class name are handled here; all others
			// are ignored.
			if(getClassName(msg).equals(GetPasswordEvent.class.getName())){
				// Only SUCCESS is handled, so any other result code leaves the screen unchanged.
				switch(msg.what){
				// successful response: parse the returned XML status and message
				case ConnectionEvent.SUCCESS:
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db;
					try {
						db = dbf.newDocumentBuilder();
						// msg.obj is expected to be the XML reply as a String, which is encoded as
						// UTF-8 bytes for the parser.
						Document doc = db.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root=doc.getDocumentElement();
						// Only the first statusCode element is read. For example, a reply with
						// status L000 and message "sent" shows "sent", and tapping OK finishes the
						// activity.
						NodeList item=root.getElementsByTagName("statusCode");
						if (item.getLength()>0){
							Element ele=(Element)item.item(0);
							if (ele.getTextContent().equals("L000")){
								// If the reply has no message element, no alert is shown for that
								// status.
								NodeList item2=root.getElementsByTagName("message");
								if (item2.getLength()>0){
									Element ele2=(Element)item2.item(0);
									buildAlertDialog(0, ele2.getTextContent());
								}
							}else{
								NodeList item2=root.getElementsByTagName("message");
								if (item2.getLength()>0){
									Element ele2=(Element)item2.item(0);
									buildAlertDialog(1, ele2.getTextContent());
								}
							}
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

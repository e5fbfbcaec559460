/*
 * Confirms a phone number by SMS code using three mutually exclusive layouts: show phone, edit
 * phone and enter code. Next sends a SendCertificationEvent for mPhoneString and switches to the
 * code layout. Edit lets the user type a new number, confirming it sends the code there, and
 * Resend repeats the send. Confirm sends a VerifyEvent with the typed code. mHandler parses the
 * XML replies: statusCode "C000" on a send shows a dialog that opens the code layout, any other
 * code toasts the server message. "D000" on a verify shows a success dialog that returns RESULT_OK
 * and finishes, any other code shows a failure dialog.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import com.bellero.lcrm.connection.event.SendCertificationEvent;
import com.bellero.lcrm.connection.event.VerifyEvent;
import com.bellero.lcrm.tool.BelleRoLog;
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

/**
 * 發送簡訊認證
 */
public class SMSVerifyActivity extends Activity {
	
	/**
	 * Intent extra key a caller uses to pass the starting phone number.
	 */
	public static final String PHONE = "phone";

	/**
	 * Set true by Next and false by Edit.
	 */
	private boolean mFirstSend = false;
	
	// Buttons
	private RelativeLayout mBack;
	private RelativeLayout mConfirm;
	private RelativeLayout mResend;
	
	private RelativeLayout mBtnEditConfirm;
	private RelativeLayout mBtnEdit;
	private RelativeLayout mBtnNext;
	
	private EditText mCode;
	
	private LinearLayout mShowPhoneLayout;
	
	private LinearLayout mEditPhoneLayout;
	
	private LinearLayout mVerifyPhoneLayout;
	
	private TextView mPhone;
	private EditText mEditPhone;
	/**
	 * The number used for every send and for verification. It starts from the PHONE extra, is
	 * replaced by the edited text when an edit is confirmed, and stays null if the extra is
	 * absent.
	 */
	private String mPhoneString;
	
	// Alert Dialog
	private Dialog mAlertDialog;
	private View mAlertView;
	
	private LayoutInflater mInflater;
	
   	@Override
   	protected void onCreate(Bundle savedInstanceState) {
   		super.onCreate(savedInstanceState);
   		setContentView(R.layout.activity_sms_verify);
   		
   		mBack = (RelativeLayout) findViewById(R.id.btn_back);
   		
   		mConfirm = (RelativeLayout) findViewById(R.id.btn_sms_confirm);
   		
   		mResend = (RelativeLayout) findViewById(R.id.btn_resend);
   		
   		mCode = (EditText) findViewById(R.id.my_sms);
   		
   		mShowPhoneLayout = (LinearLayout) findViewById(R.id.show_phone_layout);
   		
   		mEditPhoneLayout = (LinearLayout) findViewById(R.id.edit_phone_layout);
   		
   		mVerifyPhoneLayout = (LinearLayout) findViewById(R.id.verify_sms_layout);
   		
   		mPhone = (TextView) findViewById(R.id.current_phone);
   		
   		mEditPhone = (EditText) findViewById(R.id.edit_my_phone);
   		
   		mBtnEdit = (RelativeLayout) findViewById(R.id.btn_edit_phone);
   		
   		mBtnNext = (RelativeLayout) findViewById(R.id.btn_next);
   		
   		mBtnEditConfirm = (RelativeLayout)findViewById(R.id.btn_confirm_edit);
   		
   		// One Dialog instance is reused; buildAlertDialog replaces its content view on each call.
   		mAlertDialog = new Dialog(this, R.style.CustomDialogTheme);
   		mInflater = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE));
   		
   		if(getIntent().getStringExtra(PHONE) != null) {
   			// 取得電話號碼
   			mPhoneString = getIntent().getStringExtra(PHONE);
   			mPhone.setText(mPhoneString);
   		}
   		
   		// Every button handler keeps exactly one of these three layouts visible; this is the
   		// starting state.
   		mShowPhoneLayout.setVisibility(View.VISIBLE);
   		mEditPhoneLayout.setVisibility(View.GONE);
   		mVerifyPhoneLayout.setVisibility(View.GONE);
   		
   		// 修改電話號碼
   		mBtnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				mFirstSend = false;
				
				mShowPhoneLayout.setVisibility(View.GONE);
		   		mEditPhoneLayout.setVisibility(View.VISIBLE);
		   		mVerifyPhoneLayout.setVisibility(View.GONE);
			}
		});
   		
   		mBtnEditConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 重新發送驗證碼
				mPhoneString = mEditPhone.getText().toString();
				// mPhoneString is updated before the send, so later Resend and Confirm use the
				// edited number. The edit layout stays shown until the "C000" dialog's button
				// switches to the code layout.
				SendCertificationEvent check = new SendCertificationEvent(SMSVerifyActivity.this, null, mEditPhone.getText().toString(), LCRMUtility.getUserAccount(SMSVerifyActivity.this).m_id);
		   		check.setHandler(mHandler);
		   		ConnectionService.getInstance().addAction(check);
			}
		});
   		
   		
   		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Back also reports RESULT_OK, with an empty Intent, before finishing.
				SMSVerifyActivity.this.setResult(RESULT_OK, intent);
				SMSVerifyActivity.this.finish();
				SMSVerifyActivity.this.overridePendingTransition(R.anim.push_right_in,
							 			R.anim.push_right_out);
			}
		});
   		
   		mConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty code sends nothing.
				if(mCode.getText().length() > 0){
					
					// The code is checked against mPhoneString, the number the code was last sent
					// to.
					VerifyEvent verify = new VerifyEvent(SMSVerifyActivity.this, 1, LCRMUtility.getUserAccount(SMSVerifyActivity.this).m_id, mCode.getText().toString(), mPhoneString);
					verify.setHandler(mHandler);
					ConnectionService.getInstance().addAction(verify);
				}
			}
		});
   		
   		mBtnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// 發送驗證碼
				mFirstSend = true;
				// The switch to the code layout happens at once, without waiting for the reply. A
				// "C000" reply later shows a dialog whose button sets the same layout again.
				SendCertificationEvent check = new SendCertificationEvent(SMSVerifyActivity.this, null, mPhoneString, LCRMUtility.getUserAccount(SMSVerifyActivity.this).m_id);
		   		check.setHandler(mHandler);
		   		ConnectionService.getInstance().addAction(check);
				
				mShowPhoneLayout.setVisibility(View.GONE);
		   		mEditPhoneLayout.setVisibility(View.GONE);
		   		mVerifyPhoneLayout.setVisibility(View.VISIBLE);
			}
		});
   		
   		
   		mResend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// 重新發送驗證碼
				SendCertificationEvent send = new SendCertificationEvent(SMSVerifyActivity.this, null, mPhoneString, LCRMUtility.getUserAccount(SMSVerifyActivity.this).m_id);
		   		send.setHandler(mHandler);
		   		ConnectionService.getInstance().addAction(send);
				
			}
		});
   	}
   	
   	
   	
	/**
	 * Replies whose what is not SUCCESS, and events of any other class, are ignored without
	 * feedback.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(SendCertificationEvent.class.getName())){
				
				//請求成功
				if(msg.what == ConnectionEvent.SUCCESS){
					
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
				    DocumentBuilder db = null;    
					try {
						db = dbf.newDocumentBuilder();
					    Document doc = null;   
					    Element elementRoot = null;
					    
						doc = db.parse(new InputSource(new ByteArrayInputStream(((String)(msg.obj)).getBytes("utf-8"))));
						elementRoot = doc.getDocumentElement();
						NodeList status_code = elementRoot.getElementsByTagName("statusCode"); 
						
						// If the reply has no statusCode element, nothing is shown to the user.
						if(status_code.getLength() > 0){
							Element statusCode = (Element)status_code.item(0);
							
							// 發送成功
							if(statusCode.getFirstChild().getNodeValue().equals("C000")){
								buildAlertDialog(0, getResources().getString(R.string.text_verify_email_hint3), new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mAlertDialog.dismiss();
										mShowPhoneLayout.setVisibility(View.GONE);
								   		mEditPhoneLayout.setVisibility(View.GONE);
								   		mVerifyPhoneLayout.setVisibility(View.VISIBLE);
									}
								});
							}else{
								// 發送失敗
								NodeList message = elementRoot.getElementsByTagName("message");
								// If a failed send has no message element, the user gets no
								// feedback.
								if(message.getLength() > 0){
									Element msgElement = (Element)message.item(0);
									BelleRoLog.e("TAG","msgElement.getFirstChild().getNodeValue()"+msgElement.getFirstChild().getNodeValue());
									Toast.makeText(SMSVerifyActivity.this, msgElement.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT).show();
								}
								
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
			}else if(getClassName(msg).equals(VerifyEvent.class.getName())){
				if(msg.what == ConnectionEvent.SUCCESS){
					
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();  
				    DocumentBuilder db = null;    
					try {
						db = dbf.newDocumentBuilder();
					    Document doc = null;   
					    Element elementRoot = null;
					    
						doc = db.parse(new InputSource(new ByteArrayInputStream(((String)(msg.obj)).getBytes("utf-8"))));
						elementRoot = doc.getDocumentElement();
						NodeList status_code = elementRoot.getElementsByTagName("statusCode"); 
						
						// With no statusCode the verify reply is dropped silently.
						if(status_code.getLength() > 0){
							Element statusCode = (Element)status_code.item(0);
							
							// 驗證成功
							if(statusCode.getFirstChild().getNodeValue().equals("D000")){
								
								// On "D000" the dialog shows the done icon, and its button returns
								// RESULT_OK and finishes without the slide animation Back uses.
								// Any other code shows the error icon with the default
								// dismiss-only button.
								buildAlertDialog(2, getResources().getString(R.string.text_verify_sms_verify_finish), new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										mAlertDialog.dismiss();
										SMSVerifyActivity.this.setResult(Activity.RESULT_OK, null);
										SMSVerifyActivity.this.finish();
									}
								});
							}else{
								// 驗證失敗
								buildAlertDialog(1, getResources().getString(R.string.text_verify_sms_verify_fail), null);
								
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
			}
		}
		
	};
	
	/**
	 * 建立自訂框顯示錯誤或狀態訊息
	 * @param imgMode 0 無圖示, 1 錯誤圖示, 2 完成圖示
	 * @param msg 顯示的訊息
	 * @param listener 確認按鈕的動作, null 時關閉對話框
	 */
	void buildAlertDialog(int imgMode, String msg, View.OnClickListener listener){
		
		// A fresh view is inflated on each call, so listeners from an earlier dialog don't carry
		// over to this one.
		mAlertView = mInflater.inflate(R.layout.view_message_alert, null);
		mAlertDialog.setContentView(mAlertView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		RelativeLayout close = (RelativeLayout) mAlertView.findViewById(R.id.btn_ok);
		TextView msgLabel = (TextView) mAlertView.findViewById(R.id.alert_msg);
		ImageView img = (ImageView)mAlertView.findViewById(R.id.alert_img);
		msgLabel.setText(msg);
		// An imgMode other than 0, 1 or 2 leaves the image as the layout defines it.
		if(imgMode == 0){
			img.setVisibility(View.GONE);
		}else if(imgMode == 1){
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.alert3_no);
		}else if(imgMode == 2){
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.alert4_yes);
		}
		
		if(listener != null){
			close.setOnClickListener(listener);
		}else{
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mAlertDialog.dismiss();
				}
			});
		}
		
		mAlertDialog.show();
	}

}

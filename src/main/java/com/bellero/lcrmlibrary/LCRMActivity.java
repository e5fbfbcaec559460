/*
 * A login and registration screen that exchanges XML with a remote service. Each button click
 * builds a connection event, gives it the shared handler and queues it on ConnectionService. The
 * handler then parses the reply's XML by event type and decides what comes next: load the cover
 * banner, open registration, open a web page, finish with a login result, or ask for the member
 * module list. Fields that hold form text, the login action and module objects carry state from a
 * click to the later reply.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.CheckEmailEvent;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetBannerEvent;
import com.bellero.lcrm.connection.event.GetMemberInfoEvent;
import com.bellero.lcrm.connection.event.GetMemberModuleEvent;
import com.bellero.lcrm.connection.event.LoginEvent;
import com.bellero.lcrm.connection.event.VerifyAuthIdEvent;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrm.tool.BelleRoLog;
import com.bellero.lcrmlibrary.tool.LCRMDialog;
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
 * Clicks from every button go through onClick and are told apart by view id, so a new button needs
 * both a listener registration in onCreate and a branch there.
 */
public class LCRMActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code shared by the forgot-password and registration screens, so onActivityResult
	 * treats a RESULT_OK from either the same way.
	 */
	public static final int REQUEST_LOGIN = 1001;

	public static final String ACTION_DEFAULT_LOGIN = "com.bellero.lcrm.login";
	public static final String ACTION_BACK_AFTER_LOGIN = "com.bellero.lcrm.backafterlogin";
	/**
	 * Compared against mLoginAction after a successful login: this value opens MemberActivity, and
	 * any other action takes the broadcast-and-return path.
	 */
	public static final String ACTION_MEMBER_AFTER_LOGIN = "com.bellero.lcrm.memberafterlogin";
	
	public static final String ACCOUNT_FIELD = "account";
	public static final String PASSWORD_FIELD = "password";
	public static final String AUTHID_FIELD = "authid";

	private LayoutInflater mInflater;
	private Context mContext;

	private TextView mBtnRegisterText, mBtnSignText, mForgotPassword, mRegisterHint;
	private ImageView mCover, mBtnDelete, mBtnRegisterImg, mBtnSignImg, mBtnCheck, mBtnClose;
	private EditText mRegisterAccount, mRegisterPassword, mRegisterPasswordConfirm;
	private EditText mSignAccount, mSignPassword;
	private RelativeLayout mBtnRegister, mBtnSign, mBtnNext, mBtnLogin, mBtnLoginFB, mBtnLoginWc;
	private RelativeLayout mRegisterLayout, mSignLayout, mBtnMemberInfo;

	private View mAlertView;
	private Dialog mAlertDialog;
	/**
	 * Both are filled only from a GetMemberModuleEvent reply. mMemberInfoObject, the module with
	 * moid "5", is later passed as the "module" extra when the register hint is tapped, and it
	 * stays null until that reply arrives.
	 */
	private MemberModuleObject mMemberModuleObject, mMemberInfoObject;
	/**
	 * mAccount and mPassword are set only when a sign-in button click passes its checks. The login
	 * reply later copies mAccount into the saved AccountObject.
	 */
	private String mAccount, mPassword, mAuthID;
	/**
	 * Holds the same text as ACTION_BACK_AFTER_LOGIN, so a launching intent with no action gets
	 * the broadcast-and-return behaviour after login.
	 */
	private String mLoginAction = "com.bellero.lcrm.backafterlogin";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lcrm);

		// Kept so the anonymous listeners and the handler can reach the activity for Picasso and
		// resources.
		mContext = this;

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRegisterAccount = (EditText)findViewById(R.id.register_account);
		mRegisterPassword = (EditText)findViewById(R.id.register_password);
		mRegisterPasswordConfirm = (EditText)findViewById(R.id.register_password_confirm);
		mBtnCheck = (ImageView) findViewById(R.id.btn_check_read);
		mBtnRegister = (RelativeLayout) findViewById(R.id.btn_switch_register);
		mBtnSign = (RelativeLayout) findViewById(R.id.btn_switch_sign);
		mBtnRegisterImg = (ImageView) findViewById(R.id.btn_switch_register_img);
		mBtnSignImg = (ImageView) findViewById(R.id.btn_switch_sign_img);
		mBtnRegisterText = (TextView) findViewById(R.id.btn_switch_register_text);
		mBtnSignText = (TextView) findViewById(R.id.btn_switch_sign_text);
		mRegisterHint = (TextView) findViewById(R.id.register_hint);
		mBtnNext = (RelativeLayout) findViewById(R.id.btn_register_next);
		mRegisterLayout = (RelativeLayout) findViewById(R.id.register_layout);
		mSignLayout = (RelativeLayout) findViewById(R.id.sign_layout);
		mBtnMemberInfo = (RelativeLayout) findViewById(R.id.btn_member_info);
		mBtnClose = (ImageView) findViewById(R.id.btn_close);
		mBtnDelete = (ImageView) findViewById(R.id.btn_del);
		mCover = (ImageView) findViewById(R.id.cover);
		
		mSignAccount = (EditText)findViewById(R.id.sign_account);
		mSignPassword = (EditText)findViewById(R.id.sign_password);
		mForgotPassword = (TextView) findViewById(R.id.forgot_password);
		mBtnLogin = (RelativeLayout) findViewById(R.id.btn_login);
		mBtnLoginFB = (RelativeLayout) findViewById(R.id.btn_login_fb);
		mBtnLoginWc = (RelativeLayout) findViewById(R.id.btn_login_wc);

		mBtnClose.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
		mBtnCheck.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mBtnSign.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mForgotPassword.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mBtnLoginFB.setOnClickListener(this);
		mBtnLoginWc.setOnClickListener(this);
		mBtnMemberInfo.setOnClickListener(this);
		mRegisterHint.setOnClickListener(this);

		// The delete button stays hidden until the text watcher below sees at least one character
		// in the sign-in account field.
		mBtnDelete.setVisibility(View.GONE);

		// Asks for the cover banner as soon as the screen is built. The reply's first pic element
		// is loaded into mCover by the handler.
		GetBannerEvent bannerEvent = new GetBannerEvent(mContext);
		bannerEvent.setHandler(handler);
		ConnectionService.getInstance().addAction(bannerEvent);

		mSignAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every edit, so the clear button shows while the field has one or more
				// characters and hides again when it becomes empty.
				if (s.length() > 0) {
					mBtnDelete.setVisibility(View.VISIBLE);
				} else {
					mBtnDelete.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		//toright & toleft
		mBtnRegisterImg.setSelected(false);
		// Starts on the sign-in tab. The selected image and black text mark the active tab, and
		// the same four calls appear wherever the tabs switch, so a change to the look must be
		// made in every copy.
		mBtnSignImg.setSelected(true);
		mBtnRegisterText.setTextColor(Color.WHITE);
		mBtnSignText.setTextColor(Color.BLACK);

		mRegisterLayout.setVisibility(View.GONE);
		mSignLayout.setVisibility(View.VISIBLE);

		// One Dialog is created here and passed to every LCRMDialog.buildAlertDialog call, so all
		// alerts on this screen share it. Right after this, a non-null action on the launching
		// intent replaces the default mLoginAction.
		mAlertDialog = new Dialog(this, R.style.CustomDialogTheme);

		// set login action
		if (getIntent().getAction() != null)
			mLoginAction = getIntent().getAction();
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, finish is called and the bottom slide animation
		// replaces the default transition.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results for REQUEST_LOGIN with RESULT_OK reset the screen. Any other result leaves
		// the tabs and the register form as they were.
		if (requestCode == REQUEST_LOGIN) {
			if (resultCode == RESULT_OK) {
				//  to right & to left
				mBtnRegisterImg.setSelected(false);
				mBtnSignImg.setSelected(true);
				mBtnRegisterText.setTextColor(Color.WHITE);
				mBtnSignText.setTextColor(Color.BLACK);

				mRegisterLayout.setVisibility(View.GONE);
				mSignLayout.setVisibility(View.VISIBLE);
				
				// Clears the register form and unticks the agreement box, so a later Next starts
				// from an empty form.
				mRegisterAccount.setText("");
				mRegisterPassword.setText("");
				mRegisterPasswordConfirm.setText("");
				
				mBtnCheck.setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_check_read) {
			// Toggles the agreement tick. Its selected state is the only record of agreement that
			// the Next branch checks.
			mBtnCheck.setSelected(!mBtnCheck.isSelected());
		} else if (v.getId() == R.id.btn_switch_register) {
			// to right & to left
			mBtnRegisterImg.setSelected(true);
			// Register tab becomes active: the images and text colours swap, and the register
			// layout replaces the sign-in layout.
			mBtnSignImg.setSelected(false);
			mBtnRegisterText.setTextColor(Color.BLACK);
			mBtnSignText.setTextColor(Color.WHITE);

			mRegisterLayout.setVisibility(View.VISIBLE);
			mSignLayout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.btn_switch_sign) {
			// to right & to left
			mBtnRegisterImg.setSelected(false);
			mBtnSignImg.setSelected(true);
			mBtnRegisterText.setTextColor(Color.WHITE);
			mBtnSignText.setTextColor(Color.BLACK);

			mRegisterLayout.setVisibility(View.GONE);
			mSignLayout.setVisibility(View.VISIBLE);
		} else if(v.getId()==R.id.btn_register_next){
			// The account must match Android's e-mail pattern first. Otherwise only the e-mail
			// toast is shown and no password check runs.
			if(Patterns.EMAIL_ADDRESS.matcher(mRegisterAccount.getText()).matches()){
				// All four conditions must hold before the address is sent to CheckEmailEvent. The
				// reply to that event, not this click, decides whether registration opens.
				if(mRegisterPassword.getText().length() > 0 &&
						mRegisterPasswordConfirm.getText().length() >0 && 
						mRegisterPassword.getText().toString().equals(mRegisterPasswordConfirm.getText().toString()) && 
						mBtnCheck.isSelected()){
					
					CheckEmailEvent event = new CheckEmailEvent(this, mRegisterAccount.getText().toString());
					event.setHandler(handler);
					ConnectionService.getInstance().addAction(event);
				}else if(!mRegisterPassword.getText().toString().equals(mRegisterPasswordConfirm.getText().toString())){
					Toast.makeText(this, getResources().getString(R.string.text_input_correct_pw), Toast.LENGTH_SHORT).show();
				}
			}
			else
				Toast.makeText(this, getResources().getString(R.string.text_input_correct_email), Toast.LENGTH_SHORT).show();
			
		} else if (v.getId() == R.id.forgot_password) {
			Intent intent = new Intent(this, GetPasswordActivity.class);
			// Mode 0 is passed to GetPasswordActivity, and the result comes back under
			// REQUEST_LOGIN.
			intent.putExtra("mode", 0);
			startActivityForResult(intent, REQUEST_LOGIN);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (v.getId() == R.id.btn_login) {

			//for developer debugger
			if(LCRMUtility.GetAmazionDebugStatus()){
				LoginEvent loginEvent = new LoginEvent(this,"a@a.a", "1234");
				loginEvent.setHandler(handler);
				ConnectionService.getInstance().addAction(loginEvent);
			}else
				if (mSignAccount.getText().length() > 0 && mSignPassword.getText().length() > 0) {
				
					// Account and password are copied into fields so the login reply handler can
					// store the account after this click has returned.
					mAccount = mSignAccount.getText().toString();
					mPassword = mSignPassword.getText().toString();
					
					LoginEvent loginEvent = new LoginEvent(this, mAccount, mPassword);
					loginEvent.setHandler(handler);
					ConnectionService.getInstance().addAction(loginEvent);
				}

		} else if (v.getId() == R.id.btn_login_fb) {
			
		} else if (v.getId() == R.id.btn_login_wc) {

		} else if (v.getId() == R.id.btn_del) {
			// Clearing the text triggers the watcher, which hides this delete button again.
			mSignAccount.setText("");
		} else if (v.getId() == R.id.btn_close) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_member_info) {
			// The member-info reply is handled in the handler's GetMemberInfoEvent branch, which
			// opens the explain_link page.
			GetMemberInfoEvent infoEvent = new GetMemberInfoEvent(this);
			infoEvent.setHandler(handler);
			ConnectionService.getInstance().addAction(infoEvent);
			
		}  else if (v.getId() == R.id.register_hint) {
			//會員權益
			Intent intent = new Intent(this, MemberInfoActivity.class);
			// Passes mMemberInfoObject as it stands, which may still be null if no module list has
			// been received.
			intent.putExtra("module", mMemberInfoObject);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}
	
	/**
	 * Receives each queued event's reply. getClassName(msg) names the event class, msg.what
	 * carries the outcome and, on ConnectionEvent.SUCCESS, msg.obj is the XML reply as a String.
	 * The banner branch is one chain and the remaining events form a second chain, so every
	 * message is tested against both.
	 */
	EventHandler handler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {

			// Verification replies match here and are ignored. Any other reply falls through to
			// the banner test.
			if (getClassName(msg).equals(VerifyAuthIdEvent.class.getName())) {
				// auth id verification results are not handled here
			}else if(getClassName(msg).equals(GetBannerEvent.class.getName())){
				// Failed banner replies are dropped. Parse errors are only printed, so the cover
				// keeps whatever it showed before.
				if(msg.what == ConnectionEvent.SUCCESS){
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory
								.newInstance();
						DocumentBuilder builder;

						builder = factory.newDocumentBuilder();

						Document document = builder
								.parse(new InputSource(new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));

						Element root = document.getDocumentElement();

						// Only the first pic element is used, and its text node is taken as the
						// image URL for Picasso.
						NodeList nodes = root.getElementsByTagName("pic");
						if (nodes.getLength() > 0) {
							Element newsElement = (Element) nodes.item(0);
							String pic = newsElement.getFirstChild().getNodeValue();
							Picasso.with(mContext).load(pic).into(mCover);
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
				
			//Check user status
			if (getClassName(msg).equals(CheckEmailEvent.class.getName())) {
				// A status of "N000" opens registration. Any other status shows that reply's first
				// message element in the shared alert, if one exists.
				if (msg.what == ConnectionEvent.SUCCESS) {
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();

						NodeList nodes = root.getElementsByTagName("statusCode");
						if (nodes.getLength() > 0){
							Element newsElement = (Element)nodes.item(0);
							String status = newsElement.getFirstChild().getNodeValue();
							if(status.equals("N000")){
								//start activity to register
								Intent intent = new Intent(LCRMActivity.this, RegiserActivity.class);
								// The e-mail and password are read from the register fields at
								// reply time and passed on before those fields are cleared below.
								intent.putExtra("email", mRegisterAccount.getText().toString());
								intent.putExtra("password", mRegisterPassword.getText().toString());
								startActivityForResult(intent, REQUEST_LOGIN);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								
								// After RegiserActivity is launched, this screen goes back to the
								// sign-in tab with an empty, unticked register form, the same
								// reset that onActivityResult performs.
								mBtnRegisterImg.setSelected(false);
								mBtnSignImg.setSelected(true);
								mBtnRegisterText.setTextColor(Color.WHITE);
								mBtnSignText.setTextColor(Color.BLACK);

								mRegisterLayout.setVisibility(View.GONE);
								mSignLayout.setVisibility(View.VISIBLE);
								
								mRegisterAccount.setText("");
								mRegisterPassword.setText("");
								mRegisterPasswordConfirm.setText("");
								
								mBtnCheck.setSelected(false);
								
							}else{
								// Example: a reply with statusCode "E123" and message "Used" shows
								// "Used" with the OK text and no click listener.
								nodes = root.getElementsByTagName("message");
								if (nodes.getLength() > 0){
									Element element = (Element)nodes.item(0);
									String message = element.getFirstChild().getNodeValue();
									LCRMDialog.buildAlertDialog(LCRMActivity.this, mAlertDialog, 0, 
											message, mContext.getResources().getString(R.string.text_alert_ok), null);	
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
			}
			//Get member information Banner
			else if(getClassName(msg).equals(GetMemberInfoEvent.class.getName())){
				if (msg.what == ConnectionEvent.SUCCESS) {
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						
						NodeList nodes = root.getElementsByTagName("statusCode");
						if (nodes.getLength() > 0){
							Element newsElement = (Element)nodes.item(0);
							String status = newsElement.getFirstChild().getNodeValue();
							// With status "P000", the first explain_link is opened in
							// WebviewActivity, titled with the member-info button's string. Other
							// statuses show the reply's message instead.
							if(status.equals("P000")){
								nodes = root.getElementsByTagName("explain_link");
								if (nodes.getLength() > 0){
									Element element = (Element)nodes.item(0);
									String website = element.getFirstChild().getNodeValue();
									
									Intent intent = new Intent(LCRMActivity.this, WebviewActivity.class);
									intent.putExtra("title", getResources().getString(R.string.btn_member_info));
									intent.putExtra("url", website);
									startActivity(intent);
									overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
								}
							}else {
								nodes = root.getElementsByTagName("message");
								if (nodes.getLength() > 0){
									Element element = (Element)nodes.item(0);
									String message = element.getFirstChild().getNodeValue();
									LCRMDialog.buildAlertDialog(LCRMActivity.this, mAlertDialog, 0, 
											message, mContext.getResources().getString(R.string.text_alert_ok), null);	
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
			}
			//Login
			else if(getClassName(msg).equals(LoginEvent.class.getName())){
				// Only successful login replies are parsed. The AccountObject is created before
				// parsing so the G000 path can fill it and save it.
				if(msg.what == ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder;
					AccountObject obj = new AccountObject();
					try {
						builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(new ByteArrayInputStream(
										((String) msg.obj).getBytes("utf-8"))));

						Element root = document.getDocumentElement();

						// The first login element supplies both the account data and the detail
						// object used below.
						NodeList nodes = root.getElementsByTagName("login");
						Element newsElement = (Element) nodes.item(0);
						
						nodes = root.getElementsByTagName("statusCode");
						if (nodes.getLength() > 0){
							final Element el= (Element)nodes.item(0);
							String status = el.getFirstChild().getNodeValue();
							// "G000" is the success status. The account is filled, given the typed
							// account name and saved through LCRMUtility.setUserAccount before any
							// branch on cert_enable or field_check.
							if(status.equals("G000")){
								obj.setDatas(newsElement.getChildNodes());
								obj.account = mAccount;
								obj.setAccountDetailObject(newsElement);
								LCRMUtility.setUserAccount(mContext, obj);
								
								//cert_enable=1,有帳號權益
								//field_check=1, 欄位驗證已經通過

								if(obj.cert_enable.equals("1")){
									// Per the notes above, cert_enable "1" grants member rights
									// and field_check "1" means field checks passed. Both must be
									// "1" to finish logging in, and any other value shows the
									// verify prompt.
									if(obj.field_check.equals("1")){
										// Example: launched with ACTION_MEMBER_AFTER_LOGIN, a G000
										// reply with both flags "1" opens MemberActivity with the
										// account and closes this screen.
										if (mLoginAction.equals(ACTION_MEMBER_AFTER_LOGIN)) {
											Intent intent = new Intent(LCRMActivity.this, MemberActivity.class);
											intent.putExtra("account", obj);
											startActivity(intent);
											overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
											finish();
										} else {
											// Any other login action broadcasts LOGIN_COMPLETED
											// with the account as a serializable "account" extra.
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putSerializable("account", obj);
											intent.putExtras(bundle);
											intent.setAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
											// Setting the package limits delivery of the broadcast
											// to receivers in this app's own package.
											intent.setPackage(getPackageName());
											sendBroadcast(intent);
											// Sets a result for a caller that used
											// startActivityForResult, with no data intent, since
											// the account travels in the broadcast.
											setResult(RESULT_OK, null);
											finish();
											overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
										}
									}else{
										// The OK listener does not close the screen. It requests
										// the member module list, and that reply decides which
										// screen opens next.
										LCRMDialog.buildAlertDialog(LCRMActivity.this, 
												mAlertDialog, 0, mContext.getResources().getString(R.string.text_login_need_verify),  
												mContext.getResources().getString(R.string.text_alert_ok), new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														GetMemberModuleEvent moduleEvent = new GetMemberModuleEvent(LCRMActivity.this);
														moduleEvent.setHandler(handler);
														ConnectionService.getInstance().addAction(moduleEvent);		
													}
												});
									}
								}else{
									// Same prompt and same module request as the field_check case,
									// here reached when cert_enable is not "1".
									BelleRoLog.d("SHOW DIALOG");
									LCRMDialog.buildAlertDialog(LCRMActivity.this, 
											mAlertDialog, 0, mContext.getResources().getString(R.string.text_login_need_verify),  
											mContext.getResources().getString(R.string.text_alert_ok), new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													BelleRoLog.d("Dialog onclick");
													GetMemberModuleEvent moduleEvent = new GetMemberModuleEvent(LCRMActivity.this);
													moduleEvent.setHandler(handler);
													ConnectionService.getInstance().addAction(moduleEvent);													
												}
											});
								}
							}else{
								// The status is copied into a final local so the dialog's click
								// listener can still read it after this method returns.
								final String errCode = status;
								nodes = root.getElementsByTagName("message");
								if (nodes.getLength() > 0){
									Element element = (Element)nodes.item(0);
									String message = element.getFirstChild().getNodeValue();
									LCRMDialog.buildAlertDialog(LCRMActivity.this, mAlertDialog, 0, 
											message, mContext.getResources().getString(R.string.text_alert_ok), new View.OnClickListener() {
												
												@Override
												public void onClick(View v) {
													// Example: status "G001" only dismisses the alert
													// and keeps this screen open for another try. Any
													// other failing status also finishes the activity
													// with the bottom slide.
													if(!errCode.equals("G001")){
														finish();
														overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
													}
													mAlertDialog.dismiss();
												}
											});	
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
				}
			}
			
			//Get Member Module list
			else if(getClassName(msg).equals(GetMemberModuleEvent.class.getName())){
				if (msg.what == ConnectionEvent.SUCCESS) {
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// Each list element becomes a MemberModuleObject built from its child
						// nodes, tested in document order.
						NodeList nodes = root.getElementsByTagName("list");

						if (nodes.getLength() > 0){
							for(int i=0;i<nodes.getLength(); i++){
								Element newsElement = (Element)nodes.item(i);
								MemberModuleObject obj = new MemberModuleObject();
								obj.setDatas(newsElement.getChildNodes());
								// The first module with moid "2" is stored and opened in
								// MemberEditSelectActivity, this screen finishes, and the loop
								// stops. Example: in a list with moids 5, 2, 7, module 5 is kept,
								// then 2 opens, and 7 is never read.
								if(obj.moid.equals("2")){
									mMemberModuleObject = obj;
									Intent intent = new Intent(mContext, MemberEditSelectActivity.class);
									intent.putExtra("module", obj);
									startActivity(intent);
									overridePendingTransition(R.anim.push_left_in,
											R.anim.push_left_out);
									finish();
									break;
								}else if(obj.moid.equals("5")){
									mMemberInfoObject = obj;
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
			}
		}

	};

}

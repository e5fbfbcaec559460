/*
 * Runs a login screen. The typed account and password go to ConnectionService as a LoginEvent, and
 * the shared handler parses the XML reply. A reply whose statusCode reads G000 is saved through
 * LCRMUtility.setUserAccount. A fully verified account is then broadcast to the app's own package
 * and the screen closes; otherwise a dialog's button queues a GetMemberModuleEvent. That second
 * reply comes back to the same handler and opens the module-editing screen for the module with
 * moid 2. Intent extras decide the redirect on start, whether the member centre follows login, and
 * whether back asks before leaving.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetMemberModuleEvent;
import com.bellero.lcrm.connection.event.LoginEvent;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrm.tool.BelleRoLog;
import com.bellero.lcrmlibrary.tool.LCRMDialog;
import com.bellero.lcrmlibrary.tool.LCRMUtility;
import com.bellero.lcrmlibrary.view.MyVideoView;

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

public class ModeLoginActivity extends Activity implements View.OnClickListener {
	private Context mContext;
	private EditText mAccount, mPassword;
	private RelativeLayout mBtnLogin;
	private TextView mForgetPW;
	private String mInputAccount, mInputPW;
	private ImageView mImgBg;
	private MyVideoView mVideoBG;
	/**
	 * One Dialog instance is created in onCreate and passed to every LCRMDialog.buildAlertDialog
	 * call in the handler.
	 */
	private Dialog mAlertDialog;
	private TextView mRule, mDatas;
	private String mLoginAction = "com.bellero.lcrm.backafterlogin";
	/**
	 * True when the caller passed isStart. onBackPressed then asks before leaving, clearing the
	 * flag while its dialog is up.
	 */
	private boolean mIsStart = false;
	/**
	 * Filled from the member-module reply: a module with moid 2 goes to mMemberModuleObject, one
	 * with moid 5 to mMemberInfoObject.
	 */
	private MemberModuleObject mMemberModuleObject, mMemberInfoObject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_mode_two);
		mContext = this;
		mAccount = (EditText) findViewById(R.id.account);
		mPassword = (EditText) findViewById(R.id.pw);
		mBtnLogin = (RelativeLayout) findViewById(R.id.btn_login);
		mForgetPW = (TextView) findViewById(R.id.get_pw);
		mVideoBG = (MyVideoView) findViewById(R.id.video_bg);
		mImgBg = (ImageView) findViewById(R.id.img_bg);
		mRule = (TextView) findViewById(R.id.rule);
		mDatas = (TextView) findViewById(R.id.datas);
		mBtnLogin.setOnClickListener(this);
		mForgetPW.setOnClickListener(this);
		mRule.setOnClickListener(this);
		// An optional hint extra replaces the text of the datas view; without it the layout's text
		// stays.
		if (getIntent().getStringExtra("hint") != null) {
			mDatas.setText(getIntent().getStringExtra("hint"));
		}
		mAlertDialog = new Dialog(this, R.style.CustomDialogTheme);
		// isStart defaults to false, so only callers that set it get the exit prompt on back.
		mIsStart = getIntent().getBooleanExtra("isStart", false);
		// the menu's member entry with a verified stored account goes on to the member centre
		if (!getIntent().getBooleanExtra("isIndex", true) && getIntent().getBooleanExtra("isMember", false) && LCRMUtility.getUserAccount(mContext) != null
				&& LCRMUtility.getUserAccount(mContext).cert_enable.equals("1")) {
			Intent member = new Intent(this, MemberActivity.class);
			member.putExtra("account", LCRMUtility.getUserAccount(mContext));
			startActivity(member);
			// finish does not return from onCreate, so the intent action below is still read.
			finish();
		}
		if (getIntent().getAction() != null) {

			// A caller-supplied intent action replaces the default kept in mLoginAction.
			mLoginAction = getIntent().getAction();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id among the login button, the forgot-password link and the
		// privacy rule link.
		if (v.getId() == R.id.btn_login) {

			if (LCRMUtility.GetAmazionDebugStatus()) {
				LoginEvent Login = new LoginEvent(ModeLoginActivity.this, "a@a.a", "1234");
				Login.setHandler(handler);
				ConnectionService.getInstance().addAction(Login);
			} else {
				// Both fields must be non-empty; otherwise the tap does nothing and no message is
				// shown.
				if (mAccount.getText().length() > 0 && mPassword.getText().length() > 0) {

					// The typed account is kept in a field because the reply is parsed later in
					// the handler, which copies it into the saved AccountObject.
					mInputAccount = mAccount.getText().toString();
					mInputPW = mPassword.getText().toString();

					LoginEvent Login = new LoginEvent(ModeLoginActivity.this, mInputAccount, mInputPW);
					// The reply reaches handler below, which recognises it by the LoginEvent class
					// name.
					Login.setHandler(handler);
					ConnectionService.getInstance().addAction(Login);
				}
			}

		} else if (v.getId() == R.id.get_pw) {
			Intent GetPW = new Intent(ModeLoginActivity.this, GetPasswordActivity.class);
			GetPW.putExtra("mode", 0);
			startActivity(GetPW);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (v.getId() == R.id.rule) {
			Intent intent = new Intent(ModeLoginActivity.this, MemberPrivacyActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/**
	 * Receives replies for both queued event types and tells them apart by comparing
	 * getClassName(msg) with each event class name. It acts only on ConnectionEvent.SUCCESS; other
	 * results and parse exceptions end with nothing shown to the user.
	 */
	EventHandler handler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (this.getClassName(msg).equals(LoginEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					/** 解析 xml */

					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					Document xmlDoc = null;
					DocumentBuilder db;
					AccountObject dataObject = new AccountObject();
					try {
						db = dbf.newDocumentBuilder();
						/** 文件格式為 `UTF-8` */
						xmlDoc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element rootElement = xmlDoc.getDocumentElement();
						/** 尋找 login 節點資料 */
						NodeList nodeList_login = rootElement.getElementsByTagName("login");

						// Only the first login node is used; its children fill the account object
						// below.
						Element elem = (Element) nodeList_login.item(0);

						/** 尋找 statusCode 節點資料 */

						NodeList nodeList_StatusCode_element = rootElement.getElementsByTagName("statusCode");

						// A reply without a statusCode node is ignored entirely.
						if (nodeList_StatusCode_element.getLength() > 0) {

							Element statusCode_element = (Element) nodeList_StatusCode_element.item(0);
							// Only the status G000 leads to saving the account. Any other value
							// falls through to the dialog built from the reply's message node.
							if (statusCode_element.getFirstChild().getNodeValue().equals("G000")) {

								dataObject.setDatas(elem.getChildNodes());
								// The account name comes from the text field, not the reply. The
								// object is saved before the verification checks, so it is stored
								// even when the verification dialog follows.
								dataObject.account = mInputAccount;
								dataObject.setAccountDetailObject(elem);

								LCRMUtility.setUserAccount(mContext, dataObject);

								// Both cert_enable and field_check must equal "1" for the login to
								// complete. Either other case shows the same verification dialog,
								// whose button queues GetMemberModuleEvent.
								if (dataObject.cert_enable.equals("1")) {

									if (dataObject.field_check.equals("1")) {

										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putSerializable("account", dataObject);
										intent.putExtras(bundle);

										// The completion broadcast carries the account as a
										// Serializable extra and is limited to this app's package
										// by setPackage.
										intent.setAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
										intent.setPackage(getPackageName());
										sendBroadcast(intent);
										// When the caller passed isMember, the member centre is
										// started with the account before this screen closes.
										if (getIntent().getBooleanExtra("isMember", false)) {
											Intent member = new Intent(mContext, MemberActivity.class);
											member.putExtra("account", dataObject);
											startActivity(member);
										}
										finish();
										overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);

									} else {

										LCRMDialog.buildAlertDialog(mContext, mAlertDialog, 0, mContext.getResources().getString(R.string.text_login_need_verify),
												mContext.getResources().getString(R.string.text_alert_ok), new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														// Uses the same handler, so the module reply comes
														// back to the GetMemberModuleEvent branch below.
														GetMemberModuleEvent GetMemberModule = new GetMemberModuleEvent(mContext);
														GetMemberModule.setHandler(handler);
														ConnectionService.getInstance().addAction(GetMemberModule);
													}
												});
									}

								} else {

									BelleRoLog.d("SHOW DIALOG");
									LCRMDialog.buildAlertDialog(mContext, mAlertDialog, 0, mContext.getResources().getString(R.string.text_login_need_verify),
											mContext.getResources().getString(R.string.text_alert_ok), new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													BelleRoLog.d("Dialog onclick");
													GetMemberModuleEvent GetMemberModule = new GetMemberModuleEvent(mContext);
													GetMemberModule.setHandler(handler);
													ConnectionService.getInstance().addAction(GetMemberModule);
												}
											});

								}

							} else {

								String msgStatus = statusCode_element.getFirstChild().getNodeValue();
								// The message node's text becomes the dialog body, and its button
								// only dismisses the dialog. A failed reply without a message node
								// shows nothing.
								nodeList_StatusCode_element = rootElement.getElementsByTagName("message");

								if (nodeList_StatusCode_element.getLength() > 0) {

									Element messgage_element = (Element) nodeList_StatusCode_element.item(0);
									LCRMDialog.buildAlertDialog(mContext, mAlertDialog, 0, messgage_element.getFirstChild().getNodeValue(),
											mContext.getResources().getString(R.string.text_alert_ok), new View.OnClickListener() {

												@Override
												public void onClick(View v) {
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
			} else if (this.getClassName(msg).equals(GetMemberModuleEvent.class.getName())) {

				if (msg.what == ConnectionEvent.SUCCESS) {

					DocumentBuilderFactory dbf;
					DocumentBuilder db;
					Document xmlDoc;
					try {
						dbf = DocumentBuilderFactory.newInstance();

						db = dbf.newDocumentBuilder();
						/** 文件格式為 `UTF-8` */
						xmlDoc = db.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						/** 解析 xml Start */
						Element rootElement = xmlDoc.getDocumentElement(); /** 解析 list 節點資料 */
						// Each list node describes one member module and is read in document
						// order.
						NodeList nodeList_news_element = rootElement.getElementsByTagName("list");

						if (nodeList_news_element.getLength() > 0) {

							for (int i = 0; i < nodeList_news_element.getLength(); i++) {

								Element news_element = (Element) nodeList_news_element.item(i);

								MemberModuleObject memberModuleObject = new MemberModuleObject();
								memberModuleObject.setDatas(news_element.getChildNodes());
								// The first module with moid 2 opens MemberEditSelectActivity and
								// closes this screen, and return stops the loop, so later modules
								// are not read. A moid 5 module is only kept. If no moid 2 module
								// exists, the login screen stays open.
								if (memberModuleObject.moid.equals("2")) {
									mMemberModuleObject = memberModuleObject;
									Intent intent = new Intent(mContext, MemberEditSelectActivity.class);
									intent.putExtra("module", memberModuleObject);
									startActivity(intent);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									finish();
									return;
								} else if (memberModuleObject.moid.equals("5")) {
									mMemberInfoObject = memberModuleObject;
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

	@Override
	public void onBackPressed() {

		// With isStart set, back shows an exit dialog instead of leaving. The flag is cleared
		// while the dialog is up, and Cancel or dismissing the dialog set it again, so the next
		// back press asks again.
		if (mIsStart) {
			mIsStart = false;
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getResources().getString(R.string.dialog_title)).setMessage(getResources().getString(R.string.dialog_exit))
					.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirming the exit broadcasts LOGIN_FAILED and then finishes this
							// screen.
							Intent intent = new Intent();
							intent.setAction("com.bellero.lcrmlibrary.LOGIN_FAILED");
							sendBroadcast(intent);
							finish();

						}
					}).setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mIsStart = true;
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							mIsStart = true;
						}
					}).show();
		} else {
			super.onBackPressed();
		}
	}
}

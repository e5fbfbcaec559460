/*
 * Lets the user enter a verification code, sends it to the server and routes them onward based on
 * the reply. A tap on send puts a VerifyEvent on the shared ConnectionService queue with mHandler
 * as its callback and shows a progress dialog. mHandler later receives the server's XML reply as a
 * string and reads its code and message. A code of "1" opens the main screen or one of the
 * library's login screens, and any other code shows the server's message. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, finishes the flow when the library reports
 * a login result.
 */
package tw.dorlenor.com.a78;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.connection.event.VerifyEvent;
import tw.dorlenor.com.a78.tool.Utility;

public class VerifyActivity extends BaseActivity {
	private EditText mVerifyCode;
	private Button mSend;
	/**
	 * Created in onCreate so the isShowing check in mHandler always has an object to test, even
	 * before a send; each send replaces it with the dialog actually shown.
	 */
	private ProgressDialog mVerifyDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify);

		mVerifyCode = (EditText) findViewById(R.id.verify_code);
		mSend = (Button) findViewById(R.id.btn_send);

		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
		ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_FAILED");
		// RECEIVER_NOT_EXPORTED exists only from Tiramisu and keeps broadcasts from other apps
		// out; older versions use the overload without flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mLoginReceiver, ifilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, ifilter);
		}

		mVerifyDialog = new ProgressDialog(this);

		mSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field sends nothing and gives no feedback; the text is not trimmed, so
				// spaces alone count as a code.
				if (mVerifyCode.length() > 0) {
					VerifyEvent mVerifyEvent = new VerifyEvent(
							VerifyActivity.this, Utility.getAID(), mVerifyCode
									.getText().toString());
					mVerifyEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mVerifyEvent);
					// Shown after the event is queued; mHandler dismisses it before anything else.
					mVerifyDialog = ProgressDialog.show(VerifyActivity.this,
							"", "檢查中...", true);
				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; every created instance registers once, so each
		// must unregister once.
		unregisterReceiver(mLoginReceiver);
	}

	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A completed login without an "account" extra does nothing and leaves this screen
			// open; a failed login only closes it.
			if (intent.getAction().equals("com.bellero.lcrmlibrary.LOGIN_COMPLETED")) {
				AccountObject account = (AccountObject) intent
						.getSerializableExtra("account");
				if (account != null) {
					LCRMUtility.setUserAccount(context, account);
					// syncWithLCRM reads the account back through LCRMUtility.getUserAccount, so
					// the account must be stored first.
					syncWithLCRM();
					Intent mIntent = new Intent(VerifyActivity.this,
							MainActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					finish();
				}
			} else if (intent.getAction()
					.equals("com.bellero.lcrmlibrary.LOGIN_FAILED")) {
				finish();
			}

		}
	};

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Dismissed for every message, so an unhandled what value still clears the spinner.
			if (mVerifyDialog.isShowing())
				mVerifyDialog.dismiss();
			switch (msg.what) {
			case 10001:
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// Entity references in the server reply are left unexpanded.
				factory.setExpandEntityReferences(false);
				try {
					DocumentBuilder builder = factory.newDocumentBuilder();			
					Document doc = builder.parse(new InputSource(
							new ByteArrayInputStream(((String) msg.obj)
									.getBytes("utf-8"))));

					Element root = doc.getDocumentElement();
					String code = ((Element) root
							.getElementsByTagName("code").item(0))
							.getFirstChild().getNodeValue();
					String message = ((Element) root
							.getElementsByTagName("message").item(0))
							.getFirstChild().getNodeValue();
					// On success the app layout data picks the next screen: app_sign_request "0"
					// opens MainActivity and finishes; otherwise app_sign_interface "1" (trimmed)
					// opens IndexActivity, and anything else opens ModeLoginActivity with
					// app_sign_remark as its hint. The last two do not finish, so this activity
					// stays registered for the login broadcasts.
					if (code.equals("1")) {
						tw.dorlenor.com.a78.object.AccountObject account = Utility
								.getAPPLayoutData();
						if (account.app_sign_request.equals("0")) {
							Intent mIntent = new Intent(VerifyActivity.this,
									MainActivity.class);
							mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(mIntent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							finish();
						} else if (account.app_sign_interface.trim()
								.equals("1")) {
							Intent crm = new Intent(VerifyActivity.this,
									IndexActivity.class);
							crm.putExtra("isStart", true);
							startActivity(crm);
							overridePendingTransition(R.anim.push_up_in,
									R.anim.push_up_out);
						} else {
							Intent crm = new Intent(VerifyActivity.this,
									ModeLoginActivity.class);
							crm.putExtra("hint", account.app_sign_remark);
							crm.putExtra("isStart", true);
							startActivity(crm);
							overridePendingTransition(R.anim.push_up_in,
									R.anim.push_up_out);
						}
					} else {
						// The OK button has no action of its own; it only closes the dialog so the
						// user can retry.
						new AlertDialog.Builder(
								VerifyActivity.this)
								.setTitle("")
								.setMessage(message)
								.setPositiveButton(
										getResources().getString(
												R.string.dialog_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
											}
										}).show();
					}
				} catch (ParserConfigurationException e1) {
					// Parse and encoding failures are only logged; the spinner is already gone and
					// the user sees no message.
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};

	/**
	 * Queues an update built from the stored account's card_num, name and photo, with two fields
	 * passed as null; it requires LCRMUtility.setUserAccount to have run first.
	 */
	void syncWithLCRM() {
		UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(this,
				Utility.getAID(), Utility.getWMID(), LCRMUtility
						.getUserAccount(this).card_num, LCRMUtility
						.getUserAccount(this).name, null, null, LCRMUtility
						.getUserAccount(this).photo);
		ConnectionService.getInstance().addAction(fbEvent);
	}
}

/*
 * Login screen for the library: it offers a Facebook sign-in, a Sina button and a plain member
 * login, or, when not started as the index, sends an already stored account straight to the member
 * area. A Facebook sign-in queues a LoginWithFacebookEvent on ConnectionService, and the XML reply
 * comes back through mHandler. mHandler parses it, stores the account with LCRMUtility, and then
 * either reports success or asks the user to complete verification. Verification fetches member
 * modules, and the module whose moid is "2" opens the edit screen. Results are reported to the
 * host app as LOGIN_COMPLETED or LOGIN_FAILED broadcasts and through setResult.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetMemberModuleEvent;
import com.bellero.lcrm.connection.event.LoginWithFacebookEvent;
import com.bellero.lcrm.connection.event.LoginWithSinaEvent;
import com.bellero.lcrm.connection.event.LoginWithSinaTestEvent;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrmlibrary.tool.LCRMDialog;
import com.bellero.lcrmlibrary.tool.LCRMUtility;
import com.bellero.lcrmlibrary.view.MyVideoView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Handles its own button clicks through onClick; the login replies arrive on the anonymous
 * EventHandler at the end of the class.
 */
public class IndexActivity extends Activity implements OnClickListener {

	/**
	 * NORMAL_LOGIN is both the request code for LCRMActivity and the msg.what value that mHandler
	 * needs before it parses a reply.
	 */
	private static final int NORMAL_LOGIN = 10001;
	private static final int WECHAT_LOGIN = 10003;
	private static final int MEMBER_INFO = 10004;

	/**
	 * Request code matched in onActivityResult so the Facebook Session gets the login result.
	 */
	private static final int FACEBOOK_LOGIN = 0xface;

	/**
	 * Intent extra keys; callers put booleans under these names and onCreate reads them.
	 */
	public static final String LOGIN_FROM_INDEX = "isIndex";
	public static final String GOTO_MEMBER = "isMember";

	private RelativeLayout mBtnFb;
	private RelativeLayout mBtnWC;
	private RelativeLayout mBtnMember;
	private ImageView mClose;
	private TextView mRule;

	private MyVideoView mVideoBG;

	/**
	 * True (the default) when the full index layout with login buttons is shown; false means
	 * onCreate only routes an existing account.
	 */
	private boolean mIsStartFromIndex;

	/**
	 * Set from the "isStart" extra; while true, back asks for exit confirmation instead of
	 * closing.
	 */
	private boolean mIsStart = false;

	/**
	 * Facebook user id kept from the Graph callback and copied into AccountObject.account on
	 * success; only the Facebook callback assigns it, so a Sina reply copies whatever it already
	 * holds.
	 */
	private String mFBID;

	private Context mContext;

	/**
	 * When true, a successful login opens MemberActivity instead of returning to the caller.
	 */
	private boolean mIsGoToMember;

	/**
	 * A single dialog instance created in onCreate and passed to every LCRMDialog.buildAlertDialog
	 * call.
	 */
	private Dialog mAlertDialog;

	static {
		// Runs once when the class loads; if the native library cannot be found, class init fails
		// with UnsatisfiedLinkError.
		System.loadLibrary("md5-lcrm-jni");
	}

	public static native String md5DataFromJNI();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing LOGIN_FROM_INDEX means true, so a plain launch shows the login buttons.
		mIsStartFromIndex = getIntent().getBooleanExtra(LOGIN_FROM_INDEX, true);
		mIsGoToMember = getIntent().getBooleanExtra(GOTO_MEMBER, false);
		mIsStart = getIntent().getBooleanExtra("isStart", false);

		mContext = this;

		mAlertDialog = new Dialog(this, R.style.CustomDialogTheme);

		if (mIsStartFromIndex) {
			setContentView(R.layout.activity_index);

			mBtnFb = (RelativeLayout) findViewById(R.id.btn_fb_login);
			mBtnWC = (RelativeLayout) findViewById(R.id.btn_we_login);
			mBtnMember = (RelativeLayout) findViewById(R.id.btn_normal_login);
			mClose = (ImageView) findViewById(R.id.btn_close);
			mRule = (TextView) findViewById(R.id.rule);
			mVideoBG = (MyVideoView) findViewById(R.id.video_bg);
			// FACEBOOK and SINA each show one of the two social buttons and hide the other; any
			// other login type leaves both as the layout defines them.
			switch (LCRMUtility.GetLoginType()) {
			case FACEBOOK:
				mBtnFb.setVisibility(View.VISIBLE);
				mBtnWC.setVisibility(View.GONE);
				break;

			case SINA:
				mBtnWC.setVisibility(View.VISIBLE);
				mBtnFb.setVisibility(View.GONE);
				break;
			default:
				break;
			}

			if (LCRMUtility.isLCRMLoginOn()) {
				mBtnMember.setVisibility(View.VISIBLE);
			} else {
				mBtnMember.setVisibility(View.GONE);
			}

			mBtnFb.setOnClickListener(this);
			mBtnWC.setOnClickListener(this);
			mBtnMember.setOnClickListener(this);
			mClose.setOnClickListener(this);
			mRule.setOnClickListener(this);
		} else {
			// Non-index path: only an existing account plus GOTO_MEMBER does anything, and no
			// content view is set here.
			if (LCRMUtility.getUserAccount(mContext) != null && mIsGoToMember) {

				// cert_enable "1" skips verification and opens MemberActivity with the stored
				// account; any other value shows the verify dialog, whose OK button requests
				// member modules.
				if (LCRMUtility.getUserAccount(mContext).cert_enable.equals("1")) {

					Intent mIntent29 = new Intent(this, MemberActivity.class);
					mIntent29.putExtra("account", LCRMUtility.getUserAccount(mContext));
					startActivity(mIntent29);
					overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
					finish();
				} else {
					LCRMDialog.buildAlertDialog(this, mAlertDialog, 0,
							mContext.getResources().getString(R.string.text_login_need_verify),
							mContext.getResources().getString(R.string.text_alert_ok), new OnClickListener() {

								@Override
								public void onClick(View v) {
									GetMemberModuleEvent module = new GetMemberModuleEvent(IndexActivity.this);
									module.setHandler(mHandler);
									ConnectionService.getInstance().addAction(module);

								}

							});
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mVideoBG is only looked up in the index layout, so the non-index path returns here.
		if (mVideoBG == null) return;

		if (LCRMUtility.isUsingBackground()) {
			mVideoBG.setVisibility(View.VISIBLE);
			// Plays the bundled raw video, building an android.resource URI from the package name
			// and resource id.
			mVideoBG.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.video));

			// Looping can only be set on the MediaPlayer, which the view hands over once it is
			// prepared.
			mVideoBG.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.setLooping(true);
				}
			});
			// Called on every resume, so the background restarts after the activity returns to the
			// front.
			mVideoBG.start();
		} else {
			mVideoBG.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored, including those for the Facebook request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case NORMAL_LOGIN:
				finish();
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				break;

			case MEMBER_INFO:
				finish();
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
				break;

			case FACEBOOK_LOGIN:
				// Passes the result to the active Session so its StatusCallback from onClick can
				// fire.
				Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_fb_login) {

			// Asks for the email permission, since the Graph callback reads "email" from the user
			// map.
			List<String> permissions = new ArrayList<String>();
			permissions.add("email");

			// allowLoginUI true lets the SDK show its login UI; the callback runs on every state
			// change and acts only once the session is open.
			Session.openActiveSession(this, true, permissions, new Session.StatusCallback() {
				@Override
				public void call(final Session session, SessionState state, Exception exception) {
					if (session.isOpened()) {
						Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

							@Override
							public void onCompleted(GraphUser user, Response response) {
								// Ignores a Graph reply that belongs to a session no longer
								// active.
								if (session == Session.getActiveSession()) {
									if (user != null) {

										// The value is null when the email field is absent from
										// the user map, and is sent on as null.
										String email = (String) user.asMap().get("email");

										String userName = user.getName();

										mFBID = user.getId();
										// The login request goes to ConnectionService, and its
										// reply comes back on mHandler.
										LoginWithFacebookEvent login = new LoginWithFacebookEvent(mContext, user.getId(), email, userName);
										login.setHandler(mHandler);
										ConnectionService.getInstance().addAction(login);
									}
								}
							}
						});
						Request.executeBatchAsync(request);
					}
				}
			});

		} else if (v.getId() == R.id.btn_we_login) {

		} else if (v.getId() == R.id.btn_normal_login) {
			Intent intent = new Intent(this, LCRMActivity.class);
			// The action string tells LCRMActivity whether to continue to the member page or
			// return after login.
			if (mIsGoToMember) {
				intent.setAction("com.bellero.lcrm.memberafterlogin");
			} else {
				intent.setAction("com.bellero.lcrm.backafterlogin");

			}
			// A RESULT_OK from LCRMActivity makes onActivityResult finish this screen too.
			startActivityForResult(intent, NORMAL_LOGIN);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		} else if (v.getId() == R.id.btn_close) {
			finish();
			overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
		} else if (v.getId() == R.id.rule) {
			Intent intent = new Intent(this, MemberPrivacyActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		}

	}

	@Override
	public void onBackPressed() {
		// The flag is cleared while the dialog is up and restored by Cancel or dismissal, so the
		// next back press asks again.
		if (mIsStart) {
			mIsStart = false;
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(IndexActivity.this);

			alertDialog.setTitle(getResources().getString(R.string.dialog_title)).setMessage(getResources().getString(R.string.dialog_exit))

			.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					// Sent without a package, unlike LOGIN_COMPLETED, so any registered receiver
					// can get it.
					intent.setAction("com.bellero.lcrmlibrary.LOGIN_FAILED");
					sendBroadcast(intent);
					finish();
				}
			}).setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mIsStart = true;
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mIsStart = true;
				}
			}).show();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Routes replies by comparing getClassName(msg) with event class names; msg.obj is taken to be
	 * the XML reply as a String.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {

			if (getClassName(msg).equals(LoginWithFacebookEvent.class.getName()) || getClassName(msg).equals(LoginWithSinaEvent.class.getName()) || getClassName(msg).equals(LoginWithSinaTestEvent.class.getName())) {
				// Other msg.what values are ignored.
				if (msg.what == NORMAL_LOGIN) {
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						// Re-encodes the reply string as UTF-8 bytes so the DOM parser reads it
						// from a stream.
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();

						NodeList status = root.getElementsByTagName("statusCode");
						NodeList nodes;
						AccountObject account = new AccountObject();
						// The account element's tag depends on the event: fb_login for Facebook,
						// or sina_login_test / sina_login depending on
						// LCRMUtility.isSinaTesting().
						if (getClassName(msg).equals(LoginWithFacebookEvent.class.getName())) {
							nodes = root.getElementsByTagName("fb_login");
						} else {

							if (LCRMUtility.isSinaTesting())
								nodes = root.getElementsByTagName("sina_login_test");
							else
								nodes = root.getElementsByTagName("sina_login");
						}

						// nodes.item(0) returns null when the tag is absent; it is only read in
						// the H000 branch.
						Element newsElement = (Element) nodes.item(0);

						if (status.getLength() > 0) {
							Element contentElement = (Element) status.item(0);

							// H000 is the only status that builds and stores an account; H001 and
							// G003 show the server message, and any other code does nothing.
							if (contentElement.getFirstChild().getNodeValue().equals("H000")) {
								account.setDatas(newsElement.getChildNodes());
								account.account = mFBID;
								account.setAccountDetailObject(newsElement);

								// connect_type is "0" for Facebook and "1" for either Sina event.
								if (getClassName(msg).equals(LoginWithFacebookEvent.class.getName())) {
									account.connect_type = "0";
								} else {
									account.connect_type = "1";
								}

								// The account is stored before the checks below, so it is kept
								// even when verification is still required.
								LCRMUtility.setUserAccount(mContext, account);

								// Both cert_enable and field_check must be "1" to count as
								// complete; otherwise the verify dialog leads to a member module
								// request.
								if (account.cert_enable.equals("1")) {

									if (account.field_check.equals("1")) {
										LCRMDialog.buildAlertDialog(IndexActivity.this, mAlertDialog, 0, mContext.getResources().getString(R.string.text_login_success),
												mContext.getResources().getString(R.string.text_alert_ok), new OnClickListener() {

													@Override
													public void onClick(View v) {
														if (mAlertDialog.isShowing()) {
															mAlertDialog.dismiss();
														}

														// mIsGoToMember opens MemberActivity with the stored
														// account; otherwise the host app gets the account
														// by broadcast and this activity returns RESULT_OK.
														if (mIsGoToMember) {
															Intent mIntent29 = new Intent(mContext, MemberActivity.class);
															mIntent29.putExtra("account", LCRMUtility.getUserAccount(mContext));
															startActivity(mIntent29);
															overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
															finish();
														} else {
															Intent intent = new Intent();
															Bundle bundle = new Bundle();
															bundle.putSerializable("account", account);
															intent.putExtras(bundle);
															intent.setAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
															// Limiting the broadcast to this package keeps the
															// serialized account within the app.
															intent.setPackage(getPackageName());
															IndexActivity.this.sendBroadcast(intent);
															setResult(RESULT_OK, null);
															finish();
															overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
														}

													}

												});

									} else {
										LCRMDialog.buildAlertDialog(IndexActivity.this, mAlertDialog, 0, mContext.getResources().getString(R.string.text_login_need_verify),
												mContext.getResources().getString(R.string.text_alert_ok), new OnClickListener() {

													@Override
													public void onClick(View v) {
														GetMemberModuleEvent module = new GetMemberModuleEvent(IndexActivity.this);
														module.setHandler(mHandler);
														ConnectionService.getInstance().addAction(module);

													}

												});
									}
								} else {
									LCRMDialog.buildAlertDialog(IndexActivity.this, mAlertDialog, 0, mContext.getResources().getString(R.string.text_login_need_verify),
											mContext.getResources().getString(R.string.text_alert_ok), new OnClickListener() {

												@Override
												public void onClick(View v) {
													GetMemberModuleEvent module = new GetMemberModuleEvent(IndexActivity.this);
													module.setHandler(mHandler);
													ConnectionService.getInstance().addAction(module);

												}

											});
								}
							} else if (contentElement.getFirstChild().getNodeValue().equals("H001")) {
								// The dialog text comes from the first message element; if there
								// is none, no dialog appears.
								NodeList message = root.getElementsByTagName("message");
								if (message.getLength() > 0) {
									Element msgElement = (Element) message.item(0);

									LCRMDialog.buildAlertDialog(IndexActivity.this, mAlertDialog, 0, msgElement.getFirstChild().getNodeValue(),
											mContext.getResources().getString(R.string.text_alert_ok), null);
								}

							} else if (contentElement.getFirstChild().getNodeValue().equals("G003")) {
								NodeList message = root.getElementsByTagName("message");
								if (message.getLength() > 0) {
									Element msgElement = (Element) message.item(0);

									LCRMDialog.buildAlertDialog(IndexActivity.this, mAlertDialog, 0, msgElement.getFirstChild().getNodeValue(),
											mContext.getResources().getString(R.string.text_alert_ok), null);
								}

							}
						}

					} catch (ParserConfigurationException e) {
						// Parse and encoding failures are only logged, and the user gets no
						// feedback.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			} else if (getClassName(msg).equals(GetMemberModuleEvent.class.getName())) {
				if (msg.what == NORMAL_LOGIN) {
					try {
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
						Element root = document.getDocumentElement();

						// Each list element becomes a MemberModuleObject filled from its child
						// nodes.
						NodeList modules = root.getElementsByTagName("list");
						if (modules.getLength() > 0) {

							for (int i = 0; i < modules.getLength(); i++) {
								Element newsElement = (Element) modules.item(i);
								MemberModuleObject obj = new MemberModuleObject();
								obj.setDatas(newsElement.getChildNodes());

								// Only the first module with moid "2" is used; if none matches,
								// nothing happens and the screen stays open.
								if (obj.moid.equals("2")) {

									Intent edit = new Intent(mContext, MemberEditSelectActivity.class);

									edit.putExtra("module", obj);
									startActivity(edit);
									overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
									finish();
									// The return stops the loop so only one edit screen is
									// started.
									return;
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

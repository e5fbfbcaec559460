/*
 * Runs the car-rental member login screen. It shows either the login form or the logged-in panel,
 * sends server requests as queued events, and routes its buttons to other screens. Every request
 * (server time, login, points) is queued on the ConnectionService singleton with the same
 * mHandler, which tells the replies apart by class name. A successful login reply stores the
 * credentials and member ID in Utility and then queues the points request. Only the points reply
 * switches to the logged-in panel and opens CarRentMemberActivity. onCreate reads the stored
 * member ID back from Utility, so a past login still shows on later visits.
 */
package tw.dorlenor.com.a78;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.CarGetPointEvent;
import tw.dorlenor.com.a78.connection.event.CarGetTimeEvent;
import tw.dorlenor.com.a78.connection.event.CarLoginEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.tool.Utility;

public class CarLoginActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mBanner;
	private Button mBack;
	private EditText mUserName, mPassWord;
	private Button mLogin, mNotMember, mForgetPwd, mRegister, mRent, mLogout, mOrderInfo, mChangePW;
	private TextView mID, mPoint;
	/**
	 * Replaced on each login click by the dialog that ProgressDialog.show returns. The login reply
	 * dismisses whichever instance the field holds at that moment.
	 */
	private ProgressDialog proDialog;
	/**
	 * Only one of these two layouts is meant to be visible at a time. onCreate, the points reply
	 * and logout each set both of them together.
	 */
	private LinearLayout mLoginLayout;
	private RelativeLayout mLogoutLayout;
	
	// 不讀取 XML 外部實體
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			// Any external entity or DTD named by a reply resolves to empty input, so the parser
			// reads nothing beyond the reply string. It holds no state, so one shared instance
			// serves all three parsers.
			return new InputSource(new StringReader(""));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_login);
		
		// 取得時間差
		CarGetTimeEvent mTime = new CarGetTimeEvent(this);
		// Set before queuing so the time reply is delivered to mHandler. That reply only updates
		// the stored time value and touches no view.
		mTime.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mTime);
		
		// 取得layout上所有元件
		mBanner = (ImageView) findViewById(R.id.title_pic);
		mID = (TextView) findViewById(R.id.user_id);
		mPoint = (TextView) findViewById(R.id.point);
		mUserName = (EditText) findViewById(R.id.username);
		mPassWord = (EditText) findViewById(R.id.pwd);
		mLogin = (Button) findViewById(R.id.login);
		mNotMember = (Button) findViewById(R.id.no_member);
		mForgetPwd = (Button) findViewById(R.id.forget_pwd);
		mRegister = (Button) findViewById(R.id.sign_in);
		mLogout = (Button) findViewById(R.id.logout);
		mRent = (Button) findViewById(R.id.rent);
		mBack = (Button) findViewById(R.id.btn_back);
		mOrderInfo = (Button) findViewById(R.id.rent_info);
		mChangePW = (Button) findViewById(R.id.change_pw);
		
		mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
		mLogoutLayout  = (RelativeLayout) findViewById(R.id.logout_layout);
		
		// 設定 ProgressDialog
		proDialog = new ProgressDialog(this);
		
		// banner 伸縮
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = getResources().getDisplayMetrics().density;
        mBanner.getLayoutParams().width = dm.widthPixels;
        // The multiply runs before the division, so the height keeps the 32:19 ratio. With a
        // width of 1080: 1080 * 19 / 32 = 641.
        mBanner.getLayoutParams().height = dm.widthPixels * 19 / 32;
		
        // An empty stored member ID means nobody is logged in. Otherwise the panel is filled from
        // the stored username and point, with no server call.
        if (Utility.carGetMemberID().equals("")){
        	mLoginLayout.setVisibility(View.VISIBLE);
			mLogoutLayout.setVisibility(View.GONE);
        } else{
        	mLoginLayout.setVisibility(View.GONE);
			mLogoutLayout.setVisibility(View.VISIBLE);
			
			mID.setText(Html.fromHtml("<font color=#535353>帳號（身分證字號）：</font>" + "<font color=\"red\">" + Utility.carGetUsername() + "</font>"));
			mPoint.setText(Html.fromHtml("<font color=#535353>您的紅利點數有</font>" + "<font color=\"red\"> " + Utility.carGetPoint() + " </font>" + "<font color=#535353>點</font>"));
        }
		
		mBack.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mNotMember.setOnClickListener(this);
		mForgetPwd.setOnClickListener(this);
		mRegister.setOnClickListener(this);
		mRent.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mOrderInfo.setOnClickListener(this);
		mChangePW.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		// Hands this activity to ConnectionService.setErrorMsg on every resume, before the
		// superclass call, so the service is given the screen now in front after returning from
		// another one.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	
	// 取得網路中傳來的資訊
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			// Any runtime failure in this block is logged, and a failed login reply also shows an
			// alert. That includes a missing node (item(0) returns null), non-numeric text, or a
			// non-String msg.obj. The screen then stays as it was.
			try {
				// Replies are told apart by comparing the class name taken from the message with
				// each event class. A message matching none of them, or a reply that is not
				// SUCCESS, changes nothing here, except that a login reply always dismisses the
				// progress dialog.
				if (getClassName(msg).equals(
						CarGetTimeEvent.class.getName())) {
					if (msg.what == ConnectionEvent.SUCCESS) {
						// 取得網路中傳來的資訊
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				        try {
				            DocumentBuilder builder = factory.newDocumentBuilder();
				            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
				            // The reply string is turned into UTF-8 bytes for the parser. An
				            // unsupported encoding would throw UnsupportedEncodingException, which
				            // is an IOException and is caught below.
				            Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
		
				            // 取出 XML 中特定節點的內容
				            Element rootElement = document.getDocumentElement();
				            
				            // 解析 XML 中記錄在 Factory 中的資訊
				            Element element;
				            
				            // 計算伺服器時間差
				            String timestamp = ""; 
				            element = (Element)rootElement.getElementsByTagName("time").item(0);
				            timestamp = element.getFirstChild().getNodeValue();
				            // The value from the reply goes to Utility.setCarTimeDiff as read,
				            // with no arithmetic done here.
				            Utility.setCarTimeDiff(Long.valueOf(timestamp));
				        } catch (SAXException e) {
				            e.printStackTrace();
				        } catch (IOException e) {
				            e.printStackTrace();
				        } catch (ParserConfigurationException e) {
				            e.printStackTrace();
				        }
					}
				} else if (getClassName(msg).equals(
						CarLoginEvent.class.getName())) {
					// Dismissed before the outcome is checked, so the progress dialog closes on
					// failed and successful replies alike.
					if (proDialog.isShowing())
						proDialog.dismiss();
					if (msg.what == ConnectionEvent.SUCCESS) {
						// 取得網路中傳來的資訊
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				        try {
				            DocumentBuilder builder = factory.newDocumentBuilder();
				            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
				            Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
				            
				            // 取出 XML 中特定節點的內容
				            Element rootElement = document.getDocumentElement();
				            
				            // 解析 XML 中記錄在 Factory 中的資訊
				            Element element;
				            
				            // 取得登入狀態
				            element = (Element)rootElement.getElementsByTagName("login_status").item(0);
				            String login_status = element.getFirstChild().getNodeValue();
				            // Only an exact Y or y counts as logged in. The status is not trimmed,
				            // so a value such as "Y " takes the error branch.
				            if (login_status.equals("Y") || login_status.equals("y")){
				            	mOrderInfo.setVisibility(View.VISIBLE);
				            	
					            // 取出 member_id
					            element = (Element)rootElement.getElementsByTagName("member_id").item(0);
					            String member_id = element.getFirstChild().getNodeValue();
					            // The username and password are read from the fields here, before
					            // they are cleared below. The points request that follows reads
					            // them back from Utility, so this store has to come first.
					            Utility.carSetLoginData(mUserName.getText().toString(), mPassWord.getText().toString(), member_id);
					            
					            // 向主機取得會員點數資訊
					            CarGetPointEvent point = new CarGetPointEvent(CarLoginActivity.this, Utility.carGetUsername(), Utility.carGetPassword());
								point.setHandler(mHandler);
								// The logged-in panel is not shown yet. It appears only when this
								// points request succeeds.
								ConnectionService.getInstance().addAction(point);
								
								// 顯示會員資訊
								mID.setText(Html.fromHtml("<font color=#535353>帳號（身分證字號）：</font>" + "<font color=\"red\">" + Utility.carGetUsername() + "</font>"));
					            
								// Cleared only after the values are stored, so a later logout
								// brings back an empty form.
								mUserName.setText("");
								mPassWord.setText("");
				            } else{
				            	// 登入狀態 錯誤
				            	// 取出 錯誤訊息
					            element = (Element)rootElement.getElementsByTagName("message").item(0);
					            String errMsg = element.getFirstChild().getNodeValue();
					            // Trimmed so that whitespace around the server's message does not
					            // pad the alert text.
					            errMsg = errMsg.trim();
					            
					            new AlertDialog.Builder(CarLoginActivity.this)
								.setTitle("注意")
								.setMessage(errMsg)
								.setPositiveButton(
										getResources().getString(
												R.string.dialog_ok), null)
								.show();
				            }
				            
				        } catch (SAXException e) {
				            e.printStackTrace();
				        } catch (IOException e) {
				            e.printStackTrace();
				        } catch (ParserConfigurationException e) {
				            e.printStackTrace();
				        }
					} 
				} else if (getClassName(msg).equals(
						CarGetPointEvent.class.getName())) {
					if (msg.what == ConnectionEvent.SUCCESS) {
						// 取得網路中傳來的資訊
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				        try {
				            DocumentBuilder builder = factory.newDocumentBuilder();
				            builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
				            Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))));
		
				            // 取出 XML 中特定節點的內容
				            Element rootElement = document.getDocumentElement();
				            
				            // 解析 XML 中記錄在 Factory 中的資訊
				            Element element;
				            
				            // 取出點數
				            element = (Element)rootElement.getElementsByTagName("point").item(0);
				            String point = element.getFirstChild().getNodeValue();
				            // Trimmed once, so the same value is both displayed and saved through
				            // carSetPoint.
				            point = point.trim();
				            mPoint.setText(Html.fromHtml("<font color=#535353>您的紅利點數有</font>" + "<font color=\"red\"> " + point + " </font>" + "<font color=#535353>點</font>"));
				            
				            // 隱藏登入畫面，顯示切換畫面
				            mLoginLayout.setVisibility(View.GONE);
				            mLogoutLayout.setVisibility(View.VISIBLE);
				            
				            // Saved so that a later onCreate can show the points without asking
				            // the server.
				            Utility.carSetPoint(point);
				            // The member rental screen opens after every successful points reply.
				            // It is the same target as the rent button.
				            Intent mIntent = new Intent(CarLoginActivity.this, CarRentMemberActivity.class);
							startActivity(mIntent);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				        } catch (SAXException e) {
				            e.printStackTrace();
				        } catch (IOException e) {
				            e.printStackTrace();
				        } catch (ParserConfigurationException e) {
				            e.printStackTrace();
				        }
					} 
				}
			} catch (Exception e) {	
				e.printStackTrace();
				// Time and points replies that fail here are only logged, with no message shown to
				// the user.
				if (CarLoginEvent.class.getName().equals(getClassName(msg))) {
					new AlertDialog.Builder(CarLoginActivity.this)
					.setTitle("注意")
					.setMessage("登入失敗，請稍後再試。")
					.setPositiveButton(
							getResources().getString(
									R.string.dialog_ok), null)
					.show();
				}
			} 
		}
	};

	@Override
	public void onClick(View v) {
		// Buttons on both the login form and the logged-in panel are routed by view ID. Forward
		// navigation uses the left-push animation, and back uses the right-push one.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			
		case R.id.rent_info:
			Intent mIntent1 = new Intent(this, CarOrderInfoActivity.class);
			startActivity(mIntent1);	
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.login:
			// 帳號密碼不可含空白
			if (mUserName.getText().toString().contains(" ") || mPassWord.getText().toString().contains(" ")){
				new AlertDialog.Builder(CarLoginActivity.this)
				.setTitle("注意")
				.setMessage("帳密輸入錯誤")
				.setPositiveButton(
						getResources().getString(
								R.string.dialog_ok), null)
				.show();
			} else{
				// 觸發登入事件待會員中心回覆資訊
				proDialog = ProgressDialog.show(this, "", "登入中，請稍後。", true, true);
				CarLoginEvent login = new CarLoginEvent(this, mUserName.getText().toString(), mPassWord.getText().toString());
				login.setHandler(mHandler);
				ConnectionService.getInstance().addAction(login);
			}
			break;
			
		case R.id.no_member:
			Intent mIntent = new Intent(this, CarRentActivity.class);
			startActivity(mIntent);	
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.forget_pwd:
			Intent mIntent2 = new Intent(this, CarGetPwdActivity.class);
			startActivity(mIntent2);	
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.sign_in:
			Intent mIntent3 = new Intent(this, CarSignInActivity.class);
			startActivity(mIntent3);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.rent:
			Intent mIntent4 = new Intent(this, CarRentMemberActivity.class);
			startActivity(mIntent4);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.change_pw:
			Intent it = new Intent(this, WebViewActivity.class);
			// The base comes from the portal.host system property, with a built-in default. It
			// must end in a slash because the page path is appended with no separator.
			it.putExtra("url", System.getProperty("portal.host", "https://www.portal.example/") + "app/scr_app_001.aspx");
			it.putExtra("title", "變更密碼");
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
			
		case R.id.logout:
			mLoginLayout.setVisibility(View.VISIBLE);
			mLogoutLayout.setVisibility(View.GONE);
			// Logout is local only: the views are reset and Utility.carLogout is called, with no
			// server request queued.
			Utility.carLogout();
			// Hides the order button that a successful login made visible.
			mOrderInfo.setVisibility(View.GONE);
			break;
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		Tracker easyTracker = EasyTracker.getInstance(this);
		// These values are set on the tracker before the hit is built, so the app view sent below
		// carries the screen and app values. The user ID is added only when an account is
		// returned.
		easyTracker.set("&cd", "M024");
		
        if (LCRMUtility.getUserAccount(this) != null) {
            easyTracker.set("userId", LCRMUtility.getUserAccount(this).card_num);
        }
        
        easyTracker.set("aid", "78");
        
		easyTracker.send(MapBuilder.createAppView().build());
	}
}

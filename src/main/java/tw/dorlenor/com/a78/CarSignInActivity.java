/*
 * Runs a four-step member sign-up: a rules panel, a personal-data form, a verification-code panel
 * and a final panel that opens the rental screen. Each button press in onClick either switches the
 * visible step or queues a request event on the shared ConnectionService. Every request event gets
 * mHandler, and its reply comes back through dispatchMessage, which tells the events apart by
 * class name, parses the XML reply and then moves to the next step or shows the server's message.
 * The proDialog field is shared: each request replaces it with a new spinner, and each reply
 * handler dismisses it.
 */
package tw.dorlenor.com.a78;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.CarConfirmVerifyCodeEvent;
import tw.dorlenor.com.a78.connection.event.CarGerMemRuleEvent;
import tw.dorlenor.com.a78.connection.event.CarGetVerifyCodeEvent;
import tw.dorlenor.com.a78.connection.event.CarSignInEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;

public class CarSignInActivity extends BaseActivity implements View.OnClickListener{

	private TextView mRule;
	private Button mBack;
	
	/**
	 * Each step change in this class sets all four panels' visibility, so exactly one panel shows
	 * after any transition.
	 */
	private RelativeLayout mSetp1;
	private ScrollView mSetp2;
    private ScrollView mSetp3;
	private RelativeLayout mSetp4;
	
	private Button mAgree;
	private Button mSend;
	private Button mConfirmCode;
	private Button mSendAgain;
	private Button mRent;
	
	private EditText mName;
	private EditText mId;
	private EditText mPwd;
	private EditText mPwdConfirm;
	private EditText mTel;
	private EditText mEmail; 
	private EditText mCode;
	
	private TextView mMemServ;
	/**
	 * Made empty in onCreate so the handler's isShowing checks have a dialog object even before
	 * any request, then replaced by ProgressDialog.show for each request.
	 */
	private ProgressDialog proDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_sign_in);

		mRule = (TextView)findViewById(R.id.member_rule);
		mMemServ = (TextView)findViewById(R.id.member_serve);
		mBack = (Button)findViewById(R.id.btn_back);
		
		mSetp1 = (RelativeLayout)findViewById(R.id.step_1_layout);
		mSetp2 = (ScrollView)findViewById(R.id.step_2_layout);
		mSetp3 = (ScrollView)findViewById(R.id.step_3_layout);
		mSetp4 = (RelativeLayout)findViewById(R.id.step_4_layout);
		
		mAgree = (Button)findViewById(R.id.agree);
		mSend = (Button)findViewById(R.id.step_2_next);
		mConfirmCode = (Button)findViewById(R.id.step_3_next);
		mSendAgain = (Button)findViewById(R.id.get_code_again);
		mRent  = (Button)findViewById(R.id.step_4_next);
		
		mName = (EditText)findViewById(R.id.user_name);
		mId = (EditText)findViewById(R.id.user_id);
		mPwd = (EditText)findViewById(R.id.user_pwd);
		mPwdConfirm = (EditText)findViewById(R.id.user_pwd_confirm);
		mTel = (EditText)findViewById(R.id.user_tel);
		mEmail = (EditText)findViewById(R.id.user_email);
		mCode = (EditText)findViewById(R.id.comfirm_code);
		
		mBack.setOnClickListener(this);
		mAgree.setOnClickListener(this);
		mSend.setOnClickListener(this);
		mConfirmCode.setOnClickListener(this);
		mSendAgain.setOnClickListener(this);
		mRent.setOnClickListener(this);
		proDialog = new ProgressDialog(CarSignInActivity.this);
		
		
		// The rules text is requested at creation, and the CarGerMemRuleEvent branch of mHandler
		// fills mRule with the reply.
		CarGerMemRuleEvent rule = new CarGerMemRuleEvent(CarSignInActivity.this);
		rule.setHandler(mHandler);
		ConnectionService.getInstance().addAction(rule);
		
		// Html.fromHtml turns the font tags into coloured spans, so parts of the notice show in
		// black and one part in red.
		mMemServ.setText(Html.fromHtml("<font color=\"black\">新申請會員</font>，<font color=\"red\">自收到認證簡訊後次一工作天，方可享有會員租車優惠</font><font color=\"black\">，如遇假日順延至下一工作天，如有急需，請於上班時間洽客服專線0800-000-000，將有專人為您優先處理。 \n在新會員審核期間，您可以使用非會員租車。</font>"));
	}

	/**
	 * One handler serves all four request types and routes each reply by the event class name from
	 * getClassName(msg); only replies with msg.what equal to ConnectionEvent.SUCCESS are parsed.
	 */
	EventHandler mHandler= new EventHandler(){

		@Override
		public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(CarGerMemRuleEvent.class.getName())){
				
				if(msg.what == ConnectionEvent.SUCCESS){
					// The reply in msg.obj is an XML string, turned into UTF-8 bytes and parsed
					// with DOM; the text of the first member_rule element goes into mRule, and
					// parse failures are only logged.
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder db = factory.newDocumentBuilder();
						Document doc = db.parse(new InputSource(new ByteArrayInputStream(
						                ((String)msg.obj).getBytes("utf-8"))));
						Element r = doc.getDocumentElement();
						String rule = ((Element) r.getElementsByTagName("member_rule").item(0)).getFirstChild().getNodeValue();
						mRule.setText(rule);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					
				}
			}else if(getClassName(msg).equals(CarSignInEvent.class.getName())){
				// The spinner is dismissed before the result is checked, so it closes whatever the
				// outcome.
				if(proDialog.isShowing())proDialog.dismiss();
				if(msg.what == ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(
                                ((String)msg.obj).getBytes("utf-8"))));
						Element r = doc.getDocumentElement();
						// If there is no join_status element, the server's message element is
						// shown instead; a status of "Y" or "y" counts as success, and any other
						// value shows the message.
						if(((Element)r.getElementsByTagName("join_status").item(0))!=null){
							String status  = ((Element)r.getElementsByTagName("join_status").item(0)).getFirstChild().getNodeValue();
							if(status.equals("Y")||status.equals("y")){
								//成功
								mSetp1.setVisibility(View.GONE);
								mSetp2.setVisibility(View.GONE);
								mSetp3.setVisibility(View.VISIBLE);
								mSetp4.setVisibility(View.GONE);
							}else{
								String errorMsg = ((Element)r.getElementsByTagName("message").item(0)).getFirstChild().getNodeValue();
								new AlertDialog.Builder(CarSignInActivity.this)
								.setTitle("注意")
								.setMessage(errorMsg)
								.setPositiveButton(getResources().getString(R.string.dialog_ok), null)
								.show();
							}
						}else{
							String errorMsg = ((Element)r.getElementsByTagName("message").item(0)).getFirstChild().getNodeValue();
							new AlertDialog.Builder(CarSignInActivity.this)
							.setTitle("注意")
							.setMessage(errorMsg)
							.setPositiveButton(getResources().getString(R.string.dialog_ok), null)
							.show();
						}
                       
					} catch (SAXException e) {
						e.printStackTrace();
						// Unreadable replies get a generic failure dialog instead of leaving the
						// user on the form with no feedback.
						showParseError();
					} catch (IOException e) {
						e.printStackTrace();
						showParseError();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
						showParseError();
					}
				}
			}else if(getClassName(msg).equals(CarConfirmVerifyCodeEvent.class.getName())){
				if(proDialog.isShowing())proDialog.dismiss();
				if(msg.what == ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(
                                ((String)msg.obj).getBytes("utf-8"))));
						Element r = doc.getDocumentElement();

						// The confirm reply carries its result in a status element, not
						// join_status, and success moves to step 4.
						String status  = ((Element)r.getElementsByTagName("status").item(0)).getFirstChild().getNodeValue();
						if(status.equals("Y")||status.equals("y")){
							//成功
							mSetp1.setVisibility(View.GONE);
							mSetp2.setVisibility(View.GONE);
							mSetp3.setVisibility(View.GONE);
							mSetp4.setVisibility(View.VISIBLE);
						}else{
							String errorMsg = ((Element)r.getElementsByTagName("message").item(0)).getFirstChild().getNodeValue();
							new AlertDialog.Builder(CarSignInActivity.this)
							.setTitle("注意")
							.setMessage(errorMsg)
							.setPositiveButton(getResources().getString(R.string.dialog_ok), null)
							.show();
						}

					} catch (SAXException e) {
						e.printStackTrace();
						showParseError();
					} catch (IOException e) {
						e.printStackTrace();
						showParseError();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
						showParseError();
					}
				}
			}else if(getClassName(msg).equals(CarGetVerifyCodeEvent.class.getName())){
				if(proDialog.isShowing())proDialog.dismiss();
				if(msg.what == ConnectionEvent.SUCCESS){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(
                                ((String)msg.obj).getBytes("utf-8"))));
						Element r = doc.getDocumentElement();

						// A successful resend only shows a notice and keeps step 3 visible; in
						// this branch, parse failures are logged without a dialog.
						String status  = ((Element)r.getElementsByTagName("status").item(0)).getFirstChild().getNodeValue();
						if(status.equals("Y")||status.equals("y")){
							//成功
							new AlertDialog.Builder(CarSignInActivity.this)
							.setTitle("注意")
							.setMessage("驗證碼已重新發送")
							.setPositiveButton(getResources().getString(R.string.dialog_ok), null)
							.show();
						}else{
						    String errorMsg = ((Element)r.getElementsByTagName("message").item(0)).getFirstChild().getNodeValue();
						    new AlertDialog.Builder(CarSignInActivity.this)
						    .setTitle("注意")
						    .setMessage(errorMsg)
						    .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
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
			}
		}
		
	};
	
	@Override
	public void onClick(View v) {
		// Each button in the four steps is routed here by its view id.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
            // The transition is overridden right after finish so the screen leaves with a
            // right-slide animation.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.step_2_next:{
			// If any of the six fields is empty, one dialog is shown and the break leaves the
			// switch without further checks.
			if(mName.getText().length()==0||mId.getText().length()==0||
			   mPwd.getText().length()==0||mPwdConfirm.getText().length()==0||
			   mTel.getText().length()==0||mEmail.getText().length()==0){
				new AlertDialog.Builder(CarSignInActivity.this)
				 .setTitle("注意")
				 .setMessage("請填寫完整資料")
				 .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
				 .show();
				
				break;
			}
			// The password, ID and email checks each clear isReady and show their own dialog; they
			// are chained so that at most one validation dialog appears per click.
			boolean isReady = true;
			String id  = mId.getText().toString();
			if(!mPwd.getText().toString().equals(mPwdConfirm.getText().toString())){
				isReady = false;
				new AlertDialog.Builder(CarSignInActivity.this)
				 .setTitle("注意")
				 .setMessage("確認密碼欄位是否與密碼欄位內容相同")
				 .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
				 .show();
			}else if(id.length()==10){//身份證
				// A 10-character ID must be one letter followed by nine digits: "A123456789"
				// passes, while "1234567890" fails on its first character.
				Pattern p1 = Pattern.compile("[a-zA-Z]+");
				Matcher m1 = p1.matcher(id.substring(0, 1));
				Pattern pattern = Pattern.compile("[0-9]+");
				Matcher matcher = pattern.matcher(id.substring(1, 10));
				if(!m1.matches()||!matcher.matches()){
					isReady = false;
					new AlertDialog.Builder(CarSignInActivity.this)
					 .setTitle("注意")
					 .setMessage("請輸入正確格式之身分證字號")
					 .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
					 .show();
				}
			}else{
				// IDs of any length other than 10 are rejected with the same message.
				if(id.length()!=10){//身份證
					isReady = false;
					new AlertDialog.Builder(CarSignInActivity.this)
					 .setTitle("注意")
					 .setMessage("請輸入正確格式之身分證字號")
					 .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
					 .show();
				}
			}
			// Email is checked with Android's built-in address pattern, and only when the earlier
			// checks passed.
			if(isReady && !Patterns.EMAIL_ADDRESS.matcher(mEmail.getText()).matches()){
				isReady = false;
				new AlertDialog.Builder(CarSignInActivity.this)
				 .setTitle("注意")
				 .setMessage("請輸入正確格式之Email")
				 .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
				 .show();
			}
			if(isReady){
				// The spinner is indeterminate and cancelable, and it is stored in proDialog so
				// the reply handler can dismiss this instance.
				proDialog = ProgressDialog.show(CarSignInActivity.this, "", "處理中，請稍後。", true,true);
				String name =  mName.getText().toString();
				String mid = mId.getText().toString();
				String pwd = mPwd.getText().toString();
				String tel = mTel.getText().toString();
				String email = mEmail.getText().toString();
				// Arguments go in the order ID, password, name, phone, email; the confirmation
				// field is not sent.
				CarSignInEvent signin = new CarSignInEvent(CarSignInActivity.this,mid,pwd,name,tel,email);
				signin.setHandler(mHandler);
				ConnectionService.getInstance().addAction(signin);
			}
			break;
		}
		case R.id.step_3_next:{
			// Verification pairs the entered code with the ID still in the step 2 field, so that
			// field must keep the value used at sign-up.
			if(mCode.getText().length()>0){
				proDialog = ProgressDialog.show(CarSignInActivity.this, "", "處理中，請稍後。", true,true);
				CarConfirmVerifyCodeEvent verify = new CarConfirmVerifyCodeEvent(CarSignInActivity.this, mId.getText().toString(), mCode.getText().toString());
				verify.setHandler(mHandler);
				ConnectionService.getInstance().addAction(verify);
			}else{
				new AlertDialog.Builder(CarSignInActivity.this)
				 .setTitle("注意")
				 .setMessage("請輸入驗證碼")
				 .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
				 .show();
			}
			break;
		}
		case R.id.agree:
			mSetp1.setVisibility(View.GONE);
			mSetp2.setVisibility(View.VISIBLE);
			mSetp3.setVisibility(View.GONE);
			mSetp4.setVisibility(View.GONE);
			break;
		case R.id.get_code_again:
			proDialog = ProgressDialog.show(CarSignInActivity.this, "", "處理中，請稍後。", true,true);
			// A resend needs only the ID, so it does not depend on the code field being filled.
			CarGetVerifyCodeEvent verify = new CarGetVerifyCodeEvent(CarSignInActivity.this, mId.getText().toString());
			verify.setHandler(mHandler);
			ConnectionService.getInstance().addAction(verify);
			break;
		case R.id.step_4_next:
			// After opening the rental screen, this activity finishes, so Back does not return to
			// the sign-up steps.
			Intent mIntent = new Intent(CarSignInActivity.this,CarRentActivity.class);
			startActivity(mIntent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Shared generic dialog for sign-up and confirm replies that cannot be parsed.
	 */
	private void showParseError() {
		new AlertDialog.Builder(CarSignInActivity.this)
		 .setTitle("注意")
		 .setMessage("資料處理失敗，請稍後再試")
		 .setPositiveButton(getResources().getString(R.string.dialog_ok), null)
		 .show();
	}
	@Override
	protected void onResume() {
		// The shared ConnectionService singleton is given this activity on every resume, before
		// the superclass runs.
		ConnectionService.getInstance().setErrorMsg(CarSignInActivity.this);
		super.onResume();
	}
}

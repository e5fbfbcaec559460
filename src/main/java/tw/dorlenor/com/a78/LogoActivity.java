/*
 * Runs the startup screen as a chain of server requests: server time, then account, then WMID,
 * then verify data. Each request is queued on ConnectionService with mHttpHandler, which matches
 * the reply by event class, acts only on code 10001, parses the XML and queues the next step.
 * After the verify reply, a background thread waits three seconds and then opens a verify, main or
 * login screen. mLoginReceiver finishes the login path from broadcasts; it is registered in
 * onCreate and unregistered in onDestroy.
 */
package tw.dorlenor.com.a78;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.baidu.android.pushservice.PushManager;
import com.google.android.gcm.GCMRegistrar;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRM;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.AccountEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetTimeEvent;
import tw.dorlenor.com.a78.connection.event.GetVerifyDataEvent;
import tw.dorlenor.com.a78.connection.event.GetWMIDEvent;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.connection.event.UpdateGCMIDEvent;
import tw.dorlenor.com.a78.object.WMIDObject;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;

public class LogoActivity extends BaseActivity {
//	google cloud message
    private String senderId = "YOUR_GCM_SENDER_ID";
    private ViewFlipper mFlipper;
    private TextView mText, mVersion;
    private Button mClose;
    private ProgressBar mProgress;
    
	/**
	 * Lint is silenced for the RECEIVER_NOT_EXPORTED call, which sits behind the SDK check below.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);

		// The receiver is registered before any request is queued, so the login result broadcasts
		// that follow a login screen are caught while this activity is still alive.
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
		ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_FAILED");
		// RECEIVER_NOT_EXPORTED exists from API 33; it stops other apps from delivering these
		// actions to the receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, ifilter);
		}

		mFlipper = (ViewFlipper) findViewById(R.id.logo_switcher);
		mText = (TextView) findViewById(R.id.app_msg);
		mVersion = (TextView) findViewById(R.id.app_ver);
		mClose = (Button) findViewById(R.id.close_app);
		mProgress = (ProgressBar) findViewById(R.id.logo_progress);
		
		Utility.getSystemTime();
		// Child 0 is the progress page; child 1 is the stop-message page that the account step
		// switches to.
		mFlipper.setDisplayedChild(0);

		// Without a network nothing is queued, so the chain never starts and the screen stays
		// until the close button is pressed.
		if(!Utility.detectNetWorkfunction(this)){
			mProgress.setVisibility(View.GONE);
			Toast.makeText(this,getResources().getString(R.string.toast_no_network), Toast.LENGTH_LONG).show();
		}else{
			mProgress.setVisibility(View.VISIBLE);
			GetTimeEvent mGetTimeEvent = new GetTimeEvent(this);
        	mGetTimeEvent.setHandler(mHttpHandler);
        	ConnectionService.getInstance().addAction(mGetTimeEvent);
		}
		
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With versionName "2.1", for example, the label reads "Ver. 2.1". A lookup failure is
		// only logged and leaves the label unchanged.
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			mVersion.setText(new StringBuilder().append("Ver. ").append(pkgInfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}


	
	
	/**
	 * Any reply code other than 10001 is ignored in each branch, which halts the chain at that
	 * step. Each parse error is caught and printed, which halts it the same way.
	 */
	EventHandler mHttpHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if(getClassName(msg).equals(GetTimeEvent.class.getName())){
				if( (msg.what==10001)){
        		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        		    // Entity references are kept as reference nodes instead of being replaced by
        		    // their text.
        		    factory.setExpandEntityReferences(false);
        	    	try {
        	    		DocumentBuilder builder = factory.newDocumentBuilder();
        				Element root = builder.parse(
        						new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))
        						).getDocumentElement();

        				NodeList nodes = root.getElementsByTagName("get_time");
        				NodeList element = nodes.item(0).getChildNodes() ;
        				String value = "";
        				// Only the first child of get_time is checked. If it is not an element
        				// named time, such as a whitespace text node, nothing more runs in this
        				// branch.
        				if(element.item(0).getNodeName().equals("time")){
        					// on old platforms join all child text nodes
        					if(Build.VERSION.SDK_INT<=10){
	        					String value_content = new String();
	        					for(int j=0;j<element.item(0).getChildNodes().getLength();j++){
	        						value_content = value_content + element.item(0).getChildNodes().item(j).getNodeValue();
	        					}
	        					value=value_content;
        					}else{
        						// An empty time element yields "", which Long.valueOf rejects with
        						// a NumberFormatException; that exception is caught below and ends
        						// the chain.
        						if(element.item(0).getFirstChild()!=null){
        							value = element.item(0).getFirstChild().getNodeValue();
        						}else{
        							value = "";
        						}
        					}
	        				BelleRoLog.e("Service time"+value);
        					Utility.setTimeDiff(Long.valueOf(value));
        					// The crm.host system property, when set, replaces the default CRM
        					// host.
        					LCRM.initLCRM(LogoActivity.this, System.getProperty("crm.host", "http://crm-server.example/") , Utility.getAID());
      	    	        	
      	    	        	// When isTaiwan is true, the GCM registration ID is sent to the
      	    	        	// server. Otherwise, the PushManager service is started when
      	    	        	// Utils.hasBind reports false.
      	    	        	if(Utility.isTaiwan()){
      	    	        		//set googleMsgService
      	    	        		try{
                  	    	        String reg_id = get_mobile_regid();
                  	    	        // An empty ID means no registration is available yet, so the
                  	    	        // update request is skipped.
                  	    	        if(!reg_id.equals("")){
                  	    	        	UpdateGCMIDEvent mEvent = new UpdateGCMIDEvent(LogoActivity.this,Utility.getAID(),reg_id);
                  	    	        	ConnectionService.getInstance().addAction(mEvent);
                  	    	        }
      	    	        		}catch(Exception e1){
      	    	        			// The GCMRegistrar device and manifest checks throw when the
      	    	        			// device or manifest lacks GCM support; the exception lands
      	    	        			// here and the chain continues.
      	    	        			BelleRoLog.e("NO GSF package");
      	    	        		}
      	    	        		
      	    	        	}else{
      	    	        		//set Baidu push service
      	    	        		if (!Utils.hasBind(getApplicationContext())) {
      	    								PushManager.startWork(getApplicationContext(),
      	    										0,
      	    										Utils.getMetaValue(LogoActivity.this, "api_key"));
      	    								PushManager.enableLbs(getApplicationContext());
      	    					}
      	    	        	}
      	    	        	// The account request is queued whatever happens with push setup,
      	    	        	// since that setup's failures are caught above.
      	    	        	AccountEvent mAccountEvent = new AccountEvent(LogoActivity.this,Utility.getAID());
    	    	        	mAccountEvent.setHandler(mHttpHandler);
    	    	        	ConnectionService.getInstance().addAction(mAccountEvent);
        				}
        			} catch (SAXException e) {
        				e.printStackTrace();
        			} catch (IOException e) {
        				e.printStackTrace();
        			} catch (ParserConfigurationException e) {
        				e.printStackTrace();
        			} catch (NumberFormatException e) {
        				e.printStackTrace();
        			}
        		}
			}else if(getClassName(msg).equals(GetWMIDEvent.class.getName())){
				if( (msg.what == 10001)){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setExpandEntityReferences(false);
        	    	try {
        	    		DocumentBuilder builder = factory.newDocumentBuilder();
        				Element root = builder.parse(
        						new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))
        						).getDocumentElement();

        				NodeList nodes = root.getElementsByTagName("get_wmid_info");
        				Element element = (Element) nodes.item(0);
        				WMIDObject mWmidObject = new WMIDObject();
        				// WMIDObject reads the child nodes of get_wmid_info; its wmid is stored in
        				// Utility before the verify request goes out.
        				mWmidObject.setData(element.getChildNodes());
        				
        				Utility.setWMID(mWmidObject.wmid);
        				GetVerifyDataEvent mGetVerifyEvent = new GetVerifyDataEvent(LogoActivity.this,Utility.getAID());
        				mGetVerifyEvent.setHandler(mHttpHandler);
        				ConnectionService.getInstance().addAction(mGetVerifyEvent);
        			} catch (SAXException e) {
        				e.printStackTrace();
        			} catch (IOException e) {
        				e.printStackTrace();
        			} catch (ParserConfigurationException e) {
        				e.printStackTrace();
        			} 
				}
			}else if(getClassName(msg).equals(GetVerifyDataEvent.class.getName())){
				if( (msg.what == 10001)){
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setExpandEntityReferences(false);
        	    	try {
        	    		DocumentBuilder builder = factory.newDocumentBuilder();
        				Element root = builder.parse(
        						new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))
        						).getDocumentElement();

        				NodeList nodes = root.getElementsByTagName("vertify");
        				Element element = (Element) nodes.item(0);
        				String isVerify = element.getFirstChild().getNodeValue();
        				// Only the text "0" means no verification; any other value, "1" included,
        				// sends the user to VerifyActivity.
        				if(isVerify.equals("0")){
        					Utility.setIsVirify(false);
        				}else{
        					Utility.setIsVirify(true);
        				}
        				
        				// The sleep keeps the logo on screen for about three seconds after the
        				// verify reply, on a separate thread so the handler is not blocked.
        				new Thread(){
        					public void run(){
        						try {
									this.sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
        						// The account step, which ran earlier in the chain, stored this
        						// layout data.
        						tw.dorlenor.com.a78.object.AccountObject account = Utility.getAPPLayoutData();
        						if(Utility.isVerify()){//要轉換
              	    	        	Intent mIntent = new Intent( LogoActivity.this,VerifyActivity.class);
      								mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      								startActivity(mIntent);
      								overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
      								finish();
      	        	      	}else{
      	        	      		// app_sign_request "0" means no sign-in and goes straight to
      	        	      		// MainActivity. Otherwise app_sign_interface "1" picks
      	        	      		// IndexActivity, and any other value picks ModeLoginActivity with
      	        	      		// app_sign_remark as its hint.
      	        	      		if(account.app_sign_request.trim().equals("0")){
      	        	      			Intent mIntent = new Intent( LogoActivity.this,MainActivity.class);
        									mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        									startActivity(mIntent);
        									overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        									finish();
				        	      }else if(account.app_sign_interface.equals("1")){
				        	    	  // The two login branches do not call finish, so this
				        	    	  // activity stays alive to receive the login broadcast
				        	    	  // through mLoginReceiver.
				        	    	  Intent crm = new Intent(LogoActivity.this,IndexActivity.class);
        									crm.setAction("com.bellero.lcrm.backafterlogin");
        									crm.putExtra("isStart", true);
        									startActivity(crm);
        									overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
				        	      }else{
				        	    	  	System.out.println("@@@@@@@@@@@@@@@@@@@");
				        	    	  	Intent crm = new Intent(LogoActivity.this,ModeLoginActivity.class);
				        	    	  	crm.setAction("com.bellero.lcrm.backafterlogin");
				        	    	  	crm.putExtra("hint", account.app_sign_remark);
        									crm.putExtra("isStart", true);
        									startActivity(crm);
        									overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
				        	      }
      	        	      	}
        					}
        				}.start();
        				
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
			}else if(getClassName(msg).equals(AccountEvent.class.getName())){
				if( (msg.what==10001)){
        		    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        		    factory.setExpandEntityReferences(false);
        	    	try {
        	    		DocumentBuilder builder = factory.newDocumentBuilder();
        				Element root = builder.parse(
        						new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))
        						).getDocumentElement();

        				NodeList nodes = root.getElementsByTagName("get_account");
        				Element newsElement = (Element) nodes.item(0);
        				tw.dorlenor.com.a78.object.AccountObject mAccount = new tw.dorlenor.com.a78.object.AccountObject();
        				mAccount.setAccountData(newsElement.getChildNodes());
        				Utility.setAPPLayoutData(mAccount);
        				// A stop value of "1" ends the chain on the stop page with the server's
        				// message. Any other value asks for the WMID using the AID and IMEI.
        				if(mAccount.stop.equals("1")){
        					mFlipper.setDisplayedChild(1);
        					mText.setText(mAccount.stop_message);
        				}else{
        				GetWMIDEvent mGetWMIDEvent = new GetWMIDEvent(LogoActivity.this,Utility.getAID(),Utility.getIMEI(LogoActivity.this));
        				mGetWMIDEvent.setHandler(mHttpHandler);
        				ConnectionService.getInstance().addAction(mGetWMIDEvent);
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
	protected void onResume() {
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
	}
	
	
	
//LCRM login
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A completed login with a non-null account stores it, syncs it to the server, opens
			// MainActivity and closes this screen. A completed login with a null account is
			// ignored, and a failed login just closes this screen.
			if(intent.getAction().equals("com.bellero.lcrmlibrary.LOGIN_COMPLETED")){
				AccountObject account = (AccountObject)intent.getSerializableExtra("account");
				if(account != null){
					LCRMUtility.setUserAccount(context, account);
					syncWithLCRM();
					Intent mIntent = new Intent( LogoActivity.this,MainActivity.class);
	                 mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                 startActivity(mIntent);
	                 overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
					 finish();
				}
			}else if(intent.getAction().equals("com.bellero.lcrmlibrary.LOGIN_FAILED")){
				finish();
			}
		}
	};
	
	/**
	 * Sends the stored login account's card number, name and photo, along with the AID and the
	 * WMID saved during the chain; the two other fields are passed as null.
	 */
	void syncWithLCRM(){//更新fbid fbame會保持更新
		UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(LogoActivity.this,Utility.getAID(),Utility.getWMID(),LCRMUtility.getUserAccount(this).card_num,LCRMUtility.getUserAccount(this).name,null,null,LCRMUtility.getUserAccount(this).photo);
	                 ConnectionService.getInstance().addAction(fbEvent);

	}
	@Override
	protected void onDestroy() {
	 super.onDestroy();
	 // Unregistering here pairs with the registration in onCreate.
	 unregisterReceiver(mLoginReceiver);
	 }
	
//	---google gcm -----
	private String get_mobile_regid(){

	    // Both checks throw when GCM is unsupported or misconfigured; the caller catches the
	    // exception and skips the ID update.
	    GCMRegistrar.checkDevice(LogoActivity.this);
	    GCMRegistrar.checkManifest(LogoActivity.this);

	    final String regID = GCMRegistrar.getRegistrationId(LogoActivity.this);

	    // GCMRegistrar.register is asynchronous, so the ID read right afterward can still be "",
	    // and the caller then skips sending it.
	    if (regID.equals("")){
	            GCMRegistrar.register(LogoActivity.this, senderId); 
	            final String newRegID = GCMRegistrar.getRegistrationId(LogoActivity.this);
	            BelleRoLog.e("regID: "+newRegID);
	            return newRegID;
	      }
	   else {
	        return regID;
	   }
	   
	}
}

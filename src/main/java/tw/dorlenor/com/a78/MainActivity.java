/*
 * Builds the app's home screen once account data arrives from the server. onCreate queues an
 * account request on the shared ConnectionService, and the anonymous EventHandler mHandler parses
 * the XML reply, stores it through Utility, picks one of nine main views by its layout id, and
 * offers an update dialog when the server version is newer. onCreate also loads an interstitial ad
 * when the stored ad switch is "1", reports the device to GoCPA, and either sends the user to
 * location settings or starts location tracking. The getService flag set there decides whether
 * onResume and onPause register and remove this activity as a location listener. Pending push data
 * leads either to a second server request, whose reply mHandler routes to a question or order
 * screen, or to a direct jump to a goods page.
 */
package tw.dorlenor.com.a78;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import com.gocpa.android.sdk.GocpaTracker;
import com.gocpa.android.sdk.GocpaUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.AccountEvent;
import tw.dorlenor.com.a78.connection.event.BranchNotificationEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.object.AccountObject;
import tw.dorlenor.com.a78.object.BranchPushObject;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.Type1MainView;
import tw.dorlenor.com.a78.view.Type2MainView;
import tw.dorlenor.com.a78.view.Type3MainView;
import tw.dorlenor.com.a78.view.Type4MainView;
import tw.dorlenor.com.a78.view.Type5MainView;
import tw.dorlenor.com.a78.view.Type6MainView;
import tw.dorlenor.com.a78.view.Type7MainView;
import tw.dorlenor.com.a78.view.Type8MainView;
import tw.dorlenor.com.a78.view.Type9MainView;

/**
 *---------------------------------------------------------------------
 *	主頁
 * 
 *---------------------------------------------------------------------
 */
public class MainActivity extends BaseActivity implements LocationListener{
	/**
	 * Interstitial ad created in onCreate; its listener shows it the moment loading finishes.
	 */
	private InterstitialAd interstitial;
	/**
	 * Set to true only when a provider was enabled in onCreate and locationServiceInitial ran, so
	 * mLocationMgr is assigned. onResume and onPause check it before touching mLocationMgr, which
	 * is otherwise still null.
	 */
	private boolean getService=false;
	
	// 從哪裡得到定位的資料
	private LocationManager mLocationMgr;
	// 設定地點判斷的規則
	private String bestProvider="network";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is attached before the event is queued, so the reply reaches mHandler, which
		// builds the real layout; onCreate itself never calls setContentView.
		AccountEvent mAccountEvent=new AccountEvent(MainActivity.this, Utility.getAID());
		mAccountEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mAccountEvent);
		
		//--------廣告起始----------
		interstitial = new InterstitialAd(MainActivity.this);
		interstitial.setAdUnitId(getString(R.string.ad_unit_id_2));
		// Reads the layout data held in Utility at this moment, before this screen's account reply
		// is stored; compareTo(...)==0 is plain string equality with "1".
		if(Utility.getAPPLayoutData().ad_google_switch.compareTo("1")==0){
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
		
			// onAdLoaded shows the ad at once through displayInterstitial; onAdClosed does
			// nothing.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					displayInterstitial();
				}
		
				@Override
				public void onAdClosed() {
		
				}
			});
		}
		//--------廣告結束----------
		// GoCPA 追蹤設定
		GocpaUtil.setAppId("YOUR_GOCPA_APP_ID");
		GocpaUtil.setAdvertiserId("YOUR_GOCPA_ADVERTISER_ID");
		GocpaUtil.setReferral(false);
		GocpaTracker.getInstance(this).reportDevice();
		
		LocationManager status=(LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
		//檢查定位服務是否開啟
		if (!status.isProviderEnabled(LocationManager.GPS_PROVIDER) && !status.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Toast.makeText(this, R.string.gps_error, Toast.LENGTH_LONG).show();
			Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			this.startActivity(gpsIntent);
		}else{
			getService=true;
			// 經由getSystemService也可以取得位置管理器的物件
			// 藉由mLocationMgr.getBestProvider()抓取可使用的定位服務
			locationServiceInitial();
		}
		//--------------推播----------------
		String push_data=Utility.getPushData(MainActivity.this);
		// Non-empty push JSON is checked for cspm_id first, so that key wins when both are
		// present. A cspm_id starts a server request handled in mHandler; a cid opens the goods
		// page directly. With neither key, the push data is left untouched.
		if(!push_data.equals("")){
			try {
				JSONObject custom_json=new JSONObject(push_data);
				if(!custom_json.isNull("cspm_id")){
					BranchNotificationEvent mBranchNotificationEvent=new BranchNotificationEvent(MainActivity.this, custom_json.getString("cspm_id"));
					mBranchNotificationEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mBranchNotificationEvent);
				}else if(!custom_json.isNull("cid")){
					Intent mIntent=new Intent(MainActivity.this, BranchGoodsInfoActivity.class);
					mIntent.putExtra("aid", Utility.getAID());
					// getString throws JSONException if moid, apid, cps_id or sg_id is absent. The
					// catch below then only logs it, so no screen opens and the push data is not
					// cleared.
					mIntent.putExtra("moid", custom_json.getString("moid"));
					mIntent.putExtra("apid", custom_json.getString("apid"));
					mIntent.putExtra("cid", custom_json.getString("cid"));
					mIntent.putExtra("cps_id", custom_json.getString("cps_id"));
					mIntent.putExtra("sg_id", custom_json.getString("sg_id"));
					MainActivity.this.startActivity(mIntent);
					MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					// Cleared only after the goods page starts; in the cspm_id branch, clearing
					// waits for a successful server reply in mHandler.
					Utility.clearPushData(MainActivity.this);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Points the shared ConnectionService at this activity on every resume, as the other
		// activities do on theirs.
		ConnectionService.getInstance().setErrorMsg(MainActivity.this);
		super.onResume();
		if(getService){
			// A minimum time and distance of 0 deliver every fix from bestProvider; onPause
			// removes the listener, so fixes arrive only while the screen is in front.
			mLocationMgr.requestLocationUpdates(bestProvider, 0, 0, MainActivity.this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(getService){
			mLocationMgr.removeUpdates(MainActivity.this);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back asks for confirmation instead of finishing. OK ends the whole process; cancel only
		// dismisses the dialog.
		AlertDialog.Builder mAlertDialog=new AlertDialog.Builder(MainActivity.this);
		mAlertDialog.setTitle(getResources().getString(R.string.dialog_title));
		mAlertDialog.setMessage(getResources().getString(R.string.dialog_exit));
		mAlertDialog.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Killing the process by its own pid ends every activity of the app at once, not
				// just this one.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		mAlertDialog.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		mAlertDialog.show();
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each fix is forwarded to getLocation, which stores only non-null locations.
		getLocation(location);
	}

	/**
	 * Provider changes are ignored; bestProvider is chosen once in locationServiceInitial.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	//--------接收event事件----------
	EventHandler mHandler=new EventHandler(){

		//--------當事件接收到來自bundle的訊息，傳給handle來調用dispatchMessage()---------
		@Override
		public void dispatchMessage(Message msg) {
			//--------若是此event傳給handler的值和AccountEvent同個名字，則執行AccountEvent的傳值---------
			if(getClassName(msg).equals(AccountEvent.class.getName())){
				// msg.obj is the reply as a String, re-encoded as UTF-8 and parsed as XML; unlike
				// the notification branch, msg.what is not checked here. Only the first
				// get_account element is read.
				DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
				try {
					DocumentBuilder builder=dbf.newDocumentBuilder();
					Element docEle=builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))).getDocumentElement();
					NodeList node=docEle.getElementsByTagName("get_account");
					// If the reply has no get_account element, item(0) is null and getChildNodes
					// throws; the final catch (Exception) logs it and no view is set.
					Element mElement=(Element)node.item(0);
					final AccountObject mAccount=new AccountObject();
					mAccount.setAccountData(mElement.getChildNodes());
					// The account is stored before a view is chosen, so the views and later ad
					// checks see this reply's data.
					Utility.setAPPLayoutData(mAccount);
					// laid picks the view: "3" gives Type3MainView, and any other number, such as
					// "12", falls to the default Type1MainView. A non-numeric laid throws
					// NumberFormatException into the final catch, and no view is set. Every view
					// gets the stored aid and the account's pid.
					switch(Integer.parseInt(mAccount.laid)){
						case 1:
							Type1MainView mType1MainView=new Type1MainView(MainActivity.this, Utility.getAID(),mAccount.pid);
							MainActivity.this.setContentView(mType1MainView);
							break;
						case 2:
							Type2MainView mType2MainView=new Type2MainView(MainActivity.this, Utility.getAID(),mAccount.pid);
							MainActivity.this.setContentView(mType2MainView);
							break;
						case 3:
							Type3MainView mType3MainView=new Type3MainView(MainActivity.this, Utility.getAID(),mAccount.pid);
							MainActivity.this.setContentView(mType3MainView);
							break;
						case 4:
							Type4MainView mType4MainView=new Type4MainView(MainActivity.this, Utility.getAID(),mAccount.pid);
							MainActivity.this.setContentView(mType4MainView);
							break;
						case 5:
							Type5MainView mType5MainView=new Type5MainView(MainActivity.this, Utility.getAID(),mAccount.pid);
							MainActivity.this.setContentView(mType5MainView);
							break;
						case 6:
							Type6MainView mType6MainView=new Type6MainView(MainActivity.this, Utility.getAID(),mAccount.pid);
							MainActivity.this.setContentView(mType6MainView);
							break;
						case 7:
							Type7MainView mType7MainView=new Type7MainView(MainActivity.this, Utility.getAID(),mAccount.pid);
							MainActivity.this.setContentView(mType7MainView);
							break;
						case 8:
							Type8MainView mType8MainView=new Type8MainView(MainActivity.this, Utility.getAID(),mAccount.pid);
							MainActivity.this.setContentView(mType8MainView);
							break;
						case 9:
							Type9MainView mType9MainView=new Type9MainView(MainActivity.this, Utility.getAID(),mAccount.pid);
							MainActivity.this.setContentView(mType9MainView);
							break;
						default:
							Type1MainView mDefaultView=new Type1MainView(MainActivity.this, Utility.getAID(),mAccount.pid);
							MainActivity.this.setContentView(mDefaultView);
							break;
					}
					
					try {
						// Runs after setContentView, so the update dialog appears over the freshly
						// built layout.
						PackageInfo packageInfo=MainActivity.this.getPackageManager().getPackageInfo(MainActivity.this.getPackageName(), 0);
						// Versions compare part by part as integers: installed "1.2" and server
						// "1.3" give 3 > 2, so the update dialog shows. A non-numeric value throws
						// into the outer catch after the view is already set.
						if(compareVersions(mAccount.android_version, packageInfo.versionName)>0){
							String update=getResources().getString(R.string.update_string)+
									"\n\n"+getResources().getString(R.string.update_version)+" v"+mAccount.android_version;
							// With no download URL, the dialog offers only a close button.
							// Otherwise a download button opens the URL through ACTION_VIEW, and
							// close just dismisses.
							if(mAccount.android_official_url.equals("")){
								AlertDialog.Builder mAlertDialog=new AlertDialog.Builder(MainActivity.this);
								mAlertDialog.setTitle(getResources().getString(R.string.update_title))
								.setMessage(update)
								.setPositiveButton(
									getResources().getString(R.string.update_close),
									null
								)
								.show();
							}else{
								AlertDialog.Builder mAlertDialog=new AlertDialog.Builder(MainActivity.this);
								mAlertDialog.setTitle(getResources().getString(R.string.dialog_title))
								.setMessage(update)
								.setPositiveButton(
									getResources().getString(R.string.update_download),
									new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// mAccount is final so this listener can still read
											// the URL when tapped later.
											Intent mIntent= new Intent("android.intent.action.VIEW", Uri.parse(mAccount.android_official_url));
									        startActivity(mIntent);
									        MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
										}
									}
								).setNegativeButton(
									getResources().getString(R.string.update_close),
									null
								)
								.show();
							}
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			//--------若是此event傳給handler的值和BranchNotificationEvent同個名字，則執行BranchNotificationEvent的傳值---------
			}else if(getClassName(msg).equals(BranchNotificationEvent.class.getName())){
				// Only SUCCESS is handled; any other result is ignored, and the push data stays
				// stored for a later launch.
				switch(msg.what){
					case ConnectionEvent.SUCCESS:
						DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
						try {
							DocumentBuilder builder=dbf.newDocumentBuilder();
							Element docEle=builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8")))).getDocumentElement();
							NodeList node=docEle.getElementsByTagName("get_content_send_push_message");
							// A reply without get_content_send_push_message opens nothing, yet the
							// push data is still cleared below.
							if(node.getLength()>0){
								Element mElement=(Element)node.item(0);
								BranchPushObject mPush=new BranchPushObject();
								mPush.setBranchData(mElement.getChildNodes());
								Intent mIntent=null;
								
								// A non-empty cpq_id takes priority and opens the question screen;
								// otherwise a non-empty oid opens the order screen; with neither,
								// no screen opens. Both pass mode 0 and the stored aid.
								if(!mPush.cpq_id.equals("")){
									mIntent=new Intent(MainActivity.this, BranchMyQuestionActivity.class);
									mIntent.putExtra("aid", Utility.getAID());
									mIntent.putExtra("moid", mPush.moid);
									mIntent.putExtra("apid", mPush.apid);
									mIntent.putExtra("cid", mPush.cid);
									mIntent.putExtra("wmid", mPush.wmid);
									mIntent.putExtra("cpq_id", mPush.cpq_id);
									mIntent.putExtra("fb_id", mPush.fb_id);
									mIntent.putExtra("name", mPush.cpg_name);
									mIntent.putExtra("branch", mPush.cps_title);
									mIntent.putExtra("mode", 0);
									MainActivity.this.startActivity(mIntent);
									MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}else if(!mPush.oid.equals("")){
									Intent mIntent1=new Intent(MainActivity.this, BranchInquireOrderActivity.class);
									mIntent1.putExtra("aid", Utility.getAID());
									mIntent1.putExtra("moid", mPush.moid);
									mIntent1.putExtra("cid", mPush.cid);
									mIntent1.putExtra("oid", mPush.oid);
									mIntent1.putExtra("fb_id", mPush.fb_id);
									mIntent1.putExtra("apid", mPush.apid);
									mIntent1.putExtra("mode", 0);
									MainActivity.this.startActivity(mIntent1);
									MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							}
							// Cleared after any reply that parses, whether or not a screen opened;
							// a parse exception skips the clear.
							Utility.clearPushData(MainActivity.this);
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
	//--------式式式式-----------定位初始----------式式式式----------
	/**
	 *-----------------------------------------------------------
	 * 開啟定位服務
	 *-----------------------------------------------------------
	 */
	@SuppressWarnings("deprecation")
	private void locationServiceInitial() {
		// getBestProvider with an empty Criteria and enabledOnly true returns an enabled provider,
		// replacing the "network" default; onResume then requests updates from it.
		mLocationMgr = (LocationManager) getSystemService(LOCATION_SERVICE); // 取得系統定位服務
		Criteria criteria = new Criteria(); // 資訊提供者選取標準
		bestProvider = mLocationMgr.getBestProvider(criteria, true); // 選擇精準度最高的提供者
		// The last known fix may be null on a fresh device; getLocation ignores null.
		Location location = mLocationMgr.getLastKnownLocation(bestProvider);
		getLocation(location);
	}
	/**
	 *-----------------------------------------------------------
	 * 抓取位置資訊
	 * @param location 
	 *-----------------------------------------------------------
	 */
	private void getLocation(Location location) {
		// A null fix is dropped, so the previously stored location is kept.
		if (location != null) {
			Utility.setLocation(location);
		}
	}
	
	/**
	 * Splits both strings on dots and compares the parts as integers, with missing parts counted
	 * as 0; it returns -1, 0 or 1. For example, "1.2" against "1.2.0" gives 0, and "1.10" against
	 * "1.9" gives 1 because 10 > 9, whereas a text comparison would put "1.10" first.
	 */
	private static int compareVersions(String a, String b) {
		String[] pa=a.split("\\.");
		String[] pb=b.split("\\.");
		for(int i=0;i<Math.max(pa.length, pb.length);i++){
			int x=i<pa.length?Integer.parseInt(pa[i]):0;
			int y=i<pb.length?Integer.parseInt(pb[i]):0;
			if(x!=y){
				return x<y?-1:1;
			}
		}
		return 0;
	}
	//--------式式式式-----------定位初始----------式式式式----------
	
	//--------廣告子程式----------
	public void displayInterstitial() {
		  // Called from onAdLoaded, so the ad is normally loaded; otherwise a short error toast is
		  // shown.
		  if (interstitial.isLoaded()) {
		    interstitial.show();
		  }else{
				Toast.makeText(this, R.string.ad_error, Toast.LENGTH_SHORT).show();
			}
		}
	//--------廣告子程式----------
	
}

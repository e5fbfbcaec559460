/*
 * Shows one coupon's detail screen. onCreate reads the CouponObject from the intent and queues a
 * GetCouponDetailEvent on the shared ConnectionService, and mHandler parses the XML reply into
 * text fields, an image, a date range and an HTML body in a WebView. Favouriting and claiming need
 * a logged-in account; without one, a click sets mIsAdd or mIsAsk and opens a login screen, and
 * the login-completed broadcast replays that action. onResume queries the claimed and favourite
 * status each time the screen returns with a logged-in user. Every reply reaches mHandler, which
 * picks a branch by event class name, while mIsCuoponGet carries the claimed state between
 * branches.
 */
package com.bellero.couponmodule;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.bellero.couponmodule.connection.ConnectionService;
import com.bellero.couponmodule.connection.event.AddMyFavorEvent;
import com.bellero.couponmodule.connection.event.AskCouponEvent;
import com.bellero.couponmodule.connection.event.ConnectionEvent;
import com.bellero.couponmodule.connection.event.DelMyFavorEvent;
import com.bellero.couponmodule.connection.event.EventHandler;
import com.bellero.couponmodule.connection.event.GetAskStatusEvent;
import com.bellero.couponmodule.connection.event.GetCouponDetailEvent;
import com.bellero.couponmodule.connection.event.GetMyFavorListEvent;
import com.bellero.couponmodule.connection.event.UploadAccountEvent;
import com.bellero.couponmodule.object.CouponDetailObject;
import com.bellero.couponmodule.object.CouponObject;
import com.bellero.couponmodule.tool.Utility;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class CouponDetailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Intent extra key under which callers pass the Serializable CouponObject this screen
	 * displays.
	 */
	public static final String COUPON = "coupon";
	
	private RelativeLayout mBtnBack;
	private ImageView mBtnSearch;
	private ImageView mBtnMore;
	private ImageView mCouponImg;
	private TextView mTopTitle;
	private TextView mTitle;
	private TextView mMode;
	private TextView mDate;
	private TextView mStore;
	private TextView mCount;
	private TextView mAddres;
	private TextView mGetText;
	private ImageView mBtnGetImage;
	private RelativeLayout mBtnGet;
	private WebView mWebDetail;
	
	private ImageView mAddFavor;
	private EditText mSearchEdit;
	/**
	 * Pending-action flags set when a click needs a login first; the login receiver checks mIsAdd
	 * before mIsAsk and clears the one it acts on, so one login replays at most one action.
	 */
	private boolean mIsAsk = false;
	private boolean mIsAdd = false;
	
	/**
	 * True while the search box is open; the search button toggles it, and submitting a search
	 * resets it.
	 */
	private boolean mIsSearch = false;
	
	/**
	 * Set when a detail reply reports both limit and count as "0".
	 */
	private boolean mIsNoCuopon = false;
	/**
	 * Becomes true once a claim succeeds or the status query answers code "1", and nothing here
	 * sets it back to false. The detail branch reads it so a later detail refresh keeps the
	 * claimed look on the button.
	 */
	private boolean mIsCuoponGet = false;
	
	private CouponObject mCoupon;
	private CouponDetailObject mCouponDetail;
	
	/**
	 * Formats the start and end of the validity period as four-digit year, month and day joined by
	 * dots.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat ("yyyy.MM.dd");
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		setContentView(R.layout.activity_coupon_detail);
		
		mBtnBack = (RelativeLayout)findViewById(R.id.btn_back);
		mBtnSearch = (ImageView)findViewById(R.id.btn_search);
		mBtnMore = (ImageView)findViewById(R.id.btn_more);
		mCouponImg = (ImageView)findViewById(R.id.coupon_img);
		mAddFavor = (ImageView)findViewById(R.id.btn_add_favor);
		mBtnGetImage = (ImageView)findViewById(R.id.btn_get_coupon_img);
		
		mTopTitle = (TextView)findViewById(R.id.shop_title);
		
		mTitle = (TextView)findViewById(R.id.coupon_name);
		mMode = (TextView)findViewById(R.id.coupon_data_type);
		mDate = (TextView)findViewById(R.id.coupon_data_date);
		mStore = (TextView)findViewById(R.id.coupon_data_shop);
		mCount = (TextView)findViewById(R.id.coupon_data_count);
		mAddres = (TextView)findViewById(R.id.coupon_data_address);
		mGetText = (TextView)findViewById(R.id.btn_get_coupon_text);

		mBtnGet = (RelativeLayout)findViewById(R.id.btn_get_coupon);
		
		mWebDetail = (WebView)findViewById(R.id.coupon_detail_web);
		mSearchEdit = (EditText)findViewById(R.id.search_edit);
		
		// When the extra is absent, mCoupon stays null, no detail request is queued and the top
		// title keeps its layout value.
		mCoupon = (CouponObject)getIntent().getSerializableExtra(COUPON);
		
		if(mCoupon != null) {
			mTopTitle.setText(mCoupon.title);
			
			// The handler is attached before the event is queued so its reply is routed to
			// mHandler's GetCouponDetailEvent branch.
			GetCouponDetailEvent detail = new GetCouponDetailEvent(mContext, mCoupon.moid, mCoupon.apid, mCoupon.cid, mCoupon.sg_id);
			detail.setHandler(mHandler);
			ConnectionService.getInstance().addAction(detail);
		}
		
		// Only IME_ACTION_GO starts a search. The box is closed the same way as a second tap on
		// the search button, then CouponSearchActivity opens with this coupon's ids and the typed
		// text. Returning false lets the editor's default action handling run as well.
		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // The text is read before the box is cleared below, otherwise the search would
                    // always carry an empty string.
                    String search = v.getText().toString();
                    
                    mSearchEdit.setVisibility(View.GONE);
                    mSearchEdit.setText("");
                    mSearchEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
                    mIsSearch = false;
                    
                    Intent mIntent = new Intent(mContext, CouponSearchActivity.class);
                    mIntent.putExtra("aid", Utility.getAID());
                    mIntent.putExtra("moid", mCoupon.moid);
                    mIntent.putExtra("apid", mCoupon.apid);
                    mIntent.putExtra("cid", mCoupon.cid);
                    mIntent.putExtra("search", search);
                    mContext.startActivity(mIntent);
                    ((Activity)mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                return false;
            }
        });
		
		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnMore.setOnClickListener(this);
		mAddFavor.setOnClickListener(this);
		mBtnGet.setOnClickListener(this);
		// From API 33 on, registerReceiver takes an export flag, and RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps from reaching this receiver; older versions only have the
		// two-argument form. The registration is paired with unregisterReceiver in onDestroy.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, new IntentFilter("com.bellero.lcrmlibrary.LOGIN_COMPLETED"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, new IntentFilter("com.bellero.lcrmlibrary.LOGIN_COMPLETED"));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on first display and again on return from the login, search or more screens, so the
		// claimed and favourite status is refreshed after each. With no account, neither request
		// is sent and the buttons keep their current state.
		if (LCRMUtility.getUserAccount(mContext) != null) {
			// Both requests identify the user by the stored account's card_num; their replies land
			// in the GetAskStatusEvent and GetMyFavorListEvent branches of mHandler.
			GetAskStatusEvent ask = new GetAskStatusEvent(mContext, mCoupon.cid, mCoupon.sg_id, LCRMUtility.getUserAccount(mContext).card_num);
			ask.setHandler(mHandler);
			ConnectionService.getInstance().addAction(ask);
			
			GetMyFavorListEvent myFavor = new GetMyFavorListEvent(mContext, mCoupon.cid, LCRMUtility.getUserAccount(mContext).card_num, null, mCoupon.sg_id);
			myFavor.setHandler(mHandler);
			ConnectionService.getInstance().addAction(myFavor);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removes the receiver registered in onCreate before the activity is torn down, so it is
		// not left registered after destruction.
		unregisterReceiver(mLoginReceiver);
		super.onDestroy();
	}
	
	/**
	 * Single handler for every request this screen sends. It matches getClassName(msg) against
	 * each event class, and every branch acts only when msg.what is ConnectionEvent.SUCCESS; other
	 * outcomes change nothing. XML parse or configuration failures are printed and leave the
	 * screen as it was.
	 */
	EventHandler mHandler = new EventHandler() {
		
		@Override
		public void dispatchMessage(Message msg) {
			//優惠內容
			if(getClassName(msg).equals(GetCouponDetailEvent.class.getName())) {
				if(msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory myFactory = DocumentBuilderFactory.newInstance();
					try{
						DocumentBuilder myBuilder = myFactory.newDocumentBuilder();
						// The reply String in msg.obj is re-encoded as UTF-8 bytes and parsed into
						// a DOM tree, the same way in every branch below.
						Document myDocument = myBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = myDocument.getDocumentElement();
						// Only the first get_module_content element is used; with none, no field
						// on the screen changes.
						NodeList nl = root.getElementsByTagName("get_module_content");
						if (nl.getLength() > 0) {
							mCouponDetail = new CouponDetailObject();
							mCouponDetail.setDatas(nl.item(0).getChildNodes());
							
							mTitle.setText(mCouponDetail.title);
							mMode.setText(mCouponDetail.mode);
							mAddres.setText(mCouponDetail.address);
							mStore.setText(mCouponDetail.store);
							// Remaining stock is total minus already claimed: count "50" and
							// ask_count "12" show 38.
							int count = Integer.parseInt(mCouponDetail.count)-Integer.parseInt(mCouponDetail.ask_count);
							mCount.setText(""+count);
							Picasso.with(mContext).load(mCouponDetail.icon).into(mCouponImg);
							
							// The intro HTML fragment is wrapped in a minimal page that declares
							// UTF-8, and the API host is the base URL, so relative image and link
							// paths in the intro resolve against it.
							mWebDetail.loadDataWithBaseURL(Utility.getAPIHost(), "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"+mCouponDetail.intro+"</body></html>", "text/html", "utf-8", null);
							
							// A selected image means the coupon can still be claimed. When limit
							// and count are both "0", the claimed text is shown whatever
							// mIsCuoponGet holds; otherwise mIsCuoponGet chooses between the
							// claimed and claim states.
							if (mCouponDetail.limit.equals("0") && mCouponDetail.count.equals("0")) {
								mIsNoCuopon = true;
								mBtnGetImage.setSelected(false);
								mGetText.setText(getResources().getString(R.string.coupon_geted));
							} else {
								if (mIsCuoponGet) {
									mBtnGetImage.setSelected(false);
									mGetText.setText(getResources().getString(R.string.coupon_geted));
								} else {
									mBtnGetImage.setSelected(true);
									mGetText.setText(getResources().getString(R.string.coupon_get));
								}
							}
							
							// sdt and edt are seconds since the epoch, multiplied by 1000 for
							// Date's milliseconds: sdt "86400" becomes 86,400,000 ms, one day
							// after the epoch. The two formatted dates are joined with "~".
							mDate.setText(formatter.format(new Date(Long.parseLong(mCouponDetail.sdt)*1000)) + "~" + formatter.format(new Date(Long.parseLong(mCouponDetail.edt)*1000)));
							
						}
						
						
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			//加入最愛的優惠	
			} else if(getClassName(msg).equals(AddMyFavorEvent.class.getName())) {
				if(msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory myFactory = DocumentBuilderFactory.newInstance();
					try{
						DocumentBuilder myBuilder = myFactory.newDocumentBuilder();
						Document myDocument = myBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = myDocument.getDocumentElement();
						// A positive pgb_id confirms the favourite was added and selects the heart
						// button. A message element, when present, is toasted whatever the pgb_id
						// says.
						NodeList nl = root.getElementsByTagName("pgb_id");
						NodeList mNote = root.getElementsByTagName("message");
						String statusMsg = null;
						if (mNote.getLength() > 0) {
							Element e = (Element)mNote.item(0);
							statusMsg = e.getFirstChild().getNodeValue();
						}
						
						if (nl.getLength() > 0) {
							Element e = (Element)nl.item(0);
							int pgb_id = Integer.parseInt(e.getFirstChild().getNodeValue());
							if (pgb_id > 0) {
								mAddFavor.setSelected(true);
							}
						}
						if (statusMsg != null) {
							Toast.makeText(mContext, statusMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			//將最愛的優惠拿掉	
			} else if(getClassName(msg).equals(DelMyFavorEvent.class.getName())) {
				if(msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory myFactory = DocumentBuilderFactory.newInstance();
					try{
						DocumentBuilder myBuilder = myFactory.newDocumentBuilder();
						Document myDocument = myBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = myDocument.getDocumentElement();
						// Mirrors the add branch: a positive pgb_id here clears the selection
						// instead of setting it.
						NodeList nl = root.getElementsByTagName("pgb_id");
						NodeList mNote = root.getElementsByTagName("message");
						String statusMsg = null;
						if (mNote.getLength() > 0) {
							Element e = (Element)mNote.item(0);
							statusMsg = e.getFirstChild().getNodeValue();
						}
						
						if (nl.getLength() > 0) {
							Element e = (Element)nl.item(0);
							int pgb_id = Integer.parseInt(e.getFirstChild().getNodeValue());
							if (pgb_id > 0) {
								mAddFavor.setSelected(false);
							}
						}
						if (statusMsg != null) {
							Toast.makeText(mContext, statusMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			//索取優惠券
			} else if(getClassName(msg).equals(AskCouponEvent.class.getName())) {
				if(msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory myFactory = DocumentBuilderFactory.newInstance();
					try{
						DocumentBuilder myBuilder = myFactory.newDocumentBuilder();
						Document myDocument = myBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = myDocument.getDocumentElement();
						
						NodeList mNote = root.getElementsByTagName("message");
						
						// A non-empty order_number marks the coupon as claimed. mIsCuoponGet is
						// set before the detail refresh below is queued, so that refresh's reply
						// keeps the claimed look.
						NodeList orde = root.getElementsByTagName("order_number");
						if (orde.getLength() > 0) {
							Element e = (Element)orde.item(0);
							String ordeNum = e.getFirstChild().getNodeValue();
							if (!ordeNum.equals("")) {
								mIsCuoponGet = true;
								mBtnGetImage.setSelected(false);
								mGetText.setText(getResources().getString(R.string.coupon_geted));
							}
						}
						
						// A message element both shows a toast and queues a new detail request so
						// the remaining count on screen reflects the claim.
						if (mNote.getLength() > 0) {
							Element e = (Element)mNote.item(0);
							String statusMsg = e.getFirstChild().getNodeValue();
							Toast.makeText(mContext, statusMsg, Toast.LENGTH_SHORT).show();
							
							GetCouponDetailEvent detail = new GetCouponDetailEvent(mContext, mCoupon.moid, mCoupon.apid, mCoupon.cid, mCoupon.sg_id);
							detail.setHandler(mHandler);
							ConnectionService.getInstance().addAction(detail);
						}
						
						// An error element is toasted separately, so one reply that holds both a
						// message and an error shows two toasts.
						NodeList mError = root.getElementsByTagName("error");
						if (mError.getLength() > 0) {
							Element e = (Element)mError.item(0);
							String errorStatus = e.getFirstChild().getNodeValue();
							Toast.makeText(mContext, errorStatus, Toast.LENGTH_SHORT).show();
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			//是否領取過的判定
			} else if(getClassName(msg).equals(GetAskStatusEvent.class.getName())) {
				if(msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory myFactory = DocumentBuilderFactory.newInstance();
					try{
						DocumentBuilder myBuilder = myFactory.newDocumentBuilder();
						Document myDocument = myBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = myDocument.getDocumentElement();
						
						NodeList code = root.getElementsByTagName("code");
						if (code.getLength() > 0) {
							Element e = (Element)code.item(0);
							String codeValue = e.getFirstChild().getNodeValue();
							// Only code "1" marks the coupon as already claimed; any other code
							// leaves the button as the detail branch set it.
							if (codeValue.equals("1")) {
								mIsCuoponGet = true;
								mBtnGetImage.setSelected(false);
								mGetText.setText(getResources().getString(R.string.coupon_geted));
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
			//判斷是否加入最愛過了的判定
			} else if(getClassName(msg).equals(GetMyFavorListEvent.class.getName())) {
				if(msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory myFactory = DocumentBuilderFactory.newInstance();
					try{
						DocumentBuilder myBuilder = myFactory.newDocumentBuilder();
						Document myDocument = myBuilder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element root = myDocument.getDocumentElement();
						
						// This local int hides the TextView field of the same name inside this
						// block.
						int mCount = 0;
						if (root.getElementsByTagName("count").item(0) != null) {
							mCount = Integer.valueOf(((Element)root.getElementsByTagName("count").item(0)).getFirstChild().getNodeValue());
							// Exactly 1 marks this coupon as a favourite; any other count, or a
							// reply without a count element, clears the selection.
							if (mCount == 1) {
								mAddFavor.setSelected(true);
							} else {
								mAddFavor.setSelected(false);
							}
						} else {
							mAddFavor.setSelected(false);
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
    
    /**
     * Receives the login-completed broadcast from the login screens. With an account in the
     * extras, it uploads the account and then replays whichever action was waiting for the login.
     */
    BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.bellero.lcrmlibrary.LOGIN_COMPLETED")) {
                // 使用者登入回傳資料
                AccountObject account = (AccountObject) intent.getSerializableExtra("account");
                
                if (account != null) {
                    // Queued without a handler, so its reply never reaches mHandler.
                    UploadAccountEvent upload = new UploadAccountEvent(mContext, Utility.getAID(), Utility.getWMID(), account.card_num, account.name, null, null, account.photo);
                    ConnectionService.getInstance().addAction(upload);
                    
                    // Toggles the favourite the same way onClick does, deleting if the heart is
                    // selected and adding otherwise, using the account now stored by LCRMUtility.
                    if(mIsAdd) {
                    	mIsAdd = false;
                    	
                    	if(mAddFavor.isSelected()) {
                    		DelMyFavorEvent del = new DelMyFavorEvent(mContext, mCoupon.cid, mCoupon.sg_id, LCRMUtility.getUserAccount(mContext).card_num);
                			del.setHandler(mHandler);
                			ConnectionService.getInstance().addAction(del);
                    	} else {
                    		AddMyFavorEvent add = new AddMyFavorEvent(mContext, mCoupon.cid, mCoupon.sg_id, LCRMUtility.getUserAccount(mContext).card_num);
                			add.setHandler(mHandler);
                			ConnectionService.getInstance().addAction(add);
                    	}
                    } else if(mIsAsk) {
                    	// The flag is cleared before the claim is sent so a later login broadcast
                    	// does not claim the coupon again.
                    	mIsAsk = false;
                    	
                    	AskCouponEvent ask = new AskCouponEvent(mContext, mCoupon.cid, mCoupon.apid, LCRMUtility.getUserAccount(mContext).card_num, mCoupon.sg_id);
                    	ask.setHandler(mHandler);
						ConnectionService.getInstance().addAction(ask);
                    } 
                }
            }
        }
    };
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back) {
            finish();
            // Plays the slide-right animation in place of the default when leaving.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			
		} else if(v.getId() == R.id.btn_search) {
			// The first tap opens the search box and forces the soft keyboard up; the next tap
			// clears the box, hides the keyboard and resets mIsSearch.
			if(!mIsSearch) {
                mSearchEdit.setVisibility(View.VISIBLE);
                mSearchEdit.requestFocus();
                mIsSearch = true;
                
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
                
            } else {
                mSearchEdit.setVisibility(View.GONE);
                mSearchEdit.setText("");
                mSearchEdit.clearFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
                mIsSearch = false;
            }
			
		} else if(v.getId() == R.id.btn_more) {
	        // Opens CouponMoreActivity with this coupon's cid, moid and apid.
	        Intent intent = new Intent(mContext, CouponMoreActivity.class);
	        intent.putExtra("cid", mCoupon.cid);
	        intent.putExtra("moid", mCoupon.moid);
	        intent.putExtra("apid", mCoupon.apid);
	        startActivity(intent);
	        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	        
		} else if(v.getId() == R.id.btn_add_favor) {
	        // Without an account, mIsAdd is set so the login receiver can finish the toggle after
	        // sign-in.
	        if (LCRMUtility.getUserAccount(mContext) == null) {
	        	mIsAdd = true;
	        	Intent crm;
				// Utility.getLogiType() equal to "1" selects IndexActivity; any other value
				// selects ModeLoginActivity. Both get the same action and request code 1001, and
				// the login's outcome is picked up through mLoginReceiver.
				if(Utility.getLogiType().equals("1")) {
					crm = new Intent(mContext, IndexActivity.class);
				} else {
					crm = new Intent(mContext, ModeLoginActivity.class);
				}
				crm.setAction("com.bellero.lcrm.backafterlogin");
				startActivityForResult(crm, 1001);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	        } else {
	        	// The heart's selected state decides the request: selected sends a delete,
	        	// unselected sends an add, and the reply branch updates the heart.
	        	if(mAddFavor.isSelected()) {
	        		DelMyFavorEvent del = new DelMyFavorEvent(mContext, mCoupon.cid, mCoupon.sg_id, LCRMUtility.getUserAccount(mContext).card_num);
	    			del.setHandler(mHandler);
	    			ConnectionService.getInstance().addAction(del);
	        	} else {
	        		AddMyFavorEvent add = new AddMyFavorEvent(mContext, mCoupon.cid, mCoupon.sg_id, LCRMUtility.getUserAccount(mContext).card_num);
	    			add.setHandler(mHandler);
	    			ConnectionService.getInstance().addAction(add);
	        	}
	        }
        
		} else if(v.getId() == R.id.btn_get_coupon) {
	        // The claim request is sent whatever the button's selected state; the reply's message
	        // or error is toasted, and a success switches the button to claimed.
	        if (LCRMUtility.getUserAccount(mContext) != null) {
	    		AskCouponEvent ask = new AskCouponEvent(mContext, mCoupon.cid, mCoupon.apid, LCRMUtility.getUserAccount(mContext).card_num, mCoupon.sg_id);
				ask.setHandler(mHandler);
				ConnectionService.getInstance().addAction(ask);
	        } else {
	        	// Records the pending claim so mLoginReceiver sends it once login completes.
	        	mIsAsk = true;
	        	Intent crm;
				if(Utility.getLogiType().equals("1")) {
					crm = new Intent(mContext, IndexActivity.class);
				} else {
					crm = new Intent(mContext, ModeLoginActivity.class);
				}
				crm.setAction("com.bellero.lcrm.backafterlogin");
				startActivityForResult(crm, 1001);
	            overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
	        }
		}
	}
}

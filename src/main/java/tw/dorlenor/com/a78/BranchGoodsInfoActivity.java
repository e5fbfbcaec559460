/*
 * Shows one branch goods item fetched from the server and lets the user pick its specs, add it to
 * the shopping cart, toggle it as a favourite and open the login, member or question screens.
 * onCreate reads the ids from the launching Intent and queues a cart-message request and a
 * goods-info request on ConnectionService. Every reply comes back through mHttpHandler, which
 * tells requests apart by event class name and parses the XML body with DOM. The goods-info reply
 * fills mSpecList and builds one row per spec group. Tapping a row sends its index to
 * mSpecHandler, which opens mSpecDialog backed by GoodsSpecAdapter, and picking a value records it
 * in mSelectSpecList. Buying checks the entered count, the stock and the spec choice, then sends
 * the choices as a JSON array; when a login is needed first, isBuyClick carries the purchase over
 * to the login broadcast or to onRestart.
 */
package tw.dorlenor.com.a78;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.BranchAddCartEvent;
import tw.dorlenor.com.a78.connection.event.BranchGoodsAddFavorEvent;
import tw.dorlenor.com.a78.connection.event.BranchGoodsDelFavorEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetBranchGoodsInfoEvent;
import tw.dorlenor.com.a78.connection.event.GetMyFavorGoodsEvent;
import tw.dorlenor.com.a78.connection.event.GetNewShopcartMsgEvent;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.object.BranchGoodsObject;
import tw.dorlenor.com.a78.object.BranchGoodsSpecObject;
import tw.dorlenor.com.a78.object.BranchGoodsSpecObject.SubSpec;
import tw.dorlenor.com.a78.object.MyFavorGoodsObject;
import tw.dorlenor.com.a78.pic.ImageLoader;
import tw.dorlenor.com.a78.pic.LoadCallback;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.tool.BelleRoLog;
import tw.dorlenor.com.a78.view.BranchCertSlidingDrawer;

/**
 * Handles every click of its own widgets in onClick by switching on the view id.
 */
public class BranchGoodsInfoActivity extends BaseActivity implements OnClickListener {

	/**
	 * Set to this activity in onCreate and used wherever a Context is needed for dialogs, toasts
	 * and account lookups.
	 */
	private Context mContext;
	private RelativeLayout mBack;
	private RelativeLayout mQuestion;
	private Button mBuyBtn;
	private PicImageView mGoodPic;
	private TextView mGoodsName;
	private TextView mGoodsPrice;
	private TextView mGoodsSalePrice;
	private TextView mGoodsCount;
	private WebView mGoodsIntro;
	private EditText mGoodsOrderCount;
	private ImageView mAddFavor;
	private RelativeLayout mPriceLayout;
	private RelativeLayout mSpecLayout;

	/**
	 * Ids read from the launching Intent in onCreate and passed unchanged into each server request
	 * and child screen; each is null when its extra is missing.
	 */
	private String aid;
	private String cid;
	private String moid;
	private String apid;
	private String cps_id;
	private String sg_id;
	/**
	 * Cart drawer; onCreate gives it moid, apid and cid, its count is resynced after login or
	 * logout, and add-cart replies update it.
	 */
	private BranchCertSlidingDrawer mShoppingCert;
	/**
	 * Replaced by ProgressDialog.show before the add-cart requests sent from the receiver and from
	 * onClick; the add-cart reply dismisses it if it is still showing. onCreate assigns an unshown
	 * instance so that the reply handler always finds a non-null dialog.
	 */
	private ProgressDialog proDialog;
	/**
	 * Reset to 0 by the goods_spec click together with the spec choices.
	 */
	public int mSelectLevel = 0;

	private LinearLayout mSpecListLayout;

	private GoodsSpecAdapter mGoodsSpecAdapter;

	private ImageView mBtnMember;
	private Button mLogout;
	private TextView mUserName;
	private PicImageView mUserIcon;
	private RelativeLayout mLogin;
	private RelativeLayout mSinaLayout;

	/**
	 * Set when buy is pressed with login mode on and no saved account; the login receiver or
	 * syncWithLCRM clears it and runs the purchase checks again.
	 */
	private boolean isBuyClick = false;
	/**
	 * Holds at most one chosen value per spec group, in the order the groups were picked. Its size
	 * is compared with mSpecList: with two groups and only colour picked, the sizes are 1 and 2,
	 * so buying shows the select_goods_spec toast.
	 */
	private List<SelectObj> mSelectSpecList = new ArrayList<SelectObj>();
	/**
	 * Filled from the cpgs elements of the goods-info reply; its indexes match the row order in
	 * mSpecListLayout and the msg.what sent to mSpecHandler.
	 */
	private List<BranchGoodsSpecObject> mSpecList = new ArrayList<BranchGoodsSpecObject>();

	/**
	 * Set by the login receiver so that the onRestart that follows the return from the login
	 * screen skips a second syncWithLCRM and only clears the flag.
	 */
	private boolean mIsLogin = false;
	
	RelativeLayout mDialogBack;
	TextView mDialogTitle;

	/**
	 * Reacts to the login-completed broadcast by saving the account, refreshing the header and
	 * cart, and finishing any buy that was waiting for login.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is registered in onCreate, so other actions do not reach this
			// receiver.
			if ( intent.getAction().equals( "com.bellero.lcrmlibrary.LOGIN_COMPLETED" ) ) {
				mIsLogin = true;
				AccountObject account = (AccountObject) intent.getSerializableExtra( "account" );
				// A broadcast without an account still sets mIsLogin but changes nothing else.
				if ( account != null ) {
					// save account to prefernece
					LCRMUtility.setUserAccount( context, account );

					// update FB ID
					UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent( context, Utility.getAID(),
							Utility.getWMID(), account.card_num, "Test", null, null, null );
					// Queued without a handler, so its reply is not processed in this activity.
					ConnectionService.getInstance().addAction( fbEvent );

					mLogin.setVisibility( View.GONE );
					mBtnMember.setVisibility( View.VISIBLE );
					mUserName.setText( account.name );
					mUserIcon.setPic( account.photo );

					// Refreshes the cart drawer count for the newly logged-in account.
					mShoppingCert.syncCertCountLCRM( context, true );
					
					// Asks whether this goods item is already a favourite, so that mAddFavor shows
					// the right state; the reply is handled in the GetMyFavorGoodsEvent branch of
					// mHttpHandler.
					GetMyFavorGoodsEvent mGetFavorGoodsEvent = new GetMyFavorGoodsEvent(
							BranchGoodsInfoActivity.this, aid, cid, cps_id, sg_id, null, account.card_num );
					mGetFavorGoodsEvent.setHandler( mHttpHandler );
					ConnectionService.getInstance().addAction( mGetFavorGoodsEvent );

					// A buy that was interrupted by the login screen is resubmitted here with the
					// same checks as onClick, using the card number of the account just received.
					if ( isBuyClick ) {
						isBuyClick = false;
						// An order count of exactly "0" or a blank field is rejected before
						// anything is parsed.
						if ( (mGoodsOrderCount.getText().toString().equals( "0" ) )
								|| (mGoodsOrderCount.getText().toString().trim().equals( "" )) ) {
							Toast.makeText( BranchGoodsInfoActivity.this, getResources().getString( R.string.goods_count_err ), Toast.LENGTH_SHORT ).show();
						}else if ( Integer.parseInt( mGoodsOrderCount.getText().toString() ) > Integer.parseInt( mGoodsCount.getText().toString() ) ) {
							Toast.makeText( BranchGoodsInfoActivity.this, getResources().getString( R.string.goods_over_count ), Toast.LENGTH_SHORT ).show();
						} else if ( mSpecList.size() > 0 && mSelectSpecList.size() != mSpecList.size() ) {
							Toast.makeText( BranchGoodsInfoActivity.this, getResources().getString( R.string.select_goods_spec ), Toast.LENGTH_SHORT ).show();
						} else {
							String count = mGoodsOrderCount.getText().toString();
							String content = null;
							// content stays null when nothing was chosen; otherwise it becomes a
							// JSON array with one object per choice, each holding the keys
							// cpgs_id, cpgs_name, ccst_id and ccst_name.
							if ( mSelectSpecList.size() > 0 ) {
								JSONArray arr = new JSONArray();
								JSONObject obj;
								try {
									for ( int i = 0; i < mSelectSpecList.size(); i++ ) {
										obj = new JSONObject();
										obj.put( "cpgs_id", mSelectSpecList.get( i ).cpgs_id );
										obj.put( "cpgs_name", mSelectSpecList.get( i ).cpgs_name );
										obj.put( "ccst_id", mSelectSpecList.get( i ).ccst_id );
										obj.put( "ccst_name", mSelectSpecList.get( i ).ccst_name );
										arr.put( obj );
									}
									content = arr.toString();
								} catch ( JSONException e ) {
									e.printStackTrace();
								}
							}

							// The dialog is indeterminate and can be cancelled; the add-cart reply
							// dismisses it.
							proDialog = ProgressDialog.show( mContext, "", mContext.getResources().getString( R.string.shop2_loading ), true, true );
							// The order count is sent as the text typed by the user, together with
							// the buyer's card number and the spec JSON.
							BranchAddCartEvent addCartEvent = new BranchAddCartEvent( BranchGoodsInfoActivity.this, aid, apid, moid, cid, cps_id, sg_id, count, account.card_num, content, null );
							addCartEvent.setHandler( mHttpHandler );
							ConnectionService.getInstance().addAction( addCartEvent );
						}
					}
				}
			}
		}
	};

	/**
	 * Receives every server reply of this screen. getClassName(msg) names the event that produced
	 * it, msg.what tells success, and on success msg.obj holds the XML reply as a String.
	 * Non-success replies are ignored, except that the add-cart branch always closes proDialog.
	 */
	EventHandler mHttpHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if ( getClassName( msg ).equals( GetBranchGoodsInfoEvent.class.getName() ) ) {
				if ( msg.what == ConnectionEvent.SUCCESS ) { // 成功
					// parse xml
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						// The reply string is encoded as UTF-8 bytes so the DOM parser reads it
						// with a known encoding.
						ByteArrayInputStream in = new ByteArrayInputStream( ( (String) msg.obj ).getBytes( "utf-8" ) );
						Document document = builder.parse( new InputSource( in ) );
						Element root = document.getDocumentElement();
						// Only the first get_module_content element is used; BranchGoodsObject
						// takes the goods fields from its child nodes.
						NodeList nodes = root.getElementsByTagName( "get_module_content" );
						Element contentElement = (Element) nodes.item( 0 );

						// preprocess data. (split and encapsulate data)
						BranchGoodsObject contentObject = new BranchGoodsObject();
						contentObject.setGoodsData( contentElement.getChildNodes() );

						// getElementsByTagName searches the whole tree, so each cpgs element
						// anywhere in the reply becomes one spec group.
						NodeList specNodes = root.getElementsByTagName( "cpgs" );
						if ( specNodes.getLength() > 0 ) { // 有規格
							for ( int i = 0; i < specNodes.getLength(); i++ ) {
								Element specElement = (Element) specNodes.item( i );
								BranchGoodsSpecObject specObject = new BranchGoodsSpecObject();
								specObject.setGoodsSpec( specElement );
								// onCreate queues only one goods-info request, so this list is
								// filled once per screen.
								mSpecList.add( specObject );
							}

							mSpecLayout.setVisibility( View.VISIBLE );
							LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
							for ( int i = 0; i < mSpecList.size(); i++ ) {
								// The row index is copied into a final local so the click listener
								// can send it later.
								final int pos = i;
								View item = inflater.inflate( R.layout.view_good_spec_item, null );
								TextView title = (TextView) item.findViewById( R.id.spec_title );
								TextView spec = ( (TextView) item.findViewById( R.id.spec_name ) );
								Button spin = (Button) item.findViewById( R.id.goods_spec );
								// Shows the select prompt until the adapter replaces it with the
								// chosen value name.
								spec.setText( getString( R.string.select_goods_spec ) );
								title.setText( mSpecList.get( i ).cpgs_name + "：" );
								// LayoutParams here is LinearLayout.LayoutParams, matching the
								// LinearLayout parent the row is added to.
								LayoutParams param = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
								param.weight = 1;
								param.topMargin = 20;
								item.setLayoutParams( param );
								// Rows are appended in mSpecList order, which lets
								// GoodsSpecAdapter find a group's row with getChildAt(index).
								mSpecListLayout.addView( item );

								spin.setOnClickListener( new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The group index travels as msg.what; mSpecHandler uses
										// it to pick the values to list.
										mSpecHandler.sendEmptyMessage( pos );
									}
								} );
							}
						} else { // 沒规格
							mSpecLayout.setVisibility( View.GONE );
						}

						// fill ui.
						mGoodsName.setText( contentObject.title );
						mGoodsPrice.setText( contentObject.old_price );
						mGoodsSalePrice.setText( contentObject.price );
						mGoodPic.setPic( contentObject.icon );
						// When old_price is "0", the whole price row is hidden.
						if ( contentObject.old_price.equals( "0" ) ) {
							mPriceLayout.setVisibility( View.GONE );
						}
						mGoodsCount.setText( contentObject.count );
						// The intro fragment is wrapped in a page that declares UTF-8, and the API
						// URL is the base so that relative links and images in the intro resolve
						// against it.
						mGoodsIntro.loadDataWithBaseURL( Utility.getAPIURL(), "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>" + contentObject.intro + "</body></html>", "text/html", "utf-8", null );

						// The buy button appears only when status is "1"; any other value hides
						// it.
						if ( contentObject.status.equals( "1" ) ) {
							mBuyBtn.setVisibility( View.VISIBLE );
						} else {
							mBuyBtn.setVisibility( View.GONE );
						}
					} catch ( SAXException e ) {
						e.printStackTrace();
					} catch ( IOException e ) {
						e.printStackTrace();
					} catch ( ParserConfigurationException e ) {
						e.printStackTrace();
					}
				}
			} else if ( getClassName( msg ).equals( GetNewShopcartMsgEvent.class.getName() ) ) {
				if ( msg.what == ConnectionEvent.SUCCESS ) {
					// parse xml
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						ByteArrayInputStream in = new ByteArrayInputStream( ( (String) msg.obj ).getBytes( "utf-8" ) );
						Document document = builder.parse( new InputSource( in ) );
						Element root = document.getDocumentElement();

						// The first message element's text is handed to the cart drawer; a reply
						// without one leaves the drawer message unchanged.
						NodeList message = root.getElementsByTagName( "message" );
						BelleRoLog.e( "in: " );
						if ( message.getLength() > 0 ) {
							Element contentElement = (Element) message.item( 0 );
							BelleRoLog.e( "message: " + contentElement.getFirstChild().getNodeValue() );
							String certMsg = contentElement.getFirstChild().getNodeValue();
							mShoppingCert.setCertMessage( certMsg );
						}

					} catch ( SAXException e ) {
						e.printStackTrace();
					} catch ( IOException e ) {
						e.printStackTrace();
					} catch ( ParserConfigurationException e ) {
						e.printStackTrace();
					}
				}
			} else if ( getClassName( msg ).equals( BranchGoodsAddFavorEvent.class.getName() ) ) {
				if ( msg.what == ConnectionEvent.SUCCESS ) {
					// parse xml
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						ByteArrayInputStream in = new ByteArrayInputStream( ( (String) msg.obj ).getBytes( "utf-8" ) );
						Document document = builder.parse( new InputSource( in ) );
						Element root = document.getDocumentElement();

						NodeList node = root.getElementsByTagName( "message" );
						BelleRoLog.e( "in: " );
						// A message in the add-favourite reply is shown as a toast and marks the
						// item as a favourite.
						if ( node.getLength() > 0 ) {
							Element contentElement = (Element) node.item( 0 );
							String message = contentElement.getFirstChild().getNodeValue();
							Toast.makeText( BranchGoodsInfoActivity.this, message, Toast.LENGTH_SHORT ).show();
							mAddFavor.setSelected( true );
							MyFavorGoodsObject favor = new MyFavorGoodsObject();
							favor.cid = cid;
							favor.cps_id = cps_id;
							favor.sg_id = sg_id;
							favor.sg_name = mGoodsName.getText().toString();
							favor.sg_price = mGoodsPrice.getText().toString();
						}
					} catch ( SAXException e ) {
						e.printStackTrace();
					} catch ( IOException e ) {
						e.printStackTrace();
					} catch ( ParserConfigurationException e ) {
						e.printStackTrace();
					}
				}
			} else if ( getClassName( msg ).equals( BranchGoodsDelFavorEvent.class.getName() ) ) {
				if ( msg.what == ConnectionEvent.SUCCESS ) {
					// parse xml
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						ByteArrayInputStream in = new ByteArrayInputStream( ( (String) msg.obj ).getBytes( "utf-8" ) );
						Document document = builder.parse( new InputSource( in ) );
						Element root = document.getDocumentElement();

						NodeList node = root.getElementsByTagName( "message" );
						BelleRoLog.e( "in: " );
						// A message in the remove-favourite reply is shown as a toast and clears
						// the favourite mark.
						if ( node.getLength() > 0 ) {
							Element contentElement = (Element) node.item( 0 );
							String message = contentElement.getFirstChild().getNodeValue();
							Toast.makeText( BranchGoodsInfoActivity.this, message, Toast.LENGTH_SHORT ).show();
							mAddFavor.setSelected( false );
						}
					} catch ( SAXException e ) {
						e.printStackTrace();
					} catch ( IOException e ) {
						e.printStackTrace();
					} catch ( ParserConfigurationException e ) {
						e.printStackTrace();
					}
				}
			} else if ( getClassName( msg ).equals( BranchAddCartEvent.class.getName() ) ) {
				// Runs before the success check, so the progress dialog closes on failure as well.
				if ( proDialog.isShowing() ) {
					proDialog.dismiss();
				}
				if ( msg.what == ConnectionEvent.SUCCESS ) {
					// Clears the typed count after a successful add, so the next purchase starts
					// from an empty field.
					mGoodsOrderCount.setText( "" );
					// parse xml
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						ByteArrayInputStream in = new ByteArrayInputStream( ( (String) msg.obj ).getBytes( "utf-8" ) );
						Document document = builder.parse( new InputSource( in ) );
						Element root = document.getDocumentElement();

						NodeList messages = root.getElementsByTagName( "message" );
						if ( messages.getLength() > 0 ) {
							Element contentElement = (Element) messages.item( 0 );
							Toast.makeText( BranchGoodsInfoActivity.this, contentElement.getFirstChild().getNodeValue(), Toast.LENGTH_SHORT ).show();
							BelleRoLog.e( "messages: " + contentElement.getFirstChild().getNodeValue() );
						}

						// The new cart count is read from the count element inside
						// add_content_shopcar3_order and shown by the drawer.
						NodeList orders = root.getElementsByTagName( "add_content_shopcar3_order" );
						if ( orders.getLength() > 0 ) {
							Element orderElement = (Element) orders.item( 0 );
							NodeList counts = orderElement.getElementsByTagName( "count" );
							if ( counts.getLength() > 0 ) {
								Element contentElement = (Element) counts.item( 0 );
								mShoppingCert.updateCertCount( contentElement.getFirstChild().getNodeValue() );
							}
						}
					} catch ( SAXException e ) {
						e.printStackTrace();
					} catch ( IOException e ) {
						e.printStackTrace();
					} catch ( ParserConfigurationException e ) {
						e.printStackTrace();
					}
				}
			} else if ( getClassName( msg ).equals( GetMyFavorGoodsEvent.class.getName() ) ) { // 取得喜好商品
				if ( msg.what == ConnectionEvent.SUCCESS ) {
					// parse xml
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						ByteArrayInputStream in = new ByteArrayInputStream(
								( (String) msg.obj ).getBytes( "utf-8" ) );
						Document document = builder.parse( new InputSource( in ) );
						Element root = document.getDocumentElement();
						// A count of 1 marks the item as a favourite; any other number, or no
						// count element, clears the mark. For example, a count of 0 leaves
						// mAddFavor unselected.
						if ( root.getElementsByTagName( "count" ).item( 0 ) != null ) {
							int mCount = Integer.valueOf( ( (Element) root.getElementsByTagName( "count" ).item( 0 ) )
									.getFirstChild().getNodeValue() );
							if ( mCount == 1 )
								mAddFavor.setSelected( true );
							else
								mAddFavor.setSelected( false );
						} else {
							mAddFavor.setSelected( false );
						}
					} catch ( SAXException e ) {
						e.printStackTrace();
					} catch ( IOException e ) {
						e.printStackTrace();
					} catch ( ParserConfigurationException e ) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Opens the value dialog for the spec group whose index arrives as msg.what, building its
	 * content view anew each time.
	 */
	Handler mSpecHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage( msg );
			LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			LinearLayout sub = new LinearLayout( BranchGoodsInfoActivity.this );
			// The dialog layout is inflated straight into sub, so the ListView can be found in it.
			inflater.inflate( R.layout.view_goods_subspec_dialog, sub, true );
			ListView list = (ListView) sub.findViewById( R.id.dialog_type_list );

			// The single shared adapter is given the group's values and index before setAdapter,
			// so getCount and the click handler see this group.
			mGoodsSpecAdapter.setSubData( mSpecList.get( msg.what ).subList );
			mGoodsSpecAdapter.setIndex( msg.what );
			list.setAdapter( mGoodsSpecAdapter );

			// setContentView replaces whatever the dialog showed for the previous group.
			mSpecDialog.setContentView( sub, new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
			mSpecDialog.show();
		}
	};

	/**
	 * Created in onCreate with CustomDialogTheme and reused for every spec group.
	 */
	private Dialog mSpecDialog;

	/**
	 * One chosen value of one spec group; these fields become the JSON objects sent with an
	 * add-cart request.
	 */
	class SelectObj {
		public String cpgs_name;
		public String cpgs_id;
		public String ccst_name;
		public String ccst_id;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so the receiver is registered only
		// while this activity exists.
		unregisterReceiver( mLoginReceiver );
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if ( LCRMUtility.getUserAccount( BranchGoodsInfoActivity.this ) != null ) { // 已登入
			if ( !mIsLogin ) {
				syncWithLCRM();
			} else {
				mIsLogin = false;
			}
		} else { // 未登入
			// Without a saved account, the member and account views are hidden and the login
			// button follows the login switch.
			mBtnMember.setVisibility( View.GONE );
			mSinaLayout.setVisibility( View.GONE );
			mLogin.setVisibility( Utility.getLoginSwitch() ? View.VISIBLE : View.GONE );
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		mContext = this;

		setContentView( R.layout.activity_branch_goods_info );
		// Loads the window background from the inside picture URL. The id is the text after the
		// slash of the last "/files", so "x/files/a.png" gives "files/a.png"; without "/files",
		// lastIndexOf gives -1 and the whole URL is used.
		if ( Utility.getAPPLayoutData().inside != null ) {
			String picUrl = Utility.getAPPLayoutData().inside;
			int index = picUrl.lastIndexOf( "/files" );
			ImageLoader.getPicBitmap(
					BranchGoodsInfoActivity.this,
					picUrl.substring( index + 1 ),
					new LoadCallback() {
						@Override
						public void result(int status, String id, Object object) {
							// Only a successful load changes the window background; a failed one
							// leaves the default.
							if ( status == LOAD_SUCCESS ) {
								Drawable drawable = new BitmapDrawable(
										getResources(), (Bitmap) object );
								BranchGoodsInfoActivity.this.getWindow()
										.setBackgroundDrawable( drawable );
							}
						}
					}
			);
		}

		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction( "com.bellero.lcrmlibrary.LOGIN_COMPLETED" );
		// On API 33 and above, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this
		// app; that flag constant exists only from API 33 onward.
		if ( Build.VERSION.SDK_INT >= 33 ) {
			registerReceiver( mLoginReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED );
		} else {
			registerReceiver( mLoginReceiver, ifilter );
		}

		// The dialog and adapter are created before any request is queued, so they exist when the
		// goods-info reply builds the spec rows.
		mSpecDialog = new Dialog( this, R.style.CustomDialogTheme );
		mGoodsSpecAdapter = new GoodsSpecAdapter( this );

		aid = getIntent().getStringExtra( "aid" );
		moid = getIntent().getStringExtra( "moid" );
		apid = getIntent().getStringExtra( "apid" );
		cid = getIntent().getStringExtra( "cid" );
		cps_id = getIntent().getStringExtra( "cps_id" );
		sg_id = getIntent().getStringExtra( "sg_id" );

		// widget init
		mGoodsIntro = (WebView) findViewById( R.id.commodity_module_webview );
		mGoodsName = (TextView) findViewById( R.id.goods_name );
		mGoodsSalePrice = (TextView) findViewById( R.id.goods_sale_price );
		mGoodsPrice = (TextView) findViewById( R.id.goods_price );
		mGoodsCount = (TextView) findViewById( R.id.goods_count );
		mGoodsOrderCount = (EditText) findViewById( R.id.goods_order_count );
		mGoodPic = (PicImageView) findViewById( R.id.commodity_module_pic );
		mAddFavor = (ImageView) findViewById( R.id.add_favor );
		mBtnMember = (ImageView) findViewById( R.id.btn_member );
		mBack = (RelativeLayout) findViewById( R.id.btn_back );
		mBuyBtn = (Button) findViewById( R.id.goods_buy );
		mQuestion = (RelativeLayout) findViewById( R.id.question_layout );
		mPriceLayout = (RelativeLayout) findViewById( R.id.goods_price_layout );
		mSpecLayout = (RelativeLayout) findViewById( R.id.goods_spec_layout );
		mSpecListLayout = (LinearLayout) findViewById( R.id.add_spec_layout );
		mShoppingCert = (BranchCertSlidingDrawer) findViewById( R.id.slidingDrawer1 );
		mLogin = (RelativeLayout) findViewById( R.id.btn_login );
		mSinaLayout = (RelativeLayout) findViewById( R.id.sina_layout );
		mLogout = (Button) findViewById( R.id.sina_logout );
		mUserIcon = (PicImageView) findViewById( R.id.sina_pic );
		mUserName = (TextView) findViewById( R.id.sina_name );

		// click event bind
		mLogin.setOnClickListener( this );
		mLogout.setOnClickListener( this );
		mBtnMember.setOnClickListener( this );

		// Keeps proDialog non-null for the add-cart reply handler, even when that request was sent
		// without showing a dialog.
		proDialog = new ProgressDialog( mContext );

		// http event init
		GetNewShopcartMsgEvent mGetCartMsgEvent = new GetNewShopcartMsgEvent( BranchGoodsInfoActivity.this, aid, apid, moid, cid );
		mGetCartMsgEvent.setHandler( mHttpHandler );
		ConnectionService.getInstance().addAction( mGetCartMsgEvent );

		GetBranchGoodsInfoEvent infoEvent = new GetBranchGoodsInfoEvent( BranchGoodsInfoActivity.this, aid, moid, apid, cid, cps_id, sg_id );
		infoEvent.setHandler( mHttpHandler );
		ConnectionService.getInstance().addAction( infoEvent );

		// click event bind
		mBuyBtn.setOnClickListener( this );
		mAddFavor.setOnClickListener( this );
		mBack.setOnClickListener( this );
		mQuestion.setOnClickListener( this );

		// Gives the cart drawer the ids it needs for its own cart requests.
		mShoppingCert.setCID( moid, apid, cid );
		// ------------------------------------------------------login
		if ( Utility.getLoginSwitch() == true ) { // login mode on
			mLogin.setVisibility( View.VISIBLE );
			mBtnMember.setVisibility( View.GONE );
			mSinaLayout.setVisibility( View.GONE );
		} else { // login mode off
			mLogin.setVisibility( View.GONE );
			mBtnMember.setVisibility( View.GONE );
			mSinaLayout.setVisibility( View.GONE );
		}

		// A saved account from an earlier session restores the logged-in header and favourite
		// state right away.
		if ( LCRMUtility.getUserAccount( BranchGoodsInfoActivity.this ) != null ) { // 已登入
			syncWithLCRM();
		} else { // 未登入
			mBtnMember.setVisibility( View.GONE );
			mSinaLayout.setVisibility( View.GONE );
			mLogin.setVisibility( Utility.getLoginSwitch() ? View.VISIBLE : View.GONE );
		}
	}

	/**
	 * Restores the logged-in state from the saved account, so callers must first check that
	 * LCRMUtility.getUserAccount is non-null. It queues a favourite query and a cart count sync,
	 * then resubmits a buy left pending by isBuyClick with the same checks as onClick.
	 */
	void syncWithLCRM() {
		mLogin.setVisibility( View.GONE );
		mBtnMember.setVisibility( View.VISIBLE );
		mUserIcon.setPic( LCRMUtility.getUserAccount( BranchGoodsInfoActivity.this ).photo );
		mUserName.setText( LCRMUtility.getUserAccount( BranchGoodsInfoActivity.this ).name );

		GetMyFavorGoodsEvent mGetFavorGoodsEvent = new GetMyFavorGoodsEvent(
				BranchGoodsInfoActivity.this, aid, cid, cps_id, sg_id, null, LCRMUtility.getUserAccount( mContext ).card_num );
		mGetFavorGoodsEvent.setHandler( mHttpHandler );
		ConnectionService.getInstance().addAction( mGetFavorGoodsEvent );
		mShoppingCert.syncCertCountLCRM( BranchGoodsInfoActivity.this, true );

		// Pending buy from before the login screen; the flag is cleared first so the purchase is
		// attempted only once.
		if ( isBuyClick ) {
			isBuyClick = false;
			if ( (mGoodsOrderCount.getText().toString().equals( "0" ) )
					|| (mGoodsOrderCount.getText().toString().trim().equals( "" )) ) {
				Toast.makeText( BranchGoodsInfoActivity.this, getResources().getString( R.string.goods_count_err ), Toast.LENGTH_SHORT ).show();
			}else if ( Integer.parseInt( mGoodsOrderCount.getText().toString() ) > Integer.parseInt( mGoodsCount.getText().toString() ) ) {
				Toast.makeText( BranchGoodsInfoActivity.this, getResources().getString( R.string.goods_over_count ), Toast.LENGTH_SHORT ).show();
			} else if ( mSpecList.size() > 0 && mSelectSpecList.size() != mSpecList.size() ) {
				Toast.makeText( BranchGoodsInfoActivity.this, getResources().getString( R.string.select_goods_spec ), Toast.LENGTH_SHORT ).show();
			} else {
				String count = mGoodsOrderCount.getText().toString();
				String content = null;
				if ( mSelectSpecList.size() > 0 ) {
					JSONArray arr = new JSONArray();
					JSONObject obj;
					try {
						for ( int i = 0; i < mSelectSpecList.size(); i++ ) {
							obj = new JSONObject();
							obj.put( "cpgs_id", mSelectSpecList.get( i ).cpgs_id );
							obj.put( "cpgs_name", mSelectSpecList.get( i ).cpgs_name );
							obj.put( "ccst_id", mSelectSpecList.get( i ).ccst_id );
							obj.put( "ccst_name", mSelectSpecList.get( i ).ccst_name );
							arr.put( obj );
						}
						content = arr.toString();
					} catch ( JSONException e ) {
						e.printStackTrace();
					}
				}
				// The saved account's card number identifies the buyer in the add-cart request.
				BranchAddCartEvent addCartEvent = new BranchAddCartEvent( BranchGoodsInfoActivity.this, aid, apid, moid, cid, cps_id, sg_id, count, LCRMUtility.getUserAccount( mContext ).card_num, content, null );
				addCartEvent.setHandler( mHttpHandler );
				ConnectionService.getInstance().addAction( addCartEvent );
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each case matches a widget id bound in onCreate or a spec row button.
		switch ( v.getId() ) {
		case R.id.btn_back:
			finish();
			overridePendingTransition( R.anim.push_right_in, R.anim.push_right_out );
			break;
		case R.id.btn_login: // 登入
			Intent crm;
			// app_sign_interface "1" opens IndexActivity for login; any other value opens
			// ModeLoginActivity. The login result reaches this screen through the LOGIN_COMPLETED
			// broadcast and onRestart.
			if ( Utility.getAPPLayoutData().app_sign_interface.equals( "1" ) ) {
				crm = new Intent( this, IndexActivity.class );
			} else {
				crm = new Intent( this, ModeLoginActivity.class );
			}
			crm.setAction( "com.bellero.lcrm.backafterlogin" );

			startActivityForResult( crm, 1001 );
			overridePendingTransition( R.anim.push_up_in, R.anim.push_up_out );
			break;
		case R.id.btn_member: // 會員
			// Opens the member screen with this screen's ids, plus the info extra passed through
			// from the Intent that started this activity.
			Intent more = new Intent( mContext, BranchMoreActivity.class );
			more.putExtra( "moid", moid );
			more.putExtra( "apid", apid );
			more.putExtra( "cid", cid );
			more.putExtra( "cps_id", cps_id );
			more.putExtra( "info", getIntent().getStringExtra( "info" ) );
			( mContext ).startActivity( more );
			( (Activity) mContext ).overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
			break;
		case R.id.sina_logout:
			// Logging out clears the saved account, brings back the login button and resyncs the
			// cart count with false.
			LCRMUtility.setUserAccount( mContext, null );
			mLogin.setVisibility( View.VISIBLE );
			mSinaLayout.setVisibility( View.GONE );
			mShoppingCert.syncCertCountLCRM( mContext, false );
			break;
		case R.id.goods_buy:
			// Same checks as the receiver: the count must be non-zero and not blank, must not
			// exceed the stock, and every spec group must have a choice.
			if ( (mGoodsOrderCount.getText().toString().equals( "0" ) )
					|| (mGoodsOrderCount.getText().toString().trim().equals( "" )) ) {
				Toast.makeText( BranchGoodsInfoActivity.this, getResources().getString( R.string.goods_count_err ), Toast.LENGTH_SHORT ).show();
			}else if ( Integer.parseInt( mGoodsOrderCount.getText().toString() ) > Integer.parseInt( mGoodsCount.getText().toString() ) ) {
				Toast.makeText( BranchGoodsInfoActivity.this, getResources().getString( R.string.goods_over_count ), Toast.LENGTH_SHORT ).show();
			} else if ( mSpecList.size() > 0 && mSelectSpecList.size() != mSpecList.size() ) {
				Toast.makeText( BranchGoodsInfoActivity.this, getResources().getString( R.string.select_goods_spec ), Toast.LENGTH_SHORT ).show();
			} else {
				// With login mode on, a saved account is required; without one, the purchase is
				// parked in isBuyClick and the login screen opens.
				if ( Utility.getLoginSwitch() == true ) { // login mode on
					if ( LCRMUtility.getUserAccount( mContext ) != null ) {
						String count = mGoodsOrderCount.getText().toString();
						String content = null;
						if ( mSelectSpecList.size() > 0 ) {
							JSONArray arr = new JSONArray();
							JSONObject obj;
							try {
								for ( int i = 0; i < mSelectSpecList.size(); i++ ) {
									obj = new JSONObject();
									obj.put( "cpgs_id", mSelectSpecList.get( i ).cpgs_id );
									obj.put( "cpgs_name", mSelectSpecList.get( i ).cpgs_name );
									obj.put( "ccst_id", mSelectSpecList.get( i ).ccst_id );
									obj.put( "ccst_name", mSelectSpecList.get( i ).ccst_name );
									arr.put( obj );
								}
								content = arr.toString();
							} catch ( JSONException e ) {
								e.printStackTrace();
							}
						}
						proDialog = ProgressDialog.show( mContext, "", mContext.getResources().getString( R.string.shop2_loading ), true, true );
						BranchAddCartEvent addCartEvent = new BranchAddCartEvent( BranchGoodsInfoActivity.this, aid, apid, moid, cid, cps_id, sg_id, count, LCRMUtility.getUserAccount( mContext ).card_num, content, null );
						addCartEvent.setHandler( mHttpHandler );
						ConnectionService.getInstance().addAction( addCartEvent );
					} else { // go 登入
						// Marks the purchase so it is resubmitted once the login completes.
						isBuyClick = true;
						Intent crm1;
						if ( Utility.getAPPLayoutData().app_sign_interface.equals( "1" ) ) {
							crm1 = new Intent( this, IndexActivity.class );
						} else {
							crm1 = new Intent( this, ModeLoginActivity.class );
						}
						crm1.setAction( "com.bellero.lcrm.backafterlogin" );

						startActivityForResult( crm1, 1001 );
						overridePendingTransition( R.anim.push_up_in, R.anim.push_up_out );
					}
				} else { // login mode off
					// With login mode off, the item is added without a card number (null), after
					// the count, stock and spec checks are run again.
					if ( !mGoodsOrderCount.getText().toString().equals( "0" ) ) {
						if ( Integer.parseInt( mGoodsOrderCount.getText().toString() ) > Integer.parseInt( mGoodsCount.getText().toString() ) ) {
							Toast.makeText( BranchGoodsInfoActivity.this, getResources().getString( R.string.goods_over_count ), Toast.LENGTH_SHORT ).show();
						} else if ( mSpecList.size() > 0 && mSelectSpecList.size() != mSpecList.size() ) {
							Toast.makeText( BranchGoodsInfoActivity.this, getResources().getString( R.string.select_goods_spec ), Toast.LENGTH_SHORT ).show();
						} else {
							String count = mGoodsOrderCount.getText().toString();
							String content = null;
							if ( mSelectSpecList.size() > 0 ) {
								JSONArray arr = new JSONArray();
								JSONObject obj;
								try {
									for ( int i = 0; i < mSelectSpecList.size(); i++ ) {
										obj = new JSONObject();
										obj.put( "cpgs_id", mSelectSpecList.get( i ).cpgs_id );
										obj.put( "cpgs_name", mSelectSpecList.get( i ).cpgs_name );
										obj.put( "ccst_id", mSelectSpecList.get( i ).ccst_id );
										obj.put( "ccst_name", mSelectSpecList.get( i ).ccst_name );
										arr.put( obj );
									}
									content = arr.toString();
								} catch ( JSONException e ) {
									e.printStackTrace();
								}
							}
							proDialog = ProgressDialog.show( mContext, "", mContext.getResources().getString( R.string.shop2_loading ), true, true );
							BranchAddCartEvent addCartEvent = new BranchAddCartEvent( BranchGoodsInfoActivity.this, aid, apid, moid, cid, cps_id, sg_id, count, null, content, null );
							addCartEvent.setHandler( mHttpHandler );
							ConnectionService.getInstance().addAction( addCartEvent );
						}
					} else {
						Toast.makeText( BranchGoodsInfoActivity.this, getResources().getString( R.string.goods_count_err ), Toast.LENGTH_SHORT ).show();
					}
				}
			}
			break;
		case R.id.add_favor: // 加好評
			// The favourite toggle works only with login mode on; with it off, the tap does
			// nothing. The current selected state decides whether an add or a remove request is
			// sent.
			if ( Utility.getLoginSwitch() == true ) { // login mode on
				if ( LCRMUtility.getUserAccount( mContext ) != null ) { // go 加好評
					if ( !mAddFavor.isSelected() ) {
						BranchGoodsAddFavorEvent addEvent = new BranchGoodsAddFavorEvent( BranchGoodsInfoActivity.this, aid, cid, cps_id, sg_id, LCRMUtility.getUserAccount( mContext ).card_num );
						addEvent.setHandler( mHttpHandler );
						ConnectionService.getInstance().addAction( addEvent );
					} else {
						BranchGoodsDelFavorEvent delEvent = new BranchGoodsDelFavorEvent( BranchGoodsInfoActivity.this, aid, cid, cps_id, sg_id, LCRMUtility.getUserAccount( mContext ).card_num );
						delEvent.setHandler( mHttpHandler );
						ConnectionService.getInstance().addAction( delEvent );
					}
				} else { // go 登入
					// Without a saved account, only a toast asks the user to log in.
					Toast.makeText( mContext, mContext.getResources().getString( R.string.shop2_more_login_msg ), Toast.LENGTH_SHORT ).show();
				}
			}
			break;
		case R.id.question_layout: // 詢問鈕
			// Opens the question screen in mode 1. aid comes from Utility.getAID rather than the
			// Intent, and fb_id is added only when an account is saved.
			Intent mIntent = new Intent( BranchGoodsInfoActivity.this, BranchQuestionActivity.class );
			mIntent.putExtra( "aid", Utility.getAID() );
			mIntent.putExtra( "moid", moid );
			mIntent.putExtra( "apid", apid );
			mIntent.putExtra( "cid", cid );
			mIntent.putExtra( "cps_id", cps_id );
			mIntent.putExtra( "sg_id", sg_id );
			if ( LCRMUtility.getUserAccount( mContext ) != null ) {
				mIntent.putExtra( "fb_id", LCRMUtility.getUserAccount( mContext ).card_num );
			}
			mIntent.putExtra( "mode", 1 );
			BranchGoodsInfoActivity.this.startActivity( mIntent );
			BranchGoodsInfoActivity.this.overridePendingTransition( R.anim.push_left_in, R.anim.push_left_out );
			break;
		// Starts spec selection over: all choices are cleared and the first group's dialog opens.
		case R.id.goods_spec:
			mSelectSpecList.clear();
			mSelectLevel = 0;
			mSpecHandler.sendEmptyMessage( 0 );
			break;
		}
	}

	/**
	 * Lists the values of one spec group in mSpecDialog, and on a tap records the chosen value for
	 * that group in the activity's mSelectSpecList.
	 */
	class GoodsSpecAdapter extends BaseAdapter {

		/**
		 * Must be set through setSubData before the adapter is attached, because getCount reads
		 * its size.
		 */
		List<SubSpec> subList;
		/**
		 * Index of the current group in mSpecList and of its row in mSpecListLayout.
		 */
		int index;

		public void setSubData(List<SubSpec> sub) {
			subList = sub;
		}

		public void setIndex(int idx) {
			index = idx;
		}

		/**
		 * This adapter's own mContext field takes the context here, not the activity's field.
		 */
		public GoodsSpecAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from( context );
		}

		Context mContext;
		LayoutInflater mInflater;

		@Override
		public int getCount() {
			return subList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderGoodsType holder;
			// A new row is inflated when there is no recycled view, or when the recycled view is a
			// bare TextView without a holder tag; otherwise the tagged holder is reused.
			if ( convertView == null || (convertView instanceof TextView) ) {
				convertView = mInflater.inflate( R.layout.view_goods_type_item, null );
				holder = new ViewHolderGoodsType();
				holder.content = (TextView) convertView.findViewById( R.id.item_type_name );
				convertView.setTag( holder );
			} else {
				holder = (ViewHolderGoodsType) convertView.getTag();
			}
			holder.content.setText( subList.get( position ).ccst_name );

			final int pos = position;

			// The listener is set again on every getView, so a recycled row always reports its
			// current position.
			convertView.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks for an existing choice of this group. If an entry's cpgs_id is == the
					// group's, its value is overwritten; reaching the last entry without a match
					// appends a new one. Example: colour chosen, then a size is picked, so i=0 has
					// no match and is last, and the size is appended.
					if ( mSelectSpecList.size() > 0 ) {
						for ( int i = 0; i < mSelectSpecList.size(); i++ ) {
							if ( mSelectSpecList.get( i ).cpgs_id == mSpecList.get( index ).cpgs_id ) {
								mSelectSpecList.get( i ).ccst_id = subList.get( pos ).ccst_id;
								mSelectSpecList.get( i ).ccst_name = subList.get( pos ).ccst_name;
								break;
							} else if ( i == mSelectSpecList.size() - 1 ) {
								SelectObj obj = new SelectObj();
								obj.cpgs_id = mSpecList.get( index ).cpgs_id;
								obj.cpgs_name = mSpecList.get( index ).cpgs_name;
								obj.ccst_id = subList.get( pos ).ccst_id;
								obj.ccst_name = subList.get( pos ).ccst_name;
								mSelectSpecList.add( obj );
							}
						}
					} else {
						SelectObj obj = new SelectObj();
						obj.cpgs_id = mSpecList.get( index ).cpgs_id;
						obj.cpgs_name = mSpecList.get( index ).cpgs_name;
						obj.ccst_id = subList.get( pos ).ccst_id;
						obj.ccst_name = subList.get( pos ).ccst_name;
						mSelectSpecList.add( obj );
					}
					// Shows the chosen value on the group's row, found at the same index in
					// mSpecListLayout.
					TextView content = ( (TextView) mSpecListLayout.getChildAt( index ).findViewById( R.id.spec_name ) );
					content.setText( subList.get( pos ).ccst_name );
					mSpecDialog.dismiss();
				}
			} );

			return convertView;
		}
	}

	/**
	 * Caches the name TextView of a value row as the row's tag, so getView can reuse it.
	 */
	class ViewHolderGoodsType {
		TextView content;
	}
}

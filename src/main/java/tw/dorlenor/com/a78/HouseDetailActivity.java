/*
 * Shows one house listing. onCreate reads the ids, title and coordinates from the launching
 * intent, wires the buttons and queues a GetHouseDetailEvent on ConnectionService. The reply
 * reaches mHandler, which parses the XML into the shared mHouseDetail, fills the header views and
 * HTML body, enables the web and phone buttons when they have values, and refreshes DetailAdapter,
 * which draws rows from mHouseDetail.detailList. The navigate button builds a directions intent
 * from the stored coordinates. When the layout's ad switch is "1", an interstitial ad is requested
 * and shown as soon as it loads.
 */
package tw.dorlenor.com.a78;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetHouseDetailEvent;
import tw.dorlenor.com.a78.object.HouseDetailObject;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.MyListView;

public class HouseDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Ids from the launching intent, passed unchanged to GetHouseDetailEvent to select the house.
	 */
	private String aid, apid, moid, cid, ho_id;
	private String title;
	private MyListView mList;
	private DetailAdapter mAdapter;
	private PicImageView mImg;
	private TextView mName;
	private TextView mAddress;
	private ImageView mWeb, mTel;
	private TextView mTitle;
	private WebView mContent;
	private Button mBack, mNavigate;
	private ImageView mSearch;
	/**
	 * Created in onCreate before the adapter is attached, because DetailAdapter and the click
	 * handlers read it directly; the handler fills this same instance rather than replacing it.
	 */
	private HouseDetailObject mHouseDetail;

	/**
	 * -1 means "not supplied"; onClick treats the origin as missing only when both the origin
	 * latitude and longitude equal -1.
	 */
	private double mLatOri = -1, mLngOri = -1, mLatDes = -1, mLngDes = -1;

	private AdView mAdView;
	private InterstitialAd interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aid = getIntent().getStringExtra("aid");
		apid = getIntent().getStringExtra("apid");
		moid = getIntent().getStringExtra("moid");
		cid = getIntent().getStringExtra("cid");
		ho_id = getIntent().getStringExtra("ho_id");
		title = getIntent().getStringExtra("title");

		setContentView(R.layout.activity_house_detail);
		mList = (MyListView) findViewById(R.id.data_list);
		mImg = (PicImageView) findViewById(R.id.img);
		mName = (TextView) findViewById(R.id.house_name);
		mAddress = (TextView) findViewById(R.id.house_address);
		mWeb = (ImageView) findViewById(R.id.btn_web);
		mTel = (ImageView) findViewById(R.id.btn_tel);
		mTitle = (TextView) findViewById(R.id.shop_title);
		mContent = (WebView) findViewById(R.id.content_view);
		mBack = (Button) findViewById(R.id.btn_back);
		mSearch = (ImageView) findViewById(R.id.btn_search);
		mNavigate = (Button) findViewById(R.id.btn_share);

		// PicImageView holds an inner ImageView, and crop scaling is set on that child so the
		// picture fills the frame.
		ImageView mPic = (ImageView) mImg.findViewById(R.id.pic_imageView);
		mPic.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (getIntent().getStringExtra("title") != null) {
			mTitle.setText(getIntent().getStringExtra("title"));
		}

		// The web and phone buttons stay disabled until the handler finds a non-empty link or
		// number, so they cannot act on blank values.
		mTel.setEnabled(false);
		mWeb.setEnabled(false);
		mWeb.setOnClickListener(this);
		mTel.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mSearch.setOnClickListener(this);
		mNavigate.setOnClickListener(this);
		mHouseDetail = new HouseDetailObject();
		mAdapter = new DetailAdapter(this);
		mList.setAdapter(mAdapter);

		// The request runs through ConnectionService, and its reply is delivered to mHandler
		// rather than returned here.
		GetHouseDetailEvent mHouseEvent = new GetHouseDetailEvent(this, aid,
				apid, moid, cid, ho_id);
		mHouseEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mHouseEvent);

		// The -1 default matches the field sentinel, so an absent origin extra reads as "no
		// origin".
		mLatOri = getIntent().getDoubleExtra("lat", -1);
		mLngOri = getIntent().getDoubleExtra("lng", -1);
		// The destination arrives as strings; parseDouble throws NumberFormatException on
		// non-numeric text, and a missing extra leaves -1.
		if (getIntent().getStringExtra("latDes") != null) {
			mLatDes = Double.parseDouble(getIntent().getStringExtra("latDes"));
		}
		if (getIntent().getStringExtra("lngDes") != null) {
			mLngDes = Double.parseDouble(getIntent().getStringExtra("lngDes"));
		}

		// Banner
		mAdView = new AdView(this);
		AdView mAdView = (AdView) findViewById(R.id.adView);

		// Interstitial
		interstitial = new InterstitialAd(HouseDetailActivity.this);
		interstitial.setAdUnitId(getString(R.string.ad_unit_id_3));
		// Ads are requested only when the layout flag is exactly "1"; compareTo returning 0 means
		// the strings are equal.
		if (Utility.getAPPLayoutData().ad_google_switch.compareTo("1") == 0) {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
			// The interstitial is shown straight from onAdLoaded, so it appears as soon as loading
			// finishes.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					displayInterstitial();
				}

				@Override
				public void onAdClosed() {
				}
			});

			// The same AdRequest is reused for the banner view found in the layout.
			if (mAdView != null) {
				mAdView.loadAd(adRequest);
			} else {
				Toast.makeText(getApplicationContext(), "this is null!!!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.btn_share:
			// When isTaiwan is true, directions open as a maps web URL. Otherwise an origin is
			// required, along with a separately installed map app.
			if (Utility.isTaiwan()) {
				// Example: with no origin and destination 25.03, 121.56, the URI is
				// ...daddr=25.03%20121.56&hl=en; %20 is the encoded space between latitude and
				// longitude.
				if (mLatOri == -1 && mLngOri == -1) {
					// only destination
					Uri uri = Uri.parse("http://maps.google.com/maps?f=d&daddr="
							+ mLatDes + "%20" + mLngDes + "&hl=en");
					it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} else {
					// origin + destination
					Uri uri = Uri.parse("http://maps.google.com/maps?f=d&saddr="
							+ mLatOri
							+ "%20"
							+ mLngOri
							+ "&daddr="
							+ mLatDes
							+ "%20" + mLngDes + "&hl=en");
					it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			} else {
				// Outside the Taiwan branch, the origin is mandatory, so gps_error is shown
				// instead of opening a map.
				if (mLatOri == -1 && mLngOri == -1) {
					Toast.makeText(this, R.string.gps_error, Toast.LENGTH_LONG)
							.show();
				} else {
					// Intent.getIntent parses the intent-scheme string; on URISyntaxException the
					// trace is printed and no activity starts.
					if (Utility.haveInstallApp(this, "com.baidu.BaiduMap")) {
						Intent intent;
						try {
							intent = Intent
									.getIntent("intent://map/direction?"
											+ "origin=latlng:"
											+ mLatOri
											+ ","
											+ mLngOri
											+ "|name:Start"
											+ // 起始位置(緯度,經度)
											"&destination="
											+ mLatDes
											+ ","
											+ mLngDes // 目的地(緯度,經度)
											+ "&mode=driving&src=exampleco|exampleapp#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
							startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(this,
								R.string.notify_install_map,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		// The search button is registered, but its case does nothing.
		case R.id.btn_search:
			break;
		case R.id.btn_tel:
			// The dialog_tel_call format string is filled with the house phone number, and the
			// user must confirm before dialing.
			String sCall = String
					.format(getResources().getString(R.string.dialog_tel_call),
							mHouseDetail.tel);

			new AlertDialog.Builder(this)
					.setMessage(sCall)
					.setNegativeButton(
							getResources()
									.getString(R.string.dialog_cancel), null)
					.setPositiveButton(
							getResources()
									.getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent dialIntent = new Intent();
									// ACTION_CALL places the call directly instead of opening the
									// dialer, which on Android needs the CALL_PHONE permission.
									dialIntent
											.setAction(Intent.ACTION_CALL);
									dialIntent
											.setData(Uri
													.parse("tel:"
															+ mHouseDetail.tel));
									startActivity(dialIntent);
									overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
								}
							}).show();
			break;
		case R.id.btn_web:
			it = new Intent(Intent.ACTION_VIEW);
			// http_link is parsed exactly as received; this button is enabled only after the
			// handler saw a non-empty link.
			it.setData(Uri.parse(mHouseDetail.http_link));
			startActivity(it);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	/**
	 * Messages are matched by event class name, so replies for other events are ignored. Only
	 * SUCCESS is handled; any other result leaves the screen in its initial state.
	 */
	EventHandler mHandler = new EventHandler() {
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetHouseDetailEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory mFactory = DocumentBuilderFactory
							.newInstance();
					try {
						DocumentBuilder mBuilder = mFactory.newDocumentBuilder();
						// The reply string is encoded to UTF-8 bytes and parsed with a DOM parser.
						Document mDoc = mBuilder.parse(new InputSource(
								new ByteArrayInputStream(((String) msg.obj)
										.getBytes("utf-8"))));
						Element mEle = mDoc.getDocumentElement();

						// Header fields come only from the first get_module_content element.
						NodeList mNodeList = mEle
								.getElementsByTagName("get_module_content");
						Element mElement = (Element) mNodeList.item(0);
						mHouseDetail.setHouseData(mElement.getChildNodes());
						if (!mHouseDetail.http_link.equals("")) {
							mWeb.setEnabled(true);
						}
						if (!mHouseDetail.tel.equals("")) {
							mTel.setEnabled(true);
						}
						mImg.setPic(mHouseDetail.icon);
						mName.setText(mHouseDetail.ho_name);
						mAddress.setText(mHouseDetail.address);
						// The body HTML is wrapped in a minimal page that declares utf-8. Using
						// the API URL as base lets relative links and image paths in the content
						// resolve against the server.
						mContent.loadDataWithBaseURL(
								Utility.getAPIURL(),
								"<html><head><meta http-equiv=\"Content-Type\" content=\"text/html charset=utf-8\" /></head><body>"
										+ mHouseDetail.content
										+ "</body></html>", "text/html",
								"utf-8", null);

						// Every "list" element anywhere under the root becomes a detail row, and
						// notifyDataSetChanged then redraws the list.
						NodeList mNodeDetail = mEle.getElementsByTagName("list");
						mHouseDetail.setDetailData(mNodeDetail);
						mAdapter.notifyDataSetChanged();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
		};
	};

	class ViewHolder {
		TextView name;
		TextView value;
	}

	/**
	 * Rows are read straight from mHouseDetail.detailList; getItem and getItemId return fixed
	 * placeholder values.
	 */
	class DetailAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;

		public DetailAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mHouseDetail.detailList.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int pos = position;
			ViewHolder holder;
			// A row is inflated fresh when there is no recycled view or the recycled view is a
			// plain TextView; otherwise the ViewHolder stored in its tag is reused.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater.inflate(R.layout.view_house_detail_item,
						null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.detail_name);
				holder.value = (TextView) convertView
						.findViewById(R.id.detail_value);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(mHouseDetail.detailList.get(pos).name);
			holder.value.setText(mHouseDetail.detailList.get(pos).value);
			return convertView;
		}
	}

	/**
	 * Called from onAdLoaded: it shows the ad if it is loaded and otherwise shows the ad_error
	 * toast.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		} else {
			Toast.makeText(this, R.string.ad_error, Toast.LENGTH_SHORT).show();
		}
	}
}

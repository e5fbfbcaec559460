/*
 * Shows a paged list of replies for one item identified by aid, apid, moid and cid, and lets a
 * signed-in user post a new reply. The constructors store the ids and then call init. init
 * inflates the layout, queues the first ReplyContentEvent with start "0", wires the list and
 * buttons, and then chooses between the comment bar and the login button based on the stored user
 * account. Every server answer comes back through mHttpHandler, which parses reply pages from XML,
 * appends them to mList for ReplyAdapter to render, and advances the start offset by the number of
 * rows received. A successful AddReplyEvent sets addReply and resets start, so the next page
 * answer replaces the whole list instead of extending it.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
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

import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.AddReplyEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.ReplyContentEvent;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.object.ReplyContentObject;
import tw.dorlenor.com.a78.pic.ImageLoader;
import tw.dorlenor.com.a78.pic.LoadCallback;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;

public class Type1ReplyListView extends RelativeLayout implements View.OnClickListener {		
	private TextView mTitle;
	private RelativeLayout mBack;
	private ImageView mRefresh;
	private RelativeLayout mBtnLogin;
	private EditText mEdit;
	private Button mComment;
	private RefreshListView mListView;
	private ReplyAdapter mReplyAdapter;
	private RelativeLayout mCommentLayout;
	private RelativeLayout mNoReply;
	/**
	 * Set after a reply is posted. The next successful page load clears mList first and then
	 * resets this flag.
	 */
	private boolean addReply = false;
	
	private Context _context;
	private String aid;
	private String apid;
	private String moid;
	private String cid;
	/**
	 * Replies loaded so far across all pages, in arrival order. ReplyAdapter reads this list
	 * directly.
	 */
	private List<ReplyContentObject> mList = new ArrayList<ReplyContentObject>();
	/**
	 * Offset of the next page, kept as a decimal string and sent with each ReplyContentEvent. For
	 * example, after pages of 10 and 10 rows it reads "20".
	 */
	private String start = "0";
	private String	pageCount;
		
	public Type1ReplyListView(Context context, AttributeSet attrs,String aid, String moid, String apid, String cid) {
		super(context, attrs);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		init(_context);
	}
	
	public Type1ReplyListView(Context context,String aid, String moid, String apid, String cid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		init(_context);
	}	
	/**
	 * Meant to be called after a login may have changed. With a stored account it shows the
	 * comment bar through syncWithLCRM; otherwise only the login button is left visible.
	 */
	public void updateLoginStatus (){
		if (LCRMUtility.getUserAccount(getContext()) != null) {
			syncWithLCRM();
		} else {
			mCommentLayout.setVisibility(View.GONE);
			mBtnLogin.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		}
	}
	private void init(Context context) {
		_context = context;
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_type1_reply_list, this, true);
		// The background bitmap is applied only when the loader reports LOAD_SUCCESS. Without an
		// inside image the layout keeps its own background.
		if (Utility.getAPPLayoutData().inside != null) {
			ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback() {
				public void result(int status, String id, Object object) {
					if (status == LOAD_SUCCESS) {
						Drawable drawable = new BitmapDrawable(getResources(),(Bitmap) object);
						setBackgroundDrawable(drawable);
					}
				}
			});
		}	
		// The first page is requested with start "0", and its result is delivered to mHttpHandler.
		ReplyContentEvent mReplyEvent = new ReplyContentEvent(_context,aid,apid,moid,cid, start); 
		mReplyEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mReplyEvent);

		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mRefresh = (ImageView) findViewById(R.id.btn_refresh);
		mListView = (RefreshListView) findViewById(R.id.reply_list);
		mBtnLogin = (RelativeLayout)findViewById(R.id.btn_login);
		mCommentLayout = (RelativeLayout) findViewById(R.id.reply_layout);
		mNoReply = (RelativeLayout)findViewById(R.id.no_reply_layout);
		mEdit = (EditText) findViewById(R.id.edit_comment);
		mComment = (Button) findViewById(R.id.facebook_comment);
		
		mReplyAdapter = new ReplyAdapter(context);
		mListView.setAdapter(mReplyAdapter);
		mListView.setDivider(null);
		// A pull asks for rows at the current start offset, so it extends the list rather than
		// reloading from zero.
		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {			
				ReplyContentEvent mReplyEvent = new ReplyContentEvent(_context, aid, apid, moid, cid, start);
				mReplyEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mReplyEvent);		
			}
		});	
		mBack.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		// Both branches hide the comment bar and the refresh icon; the switch only decides whether
		// the login button shows. The account check below then sets all three again either way.
		if(Utility.getLoginSwitch()){
			mBtnLogin.setVisibility(View.VISIBLE);
			mCommentLayout.setVisibility(View.GONE);
			mRefresh.setVisibility(View.GONE);
		}else{
			mBtnLogin.setVisibility(View.GONE);
			mCommentLayout.setVisibility(View.GONE);
			mRefresh.setVisibility(View.GONE);
		}

		if(LCRMUtility.getUserAccount(getContext()) != null)
			syncWithLCRM();
		else
		{
			mCommentLayout.setVisibility(View.GONE);
			mBtnLogin.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the comment bar and refresh icon, hides the login button, and queues an
	 * UpdateFBInfoEvent with the account's card number, name and photo. It relies on
	 * getUserAccount being non-null, which both callers check first.
	 */
	public void syncWithLCRM(){
		mCommentLayout.setVisibility(View.VISIBLE);
		mBtnLogin.setVisibility(View.GONE);
		mRefresh.setVisibility(View.VISIBLE);		
		UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(_context,Utility.getAID(), Utility.getWMID(),LCRMUtility.getUserAccount(getContext()).card_num,LCRMUtility.getUserAccount(_context).name,null,null,LCRMUtility.getUserAccount(_context).photo);
		ConnectionService.getInstance().addAction(fbEvent);		
	}
	/**
	 * Handles results of both request types and tells them apart by event class name. Messages
	 * from any other event class fall through both branches untouched.
	 */
	EventHandler mHttpHandler = new EventHandler () {
		
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(ReplyContentEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					// A reload after a post starts from offset 0, so the old rows are dropped here
					// before the fresh first page is appended.
					if (addReply) {
						if (!mList.isEmpty()) {
							mList.clear();
						}
						addReply = false;
					}
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
			        DocumentBuilder builder;
					try {
						builder = factory.newDocumentBuilder();
						// msg.obj carries the XML response as a String and is re-encoded to UTF-8
						// bytes for the DOM parser. Each list element anywhere in the document
						// becomes one ReplyContentObject.
						Document document = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));  
						Element root = document.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("list");
						for (int i = 0; i < nodes.getLength(); i++) {
							Element element = (Element) nodes.item(i);
							ReplyContentObject mData = new ReplyContentObject();
							mData.setReplyContentData(element.getChildNodes());		
							mList.add(mData);
						}
						mListView.onRefreshComplete();
						int count = nodes.getLength();
						int page = 0;
						// The page element's value is compared with the row count. If the element
						// is missing or not numeric, page stays 0. For example, page 10 with 7
						// rows received turns pull-to-refresh off, while 10 rows keeps it on.
						try{
							page = Integer.valueOf(((Element) root.getElementsByTagName(
									"page").item(0)).getFirstChild().getNodeValue());
						}catch(Exception e){
							
						}
						if(count < page){
							mListView.setRefreshable(false);
						}else{
							mListView.setRefreshable(true);
						}
						// An empty page also turns refreshing off, which covers the case where
						// page is 0 or missing.
						if(nodes.getLength() == 0){
							mListView.setRefreshable(false);
						}						
						// For example, start "10" plus 7 rows gives "17".
						start = Integer.toString(Integer.valueOf(start) + count);
					} catch (SAXException e) {
						e.printStackTrace();
						mListView.onRefreshComplete();
					} catch (IOException e) {
						e.printStackTrace();
						mListView.onRefreshComplete();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
						mListView.onRefreshComplete();
					}	
					mReplyAdapter.notifyDataSetChanged();
					// mNoReply is only hidden in this code, so once any reply has loaded it stays
					// hidden.
					if(mList.size() != 0){
						mNoReply.setVisibility(View.GONE);
					}
				} else {
					// A failed page request still calls onRefreshComplete, as the parse paths do.
					mListView.onRefreshComplete();
				}
				// Only page results are passed on to the base EventHandler.
				super.dispatchMessage(msg);
			} else if (getClassName(msg).equals(AddReplyEvent.class.getName())) {
					if (msg.what == ConnectionEvent.SUCCESS) {
						mEdit.setText("");
						// Stores true under the key "refresh" in the private "refresh"
						// preferences. It then sets addReply and requests offset 0, so the list is
						// rebuilt from the first page.
						_context.getSharedPreferences("refresh", _context.MODE_PRIVATE).edit().putBoolean("refresh", true).commit();
						addReply = true;
						start = "0";
						ReplyContentEvent mReplyEvent = new ReplyContentEvent(_context,aid,apid,moid,cid, start); 
						mReplyEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(mReplyEvent);
					}
				}
		}
	};
	
	/**
	 * Renders mList row by row. getItem returns null and getItemId returns 0, so row data is
	 * reachable only through mList.
	 */
	class ReplyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ReplyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A TextView offered for recycling is treated like null and replaced by a fresh reply
			// row, so only rows inflated here reach the getTag cast.
			if (convertView == null || convertView instanceof TextView) {
				convertView = mInflater
						.inflate(R.layout.view_type1_reply_item, null);
				holder = new ViewHolder();
				holder.userPic = (PicImageView) convertView.findViewById(R.id.reply_user_icon);
				holder.userName = (TextView) convertView.findViewById(R.id.reply_user_name);
				holder.content = (TextView) convertView.findViewById(R.id.reply_user_contet);
				holder.time = (TextView) convertView.findViewById(R.id.reply_user_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ReplyContentObject mReplyData = mList.get(position);
			try {
				// Name and memo are URL-decoded as UTF-8, so for example '+' becomes a space. If
				// decoding fails, the stack trace is printed and the fields that were not set keep
				// their old text. Time and icon are used exactly as received.
				holder.userName.setText(URLDecoder.decode(mReplyData.user_name,"UTF-8"));
				holder.content.setText(URLDecoder.decode(mReplyData.user_memo,"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			holder.time.setText(mReplyData.user_time);
			holder.userPic.setPic(mReplyData.user_icon);
			return convertView;
		}
	}
	public class ViewHolder {
		PicImageView userPic;
		TextView userName;
		TextView content;
		TextView time;
	}	
	/**
	 * Back finishes the hosting Activity with a slide-right animation. Every branch here casts
	 * _context, so it must be an Activity.
	 */
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {			
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (view.getId() == R.id.btn_refresh) {
			Intent intent = null;
			// When app_sign_interface is "1" the target is IndexActivity; any other value opens
			// ModeLoginActivity. Refresh opens it with member extras, while login below uses
			// startActivityForResult with request code 1001 and a back-after-login action.
			if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
				intent = new Intent(_context,IndexActivity.class);
			}else{
				intent = new Intent(_context,ModeLoginActivity.class);
			}
			intent.putExtra("isIndex", false);
			intent.putExtra("isMember", true);
			_context.startActivity(intent);
			((Activity)_context).overridePendingTransition(R.anim.push_up_in,
					R.anim.push_up_out);
		} else if (view.getId() == R.id.btn_login) {
			Intent intent = null;
			if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
				intent = new Intent(_context,IndexActivity.class);
			}else{
				intent = new Intent(_context,ModeLoginActivity.class);
			}
			intent.setAction("com.bellero.lcrm.backafterlogin");
			((Activity)_context).startActivityForResult(intent, 1001);
			((Activity)_context).overridePendingTransition(R.anim.push_up_in,
					R.anim.push_up_out);
		} else if (view.getId() == R.id.facebook_comment) {
			// Empty text sends nothing. The edit box is cleared only when mHttpHandler reports
			// that the post succeeded.
			if (mEdit.getText().length() > 0) {
				String content = mEdit.getText().toString();
				AddReplyEvent event = new AddReplyEvent(_context,
						aid, Utility.getWMID(), apid, moid, cid,
						content);
				event.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(event);
			}
		}
	}
}

/*
 * Shows a server-backed, paged list of messages and lets a logged-in user post a new one.
 * Construction inflates the layout, requests the first page with offset `start`, and wires click
 * and pull-to-refresh listeners. Every server reply comes back through mHandler: list replies are
 * parsed from XML into MessageObject entries that MsgAdapter renders, and `start` moves forward. A
 * successful post, or a set "refresh" preference seen when the window regains focus, clears the
 * list, resets `start` to "0" and requests the first page again. Login state decides whether the
 * comment bar or the login button is visible.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.app.ProgressDialog;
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

import tw.dorlenor.com.a78.MessageReplyActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.AddMessageEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetMessageListEvent;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.object.MessageObject;
import tw.dorlenor.com.a78.pic.ImageLoader;
import tw.dorlenor.com.a78.pic.LoadCallback;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;

public class Type1MessageListView extends RelativeLayout implements View.OnClickListener { 
	private Context _context;
	/**
	 * aid, moid and apid go into every list and post request; cid stays null until a successful
	 * list response sets it, and AddMessageEvent sends it with each post.
	 */
	private String aid, moid, apid, cid;
	
	private TextView mTitle;
	private RelativeLayout mBack,mBtnLogin,mCommentLayout,mNoReply;
	private ImageView mRefresh;
	
	private RefreshListView mMsgList;
	private List <MessageObject> messageList = new ArrayList<MessageObject>();
	private MsgAdapter mAdapter;
	private EditText mEdit;
	private Button mComment;
	/**
	 * Offset of the next page, kept as a decimal string; for example "0" becomes "10" after a
	 * response with ten entries, and reloads reset it to "0".
	 */
	private String start = "0";
	
	/**
	 * Replaced by ProgressDialog.show on each post; mHandler dismisses whichever instance is
	 * showing when the post result arrives.
	 */
	private ProgressDialog progerssDialog;
	
	/**
	 * The ids must be stored before init runs, because init uses them in the first list request.
	 */
	public Type1MessageListView(Context context,String aid, String moid, String apid) {
		super(context);
		this._context=context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
	}
	
	public void setTitle(String title){
		mTitle.setText(title);
	}
	public Type1MessageListView(Context context, AttributeSet attrs,String aid, String moid, String apid) {
		super(context, attrs);
		this._context=context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		init(_context);
		
	}
	
	/**
	 * Applies the same visibility rule as the end of init and can be called again once login state
	 * may have changed; with an account it also re-sends the profile through syncWithLCRM.
	 */
	public void updateLoginStatus(){
		if(LCRMUtility.getUserAccount(getContext())!=null)
		{
			syncWithLCRM();
		}else{
			mCommentLayout.setVisibility(View.INVISIBLE);
			mBtnLogin.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Callers must first check that getUserAccount is non-null, since its result is dereferenced
	 * three times below; the user's card number, name and photo are sent in an UpdateFBInfoEvent.
	 */
	public void syncWithLCRM() {
		mCommentLayout.setVisibility(View.VISIBLE);
		mBtnLogin.setVisibility(View.GONE);
        mRefresh.setVisibility(View.VISIBLE);
		
		UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(_context, Utility.getAID(), Utility.getWMID(), 
                LCRMUtility.getUserAccount(getContext()).card_num, 
                LCRMUtility.getUserAccount(_context).name, 
                null, 
                null, 
                LCRMUtility.getUserAccount(_context).photo);
        ConnectionService.getInstance().addAction(fbEvent);
	}
	
	
	private void init(Context c)
	{
		_context = c;
		// Created up front so the isShowing check in mHandler has a dialog to test even before
		// anything has been posted.
		progerssDialog = new ProgressDialog(_context);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_type1_message_list, this,true);
        
        // The background image loads through a callback, and the background is replaced only on
        // LOAD_SUCCESS; on any other status the layout's own background stays.
        if(Utility.getAPPLayoutData().inside != null)
        {
        	ImageLoader.getPicBitmap(_context, Utility.getAPPLayoutData().inside, new LoadCallback(){

				@Override
				public void result(int status, String id, Object object) {
					if(status==LOAD_SUCCESS)
					{
						Drawable drawable = new BitmapDrawable(getResources(),(Bitmap)object);
						setBackgroundDrawable(drawable);
					}
					
				}
        		
        	});
        }
        
        mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mRefresh = (ImageView) findViewById(R.id.btn_refresh);
		mMsgList = (RefreshListView) findViewById(R.id.message_list);
		mBtnLogin = (RelativeLayout) findViewById(R.id.btn_login);
		mCommentLayout = (RelativeLayout) findViewById(R.id.reply_layout);
		mNoReply = (RelativeLayout) findViewById(R.id.no_reply_layout);
		mEdit = (EditText) findViewById(R.id.edit_comment);
		mComment = (Button) findViewById(R.id.facebook_comment);
		
		 // The adapter is created before the first request is handed to ConnectionService, so a
		 // reply reaching mHandler finds mAdapter set.
		 mAdapter = new MsgAdapter(_context);
		GetMessageListEvent mMsgEvent = new GetMessageListEvent(_context, aid, moid, apid, start );
		mMsgEvent.setHandler(mHandler);
		ConnectionService.getInstance().addAction(mMsgEvent);
		
		mMsgList.setAdapter(mAdapter);
		mBack.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		
		if(Utility.getLoginSwitch())
		{
			mBtnLogin.setVisibility(View.VISIBLE);
			mCommentLayout.setVisibility(View.INVISIBLE);
			mRefresh.setVisibility(View.GONE);
		}else{
			mBtnLogin.setVisibility(View.GONE);
			mCommentLayout.setVisibility(View.INVISIBLE);
			mRefresh.setVisibility(View.GONE);
		}
		
		// This check runs after the login switch and sets all three views again, so what the user
		// sees depends on whether an account exists.
		if(LCRMUtility.getUserAccount(getContext())!=null)
		{
			syncWithLCRM();
		}else
		{
			mCommentLayout.setVisibility(View.INVISIBLE);
			mBtnLogin.setVisibility(View.VISIBLE);
			mRefresh.setVisibility(View.GONE);
		}

		mMsgList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
			        // Uses the current `start`, so a pull asks for the page after the rows already
			        // shown, and mHandler appends it.
			        GetMessageListEvent mMsgEvent = new GetMessageListEvent(_context, aid, moid, apid, start );
					mMsgEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mMsgEvent);
				
			}
		});
	}
	
		
	
	/**
	 * A single handler serves every request this view sends; it tells replies apart by the class
	 * name of the event that produced the message.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetMessageListEvent.class.getName())) {
				
                if (msg.what == ConnectionEvent.SUCCESS) {
                	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						// The response text is encoded as UTF-8 bytes and parsed into a DOM tree.
						Document document = builder.parse(new InputSource(
								new ByteArrayInputStream(
										((String) msg.obj)
										.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						// Each <list> element becomes one MessageObject. The list is not cleared
						// here, so pages append, and callers that want a full reload clear
						// messageList first.
						NodeList entries = root.getElementsByTagName("list");
						for (int i = 0; i < entries.getLength(); i++) {
							Element element = (Element) entries.item(i);
							MessageObject mMsgObject = new MessageObject();
							
							mMsgObject.setMessageData(element.getChildNodes());
							// alternate left and right bubbles
							if(i%2==0)
								mMsgObject.type = MsgAdapter.TYPE_LEFT;
							else
								mMsgObject.type = MsgAdapter.TYPE_RIGHT;
							
							messageList.add(mMsgObject);
						}
						mAdapter.notifyDataSetChanged();
						
						// cid comes from the first <cid> element's text and is used later by
						// AddMessageEvent.
						cid= ((Element) root.getElementsByTagName("cid").item(0)).getFirstChild().getNodeValue();
						mMsgList.onRefreshComplete();
						
						// Fewer entries than the <page> size means no further page. For example, a
						// page of 20 with 7 entries disables refresh. If <page> is missing or not
						// numeric, mPage stays 0, the check cannot pass, and refresh stays
						// enabled.
						int mCount = entries.getLength();
						int mPage = 0;
						try{
							mPage= Integer.valueOf(((Element) root.getElementsByTagName("page").item(0)).getFirstChild().getNodeValue());
						}catch(Exception ex){}
						if(mCount<mPage)
							mMsgList.setRefreshable(false);
						else
							mMsgList.setRefreshable(true);
						// Advances the offset by this response's entry count, e.g. "20" plus 7
						// entries gives "27".
						start = Integer.toString((Integer.valueOf(start)+mCount));
					} catch (SAXException e) {
						e.printStackTrace();
						mMsgList.onRefreshComplete();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				} else {
					// A failed list request only stops the refresh indicator and leaves the rows
					// unchanged.
					mMsgList.onRefreshComplete();
				}
			}else if(getClassName(msg).equals(AddMessageEvent.class.getName()))
			{
				// The dialog is dismissed whether the post succeeded or not.
				if(progerssDialog.isShowing())
					progerssDialog.dismiss();
				
				if (msg.what == ConnectionEvent.SUCCESS) {
					// After a successful post the list is cleared and reloaded from offset 0, so
					// the new message shows in the server's order. The input is cleared only on
					// success, so the text stays after a failure.
					start = "0";
					if(!messageList.isEmpty())
						messageList.clear();
					mAdapter.notifyDataSetChanged();
					
					GetMessageListEvent mMsgEvent = new GetMessageListEvent(_context, aid, moid, apid, start );
					mMsgEvent.setHandler(mHandler);
					ConnectionService.getInstance().addAction(mMsgEvent);
					mEdit.setText("");
				}
				
			}
			}
		
	};
	
	/**
	 * Rows are read straight from the outer messageList by position; getItem returns null and
	 * getItemId returns 0.
	 */
	class MsgAdapter extends BaseAdapter{

		/**
		 * These values are stored in MessageObject.type by mHandler and choose the row layout in
		 * getView.
		 */
		private static final int TYPE_LEFT = 0;
		private static final int TYPE_RIGHT = 1;
		private Context mContext;
		private LayoutInflater mInflater;
		
		public MsgAdapter(Context context) {
			super();
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return messageList.size();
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
		public View getView(final int pos, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, with the layout chosen by the entry's type.
			int type = messageList.get(pos).type;
			switch (type) {
			case TYPE_LEFT:
				convertView = mInflater.inflate(
						R.layout.view_type1_message_list_left_item, null);
				break;
			case TYPE_RIGHT:
				convertView = mInflater.inflate(
						R.layout.view_type1_message_list_right_item, null);
				break;
			}

			ViewHolder holder = new ViewHolder();
			holder.img = (PicImageView) convertView.findViewById(R.id.facebook_pic);
			holder.name = (TextView) convertView.findViewById(R.id.message_username);
			holder.content = (TextView) convertView.findViewById(R.id.message_content);
			holder.time = (TextView) convertView.findViewById(R.id.message_time);
			holder.reply = (TextView) convertView.findViewById(R.id.reply_count);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.message_content_layout);
			
			convertView.setTag(holder);
			
			// answer and user_name arrive URL-decoded by MessageObject.
			holder.content.setText(messageList.get(pos).answer);
			holder.name.setText(messageList.get(pos).user_name);
			holder.time.setText(messageList.get(pos).user_time);
			// ct_count must be a decimal string for Integer.valueOf. A count of 0 shows "+";
			// otherwise the count text is shown as given.
			if(Integer.valueOf(messageList.get(pos).ct_count)==0)
			{
				holder.reply.setText("+");
			}else
			{
				holder.reply.setText(messageList.get(pos).ct_count);
			}
			
			holder.img.setPic(messageList.get(pos).user_pic);
			
			// pos is final, so each row's listener opens MessageReplyActivity with that entry's
			// ids and the current title. aid comes from Utility.getAID() rather than the field.
			holder.layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(_context,MessageReplyActivity.class);
					intent.putExtra("aid", Utility.getAID());
					intent.putExtra("moid", messageList.get(pos).moid);
					intent.putExtra("apid", messageList.get(pos).apid);
					intent.putExtra("cid", messageList.get(pos).cid);
					intent.putExtra("ct_id", messageList.get(pos).ct_id);
					intent.putExtra("title", mTitle.getText());
					_context.startActivity(intent);
					((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			return convertView;
		}

		
		
	}
	
	
	/**
	 * Holds the child views that getView finds in one row.
	 */
	class ViewHolder{
		TextView name;
		TextView content;
		TextView reply;
		TextView time;
		PicImageView img;
		RelativeLayout layout;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			// When the "refresh" flag is true on regaining focus, the list reloads from offset 0.
			// The preference file is then cleared, so the reload happens once per flag.
			boolean refresh = _context.getSharedPreferences("refresh",Context.MODE_PRIVATE).getBoolean("refresh", false);
			if(refresh)
			{
				start = "0";
				if(!messageList.isEmpty())
					messageList.clear();
				mAdapter.notifyDataSetChanged();
				
				GetMessageListEvent mMsgEvent = new GetMessageListEvent(_context, aid, moid, apid, start );
				mMsgEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(mMsgEvent);
				_context.getSharedPreferences("refresh",Context.MODE_PRIVATE).edit().clear().commit();
			}			
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Back finishes the host, and this handler, like the other Activity casts here, requires
		// _context to be an Activity.
		if(v.getId()==R.id.btn_back){
			((Activity)_context).finish();
			((Activity)_context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else if(v.getId()==R.id.btn_login)
		{
			Intent intent;
			// An app_sign_interface of "1" picks IndexActivity; any other value picks
			// ModeLoginActivity. Either one is started for a result with request code 1001.
			if(Utility.getAPPLayoutData().app_sign_interface.equals("1"))
				intent = new Intent(_context,IndexActivity.class);
			else
				intent = new Intent(_context,ModeLoginActivity.class);
			
			intent.setAction("com.bellero.lcrm.backafterlogin");
			((Activity) _context).startActivityForResult(intent, 1001);
			((Activity)_context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		}
		else if(v.getId()==R.id.btn_refresh)
		{
			// The refresh icon acts only when no account exists, opening the same login choice
			// with the isIndex and isMember extras.
			if(LCRMUtility.getUserAccount(_context)==null){
				Intent intent;
				if(Utility.getAPPLayoutData().app_sign_interface.equals("1"))
					intent = new Intent(_context,IndexActivity.class);
				else
					intent = new Intent(_context,ModeLoginActivity.class);
				intent.putExtra("isIndex", false);
				intent.putExtra("isMember", true);
				_context.startActivity(intent);
				((Activity)_context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
			}
		}else if(v.getId()==R.id.facebook_comment)
		{
			// Empty input sends nothing. Otherwise a cancelable progress dialog is shown and the
			// text is posted with the cid from the last list response.
			if(mEdit.getText().length()>0)
			{
				String message = mEdit.getText().toString();
				progerssDialog= ProgressDialog.show(_context, "", _context.getResources().getString(R.string.shop2_loading), true, true);
				AddMessageEvent replyEvent = new AddMessageEvent(_context, aid, Utility.getWMID(), apid, moid, 
						cid, message, null);
				replyEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(replyEvent);
			}
		}
	}

}

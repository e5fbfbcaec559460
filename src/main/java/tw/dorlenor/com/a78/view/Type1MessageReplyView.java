/*
 * Loads the replies to ct_id in pages through GetMessageReplyEvent, with start as the offset of
 * the next page. mHandler appends each page to mList, and pulling RefreshListView fetches the next
 * page. A member found in the saved account data gets the reply box and an UpdateFBInfoEvent
 * during construction; otherwise the login button is shown. A reply posted through AddMessageEvent
 * resets start to 0, so the following load replaces the whole list.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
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
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.AddMessageEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetMessageReplyEvent;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.object.MessageReplyObject;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;

/**
 * The replies to one board message (ct_id), paged, and for a signed-in member a box that posts a
 * reply (AddMessageEvent with the message's ct_id). Its comment bar and login work as on the
 * board (Type1MessageListView); a posted reply sets the "refresh" flag the board reads.
 */
public class Type1MessageReplyView extends RelativeLayout implements View.OnClickListener {

	private Context _context;
	private String aid;
	private String moid;
	private String apid;
	private String cid;
	private String ct_id;
	/**
	 * Offset of the next page, kept as a decimal string; "0" means the next reply replaces the
	 * list instead of being added to it.
	 */
	private String start = "0";

	private TextView mTitle;
	private RelativeLayout mBack;
	private ImageView mRefresh;
	private RelativeLayout mBtnLogin;
	private RelativeLayout mCommentLayout;
	private RelativeLayout mNoReply;
	private EditText mEdit;
	private Button mComment;
	private RefreshListView mListView;
	private ReplyAdapter mAdapter;
	/**
	 * Every reply loaded so far, in arrival order; ReplyAdapter reads it by position.
	 */
	private List<MessageReplyObject> mList = new ArrayList<MessageReplyObject>();

	public Type1MessageReplyView(Context context, String aid, String moid, String apid, String cid, String ct_id) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.ct_id = ct_id;
		LayoutInflater.from(context).inflate(R.layout.view_type1_reply_list, this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (RelativeLayout) findViewById(R.id.btn_back);
		mRefresh = (ImageView) findViewById(R.id.btn_refresh);
		mListView = (RefreshListView) findViewById(R.id.reply_list);
		mBtnLogin = (RelativeLayout) findViewById(R.id.btn_login);
		mCommentLayout = (RelativeLayout) findViewById(R.id.reply_layout);
		mNoReply = (RelativeLayout) findViewById(R.id.no_reply_layout);
		mEdit = (EditText) findViewById(R.id.edit_comment);
		mComment = (Button) findViewById(R.id.facebook_comment);

		mAdapter = new ReplyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setDivider(null);
		// A pull loads the page at the current start, so it adds the next page rather than
		// reloading the first one.
		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				load();
			}
		});
		mBack.setOnClickListener(this);
		mComment.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mRefresh.setVisibility(View.GONE);

		// Login state is read once here; syncWithLCRM is public and can be called again later.
		if (LCRMUtility.getUserAccount(getContext()) != null) {
			syncWithLCRM();
		} else {
			mCommentLayout.setVisibility(View.GONE);
			mBtnLogin.setVisibility(View.VISIBLE);
		}
		// The first load runs with start at "0", so it fills an empty list.
		load();
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/** Shows the reply box and binds the member to this device, as the board does. */
	public void syncWithLCRM() {
		mCommentLayout.setVisibility(View.VISIBLE);
		mBtnLogin.setVisibility(View.GONE);
		// Sends the account's card number, name and photo with two null fields; it needs a saved
		// account, which the constructor checks before calling.
		UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(_context, Utility.getAID(), Utility.getWMID(),
				LCRMUtility.getUserAccount(_context).card_num,
				LCRMUtility.getUserAccount(_context).name,
				null,
				null,
				LCRMUtility.getUserAccount(_context).photo);
		ConnectionService.getInstance().addAction(fbEvent);
	}

	private void load() {
		// start is read when the event is built, so each request has a fixed offset.
		GetMessageReplyEvent event = new GetMessageReplyEvent(_context, aid, moid, apid, cid, ct_id, start);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetMessageReplyEvent.class.getName()) && msg.what == ConnectionEvent.SUCCESS) {
				try {
					Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement();
					NodeList items = root.getElementsByTagName("list");
					// A fresh load (start "0") drops the old replies first; later pages are
					// appended.
					if (start.equals("0"))
						mList.clear();
					for (int i = 0; i < items.getLength(); i++) {
						MessageReplyObject reply = new MessageReplyObject();
						reply.setMessageReplyData(items.item(i).getChildNodes());
						mList.add(reply);
					}
					mListView.onRefreshComplete();
					// page stays 0 if the reply has no page element or its value is not a number.
					int page = 0;
					try {
						page = Integer.valueOf(root.getElementsByTagName("page").item(0).getFirstChild().getNodeValue());
					} catch (Exception e) {
					}
					// Paging continues only if this page had rows and at least page of them. For
					// example, page 10 with 10 rows stays refreshable, but 4 rows ends paging.
					mListView.setRefreshable(items.getLength() > 0 && items.getLength() >= page);
					// Moves the offset forward by the rows received; start "10" plus 10 rows gives
					// "20".
					start = Integer.toString(Integer.valueOf(start) + items.getLength());
				} catch (Exception e) {
					e.printStackTrace();
					// The pull indicator is stopped even when parsing fails, and the adapter is
					// still notified below.
					mListView.onRefreshComplete();
				}
				mAdapter.notifyDataSetChanged();
				mNoReply.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (getClassName(msg).equals(AddMessageEvent.class.getName()) && msg.what == ConnectionEvent.SUCCESS) {
				mEdit.setText("");
				// commit() writes the flag synchronously before the reload starts.
				_context.getSharedPreferences("refresh", Context.MODE_PRIVATE).edit().putBoolean("refresh", true).commit();
				// Resetting to 0 makes the next reply replace the list, so the new post appears
				// along with the rest.
				start = "0";
				load();
			} else if (getClassName(msg).equals(GetMessageReplyEvent.class.getName())) {
				// A failed page fetch only ends the pull indicator; start is unchanged, so the
				// next pull asks for the same page.
				mListView.onRefreshComplete();
			}
		}
	};

	class ReplyAdapter extends BaseAdapter {
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			// getView reads mList directly and does not use getItem.
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A TextView convert view lacks the reply item's child views, so a new item is
			// inflated in its place.
			if (convertView == null || convertView instanceof TextView)
				convertView = LayoutInflater.from(_context).inflate(R.layout.view_type1_reply_item, null);
			MessageReplyObject reply = mList.get(position);
			((TextView) convertView.findViewById(R.id.reply_user_name)).setText(reply.user_name);
			((TextView) convertView.findViewById(R.id.reply_user_contet)).setText(reply.answer);
			((TextView) convertView.findViewById(R.id.reply_user_time)).setText(reply.user_time);
			((PicImageView) convertView.findViewById(R.id.reply_user_icon)).setPic(reply.user_pic);
			return convertView;
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (view.getId() == R.id.btn_login) {
			Intent intent;
			if (Utility.getAPPLayoutData().app_sign_interface.equals("1"))
				intent = new Intent(_context, IndexActivity.class);
			else
				intent = new Intent(_context, ModeLoginActivity.class);
			// Same login routing as the board: the action marks a return after login, with request
			// code 1001.
			intent.setAction("com.bellero.lcrm.backafterlogin");
			((Activity) _context).startActivityForResult(intent, 1001);
			((Activity) _context).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		} else if (view.getId() == R.id.facebook_comment) {
			// Empty text sends nothing; text that is only spaces is sent unchanged, because it is
			// not trimmed.
			if (mEdit.getText().length() > 0) {
				// WMID takes the second slot and moid comes after apid in this event's arguments;
				// ct_id links the post to this message.
				AddMessageEvent event = new AddMessageEvent(_context, aid, Utility.getWMID(), apid, moid, cid,
						mEdit.getText().toString(), ct_id);
				event.setHandler(mHandler);
				ConnectionService.getInstance().addAction(event);
			}
		}
	}
}

/*
 * Shows one forum topic with its comments on top of the paged list of Article3ListView. The
 * constructor puts the topic header into the list's top layout, picks the comment box or the login
 * button from the member account, and starts loading. pageEvent builds each page request from the
 * current start. onReply fills the header from the reply's topic element, and each row shows a
 * comment's content and its author and date. Sending queues AddArticle3CommentEvent, and on
 * success the rows are cleared and reloaded from offset 0.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.IndexActivity;
import com.bellero.lcrmlibrary.ModeLoginActivity;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.AddArticle3CommentEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetArticle3CommentEvent;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.tool.Utility;

/**
 * A forum topic and its comments, paged. A logged-in member (the member library's account) writes
 * a comment; without one the login button opens the member library's login, as Type1ReplyListView.
 */
public class Type1Article3CommentListView extends Article3ListView {

	private String aid, moid, apid, cid, cl_id;
	private TextView mTopicTitle, mTopicContent;
	private RelativeLayout mBtnLogin, mCommentLayout;
	private EditText mEdit;
	private Button mSend;

	public Type1Article3CommentListView(Context context, String aid, String moid, String apid, String cid, String cl_id) {
		super(context);
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		this.cl_id = cl_id;
		// The header is inserted at index 1 of top_layout, so it comes after that layout's first
		// child.
		View topic = LayoutInflater.from(context).inflate(R.layout.view_type1_article3_comment, null);
		((android.widget.LinearLayout) findViewById(R.id.top_layout)).addView(topic, 1);
		mTopicTitle = (TextView) findViewById(R.id.topic_title);
		mTopicContent = (TextView) findViewById(R.id.topic_content);
		mBtnLogin = (RelativeLayout) findViewById(R.id.btn_login);
		mCommentLayout = (RelativeLayout) findViewById(R.id.reply_layout);
		mEdit = (EditText) findViewById(R.id.edit_comment);
		mSend = (Button) findViewById(R.id.btn_send);
		mBtnLogin.setOnClickListener(this);
		mSend.setOnClickListener(this);
		// This must run after the views above are found, because it switches their visibility.
		updateLoginStatus();
		load();
	}

	/** The comment box for a logged-in member, else the login button. */
	public void updateLoginStatus() {
		// A stored account counts as logged in; syncWithLCRM then shows the comment box and
		// reports the member.
		if (LCRMUtility.getUserAccount(_context) != null) {
			syncWithLCRM();
		} else {
			mCommentLayout.setVisibility(View.GONE);
			mBtnLogin.setVisibility(View.VISIBLE);
		}
	}

	/** After a login: the comment box, and the member told to the app server. */
	public void syncWithLCRM() {
		mCommentLayout.setVisibility(View.VISIBLE);
		mBtnLogin.setVisibility(View.GONE);
		AccountObject account = LCRMUtility.getUserAccount(_context);
		if (account != null) {
			// The event is sent with no handler, so its reply is not read here; the member's card
			// number, name and photo go with the app's WMID.
			UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(_context, aid, Utility.getWMID(), account.card_num,
					account.name, null, null, account.photo);
			ConnectionService.getInstance().addAction(fbEvent);
		}
	}

	@Override
	ConnectionEvent pageEvent() {
		// start is the offset the list pages by; cid and cl_id fix the topic.
		return new GetArticle3CommentEvent(_context, aid, moid, apid, cid, cl_id, start);
	}

	@Override
	void onReply(Element root) {
		NodeList topic = root.getElementsByTagName("topic");
		// A reply without a topic element leaves the header as it is; with one, both the title bar
		// and the header title take the topic's title.
		if (topic.getLength() > 0) {
			Element t = (Element) topic.item(0);
			mTitle.setText(t.getElementsByTagName("title").item(0).getTextContent());
			mTopicTitle.setText(t.getElementsByTagName("title").item(0).getTextContent());
			mTopicContent.setText(t.getElementsByTagName("content").item(0).getTextContent());
		}
	}

	@Override
	String rowTitle(Map<String, String> row) {
		return row.get("content");
	}

	@Override
	String rowInfo(Map<String, String> row) {
		return row.get("name") + "  " + row.get("date");
	}

	/**
	 * Tapping a comment row does nothing.
	 */
	@Override
	void onRowClick(Map<String, String> row) {
	}

	EventHandler mAddHandler = new EventHandler() {
		public void dispatchMessage(Message msg) {
			// Send is enabled again whatever the outcome, undoing the disable set in onClick.
			mSend.setEnabled(true);
			if (msg.what != ConnectionEvent.SUCCESS) {
				return;
			}
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				NodeList code = root.getElementsByTagName("code");
				// Only code 1 counts as accepted; any other code keeps the typed text so it can be
				// sent again.
				if (code.getLength() > 0 && "1".equals(code.item(0).getTextContent())) {
					mEdit.setText("");
					// Reloads from the first page, the new comment with it.
					mRows.clear();
					// Resetting the offset together with clearing the rows makes load fetch page
					// one again instead of adding after the old rows.
					start = "0";
					load();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_login) {
			Intent intent;
			// The app's layout setting picks the login screen: 1 gives IndexActivity, anything
			// else gives ModeLoginActivity.
			if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
				intent = new Intent(_context, IndexActivity.class);
			} else {
				intent = new Intent(_context, ModeLoginActivity.class);
			}
			// The login screen is started with this action and request code 1001; its result comes
			// back to the host Activity.
			intent.setAction("com.bellero.lcrm.backafterlogin");
			((Activity) _context).startActivityForResult(intent, 1001);
		} else if (v.getId() == R.id.btn_send) {
			String content = mEdit.getText().toString().trim();
			AccountObject account = LCRMUtility.getUserAccount(_context);
			// Blank text after trimming, or an account that is gone since the box was shown, stops
			// here with a toast.
			if (content.length() == 0 || account == null) {
				Toast.makeText(_context, R.string.forum_comment_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			// Send stays disabled until mAddHandler gets a reply, so one tap sends one comment.
			mSend.setEnabled(false);
			AddArticle3CommentEvent event = new AddArticle3CommentEvent(_context, aid, moid, apid, cid, cl_id,
					Utility.getWMID(), account.card_num, account.name, content);
			event.setHandler(mAddHandler);
			ConnectionService.getInstance().addAction(event);
		} else {
			// Every other click goes to the list's own handling.
			super.onClick(v);
		}
	}
}

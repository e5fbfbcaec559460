/*
 * Shows a pull-to-refresh list of questions and answers selected by intent extras, and lets a
 * logged-in user post a new question. onCreate reads the extras, registers a login broadcast
 * receiver and, depending on mode, queues the first GetQuestionListEvent on ConnectionService.
 * Every list and add request reports to mHttpHandler, which parses the XML reply, fills mContents,
 * advances the start_count offset and refreshes QuestionAdapter. The login button either opens a
 * login screen or, once syncLCRM has set mLoginStatus to 1, opens the add-question dialog through
 * mShowHandler. A successful post resets the offset and reloads the list from the first page.
 */
package tw.dorlenor.com.a78;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.object.AccountObject;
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

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.AddQuestionEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetQuestionListEvent;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.object.BranchQuestionObject;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.RefreshListView;

/**
 * Doubles as the click listener for the back and login buttons, which onCreate wires to this
 * instance.
 */
public class BranchQuestionActivity extends BaseActivity implements View.OnClickListener {
	private RefreshListView mQuestionList;
	private QuestionAdapter mQuestionAdapter;
	private Dialog mQuestionDialog;
	private RelativeLayout mBack;
	private TextView mMessage;
	private RelativeLayout mLogin;
	/**
	 * Holds the text of the last error element received; it is shown in mMessage when a list reply
	 * has no rows.
	 */
	private String mErrMsg;
	/**
	 * These six values are read from the launching intent in onCreate and reused as parameters of
	 * the list and add-question events.
	 */
	private String aid;
	private String cid;
	private String cps_id;
	private String sg_id;
	private String cpq_id;
	private String wmid;
	/**
	 * Stays null unless the intent carries the extra; the guest load in onCreate passes null
	 * instead of this field.
	 */
	private String fb_id;
	private String apid;
	private String moid;
	private RelativeLayout mNoQuestionLayout;
	private Context mContext;
	/**
	 * Backing list of QuestionAdapter. It is cleared when a first-page reply arrives and in
	 * syncLCRM, and later pages are appended to it.
	 */
	private List<BranchQuestionObject> mContents = new ArrayList<BranchQuestionObject>();
	/**
	 * Paging offset kept as a decimal string. "0" marks a first-page request, and each non-empty
	 * reply advances it by the reply's count.
	 */
	private String start_count = "0";
	private String clientId = "";
	/**
	 * 0 makes the login button open a login screen; syncLCRM sets 1, after which the same button
	 * opens the add-question dialog instead.
	 */
	private int mLoginStatus = 0;
	private boolean isForceLogin = false;
	private TextView mLoginText;
	private boolean isConfirmLogin = true;
	private final String url = "https://openapi.baidu.com/rest/2.0/passport/users/getInfo";
	private final String logoutUrl = "https://openapi.baidu.com/rest/2.0/passport/auth/expireSession";
	/**
	 * Read from the "mode" extra, defaulting to MODE_NORMAL, and used only by the switch at the
	 * end of onCreate.
	 */
	private int mode;
	public static final int MODE_PUSH = 0;
	public static final int MODE_NORMAL = 1;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mLoginReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_branch_question);
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
		// From API 33 the overload with an export flag is used; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out, and older versions fall back to the plain overload.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, ifilter);
		}
		aid = getIntent().getStringExtra("aid");
		cid = getIntent().getStringExtra("cid");
		cps_id = getIntent().getStringExtra("cps_id");
		sg_id = getIntent().getStringExtra("sg_id");
		cpq_id = getIntent().getStringExtra("cpq_id");
		wmid = getIntent().getStringExtra("wmid");
		if (getIntent().getStringExtra("fb_id") != null) {
			fb_id = getIntent().getStringExtra("fb_id");
		}
		mode = getIntent().getIntExtra("mode", MODE_NORMAL);
		mBack = (RelativeLayout) this.findViewById(R.id.btn_back);
		mNoQuestionLayout = (RelativeLayout) this.findViewById(R.id.no_question);
		mLoginText = (TextView) this.findViewById(R.id.btn_login_text);
		mLogin = (RelativeLayout) this.findViewById(R.id.btn_login);
		mMessage = (TextView) this.findViewById(R.id.msg);
		mQuestionList = (RefreshListView) this.findViewById(R.id.question_list);
		mQuestionDialog = new Dialog(this, R.style.CustomDialogTheme);
		mQuestionAdapter = new QuestionAdapter(this);
		mQuestionList.setAdapter(mQuestionAdapter);
		mBack.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		// Pull-to-refresh asks for the page after the current start_count, using Utility.getWMID()
		// rather than the wmid extra, so repeated pulls walk through the pages.
		mQuestionList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetQuestionListEvent mQuestionEvent = new GetQuestionListEvent(BranchQuestionActivity.this, aid, cid,
						cps_id, Utility.getWMID(), sg_id, start_count, null, fb_id);
				mQuestionEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mQuestionEvent);
			}
		});
		switch (mode) {
			// Push mode requests by cpq_id and leaves cps_id, sg_id and the offset null, so the
			// reply is not a paged list for the whole item.
			case MODE_PUSH:
				GetQuestionListEvent myQuestionEvent = new GetQuestionListEvent(BranchQuestionActivity.this, aid, cid,
						null, wmid, null, null, cpq_id, fb_id);
				myQuestionEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(myQuestionEvent);
				break;
			case MODE_NORMAL:
				// In normal mode nothing is loaded unless the login switch is on. A logged-in user
				// goes through syncLCRM, and a guest gets this goods' list without fb_id.
				if (Utility.getLoginSwitch()) {
					if (LCRMUtility.getUserAccount(mContext) != null) {
						syncLCRM();
					} else {
						GetQuestionListEvent myQuestionEventGuest = new GetQuestionListEvent(BranchQuestionActivity.this, aid, cid, cps_id,
								wmid, sg_id, start_count, null, null);
						myQuestionEventGuest.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(myQuestionEventGuest);
					}
				}
				break;
		}
	}

	/**
	 * Reacts only when the login broadcast carries a non-null account extra; it then switches the
	 * screen to the logged-in state through syncLCRM.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent itt) {
			if (itt.getAction().equals("com.bellero.lcrmlibrary.LOGIN_COMPLETED")) {
				AccountObject account = (AccountObject) itt
						.getSerializableExtra("account");
				if (account != null) {
					syncLCRM();
				}
			}
		}
	};

	/**
	 * Requires LCRMUtility.getUserAccount to be non-null, since its fields are read three times.
	 * The list is cleared and the offset reset before the list request is queued, so the reply is
	 * parsed as a fresh first page. The profile update gets no handler, so its result is not
	 * processed here.
	 */
	void syncLCRM() {
		mLoginStatus = 1;
		mLoginText.setText(mContext.getString(R.string.add_question));
		mContents.clear();
		mQuestionAdapter.notifyDataSetChanged();
		start_count = "0";
		UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(mContext, Utility.getAID(), Utility.getWMID(),
				LCRMUtility.getUserAccount(mContext).card_num, LCRMUtility.getUserAccount(mContext).name, null,
				null, LCRMUtility.getUserAccount(mContext).photo);
		ConnectionService.getInstance().addAction(fbEvent);
		GetQuestionListEvent mQuestionEvent = new GetQuestionListEvent(BranchQuestionActivity.this, aid, cid, cps_id,
				Utility.getWMID(), sg_id, start_count, null, fb_id);
		mQuestionEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mQuestionEvent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			case R.id.btn_login:
				// 第一次來且沒登入
				if (mLoginStatus == 0) {
					Intent crm;
					// app_sign_interface "1" selects IndexActivity and any other value selects
					// ModeLoginActivity; this class picks up the finished login through
					// mLoginReceiver rather than through an activity result.
					if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
						crm = new Intent(mContext, IndexActivity.class);
					} else {
						crm = new Intent(mContext, ModeLoginActivity.class);
					}
					crm.setAction("com.bellero.lcrm.backafterlogin");
					((Activity) mContext).startActivityForResult(crm, 1001);
					((Activity) mContext).overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				} else {
					// Building the dialog is passed to mShowHandler as an empty message rather
					// than done inline.
					mShowHandler.sendEmptyMessage(0);
				}
				break;
		}

	}

	/**
	 * Each message inflates fresh dialog content into the single reused mQuestionDialog, so the
	 * input, checkbox and listeners always belong to the views currently shown.
	 */
	Handler mShowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RelativeLayout rl = new RelativeLayout(BranchQuestionActivity.this);
			LayoutInflater inflater = (LayoutInflater) BranchQuestionActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_add_question_dialog, rl, true);
			final EditText question = (EditText) rl.findViewById(R.id.question_input);
			final CheckBox check = (CheckBox) rl.findViewById(R.id.check_is_hide);
			ImageView close = (ImageView) rl.findViewById(R.id.close);
			Button send = (Button) rl.findViewById(R.id.btn_send_question);
			mQuestionDialog.setContentView(rl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));
			mQuestionDialog.show();
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mQuestionDialog.dismiss();
				}
			});
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty input only shows a toast and queues nothing. A checked box sends "1"
					// and an unchecked one sends "0" as the seventh event argument.
					if (question.getText().length() > 0) {
						String content = question.getText().toString();
						AddQuestionEvent add;
						if (check.isChecked()) {
							add = new AddQuestionEvent(BranchQuestionActivity.this, aid, cid, cps_id,
									Utility.getWMID(), sg_id, content, "1", fb_id);
						} else {
							add = new AddQuestionEvent(BranchQuestionActivity.this, aid, cid, cps_id,
									Utility.getWMID(), sg_id, content, "0", fb_id);
						}
						// The dialog stays open after sending; it is dismissed only when the add
						// reply reaches mHttpHandler.
						add.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(add);
					} else {
						Toast.makeText(BranchQuestionActivity.this,
								getResources().getString(R.string.add_question_title), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};
	/**
	 * Routes replies by the class name of the event that produced them. Only SUCCESS messages of
	 * the list and add events are handled, and everything else is dropped.
	 */
	EventHandler mHttpHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(GetQuestionListEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					// The refresh indicator is stopped before parsing, so it also stops when the
					// reply fails to parse.
					mQuestionList.onRefreshComplete();
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document;
						document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj)
								.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						NodeList nodes = root.getElementsByTagName("list");
						// An offset of "0" means this reply is a new first page, so the old rows
						// are dropped, for example after syncLCRM or after a post.
						if (start_count.equals("0") && !mContents.isEmpty()) {
							mContents.clear();
						}
						if (nodes.getLength() > 0) {
							for (int i = 0; i < nodes.getLength(); i++) {
								Element contentElement = (Element) nodes.item(i);
								BranchQuestionObject contentObject = new BranchQuestionObject();
								contentObject.setQuestionData(contentElement.getChildNodes());
								mContents.add(contentObject);
							}
							// count and page stay 0 when their elements are missing. Refresh is
							// disabled only when count is below page: count 5 with page 10
							// disables it, and count 10 with page 10 keeps it on.
							int mCount = 0;
							int mPage = 0;
							if (root.getElementsByTagName("count").getLength() > 0) {
								mCount = Integer.valueOf(((Element) root.getElementsByTagName("count").item(0))
										.getFirstChild().getNodeValue());
							}
							if (root.getElementsByTagName("page").getLength() > 0) {
								mPage = Integer.valueOf(((Element) root.getElementsByTagName("page").item(0))
										.getFirstChild().getNodeValue());
							}
							if (mCount < mPage) {
								mQuestionList.setRefreshable(false);
							} else {
								mQuestionList.setRefreshable(true);
							}
							// The offset grows by count: "0" with count 10 becomes "10", and a
							// following count of 4 makes it "14".
							int count = Integer.valueOf(start_count);
							start_count = Integer.toString(count + mCount);
							mQuestionAdapter.notifyDataSetChanged();
							mQuestionList.setVisibility(View.VISIBLE);
							mNoQuestionLayout.setVisibility(View.GONE);
						} else {
							// With no rows, any error text is shown, but the empty-state layout
							// replaces the list only on a first page, so earlier pages stay
							// visible when a later page comes back empty.
							if (root.getElementsByTagName("error").item(0) != null) {
								mErrMsg = ((Element) root.getElementsByTagName("error").item(0)).getFirstChild()
										.getNodeValue();
								mMessage.setText(mErrMsg);
							}
							if (start_count.equals("0")) {
								mQuestionList.setVisibility(View.GONE);
								mNoQuestionLayout.setVisibility(View.VISIBLE);
							}
						}
					} catch (SAXException e) {
						// Parse failures are only logged, so the list, the offset and whether
						// refresh is allowed stay as they were.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(AddQuestionEvent.class.getName())) {
				// On success the dialog is closed, the server message is toasted, and the list is
				// reloaded from offset "0", so it is rebuilt from the start.
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document;
						document = builder.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj)
								.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						if (mQuestionDialog.isShowing()) {
							mQuestionDialog.dismiss();
						}
						if (root.getElementsByTagName("message").item(0) != null) {
							String message = ((Element) root.getElementsByTagName("message").item(0)).getFirstChild()
									.getNodeValue();
							Toast.makeText(BranchQuestionActivity.this, message, Toast.LENGTH_SHORT).show();
						}
						start_count = "0";
						GetQuestionListEvent mQuestionEvent = new GetQuestionListEvent(BranchQuestionActivity.this,
								aid, cid, cps_id, Utility.getWMID(), sg_id, start_count, null, fb_id);
						mQuestionEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(mQuestionEvent);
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
	 * Reads the shared mContents directly rather than keeping its own copy, so
	 * notifyDataSetChanged is enough after the activity changes that list.
	 */
	class QuestionAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		int showType = 0;

		public QuestionAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mContents.size();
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
			// Utility.isTaiwan() picks one of two row layouts; apart from the layout and the
			// holder class, the two branches bind the same fields.
			if (Utility.isTaiwan()) {
				ViewHolder holder;
				// A null view or a TextView is replaced by a fresh inflation with a new holder;
				// any other recycled view is assumed to carry a holder in its tag.
				if (convertView == null || convertView instanceof TextView) {
					convertView = mInflater.inflate(R.layout.view_question_list_item, null);
					holder = new ViewHolder();
					holder.mAnswerLayout = (LinearLayout) convertView.findViewById(R.id.answer_layout);
					holder.img1 = (PicImageView) convertView.findViewById(R.id.user_icon);
					holder.userName = (TextView) convertView.findViewById(R.id.user_name);
					holder.userQuestion = (TextView) convertView.findViewById(R.id.user_question);
					holder.questionTime = (TextView) convertView.findViewById(R.id.user_time);
					holder.answer = (TextView) convertView.findViewById(R.id.answer_content);
					holder.answerTime = (TextView) convertView.findViewById(R.id.answer_time);
					holder.problemPrivacy = (ImageView) convertView.findViewById(R.id.problem_privacy);
					holder.ansPrivacy = (ImageView) convertView.findViewById(R.id.reply_privacy);
					holder.dashLayout=(LinearLayout)convertView.findViewById(R.id.dash);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// is_reply "1" shows the answer block and the dashed separator; any other value
				// hides both.
				if (mContents.get(position).is_reply.equals("1")) {
					holder.mAnswerLayout.setVisibility(View.VISIBLE);
					holder.dashLayout.setVisibility(View.VISIBLE);
				} else {
					holder.dashLayout.setVisibility(View.GONE);
					holder.mAnswerLayout.setVisibility(View.GONE);
				}
				try {
					// The name, question and answer arrive URL-encoded and are decoded as UTF-8,
					// so "%20" or "+" show as spaces.
					holder.userName.setText(URLDecoder.decode(mContents.get(position).wm_name, "UTF-8"));
					String afterDecode = URLDecoder.decode(mContents.get(position).problem, "UTF-8");
					holder.answer.setText(URLDecoder.decode(mContents.get(position).answer, "UTF-8"));
					holder.userQuestion.setText(afterDecode);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// is_secret "1" marks the question with the private icon; every other value, and
				// every answer, gets the public icon.
				if (mContents.get(position).is_secret.equals("1")) {
					holder.problemPrivacy.setImageResource(R.drawable.qa_private);
				} else {
					holder.problemPrivacy.setImageResource(R.drawable.qa_public);
				}
				holder.ansPrivacy.setImageResource(R.drawable.qa_public);
				holder.questionTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).pdt));
				holder.answerTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).adt));
				// The picture is set only when the item has a wm_pic value.
				if (mContents.get(position).wm_pic != null) {
					holder.img1.setPic(mContents.get(position).wm_pic);
				}
			} else {
				// Binds the same fields as the branch above, using the other row layout and
				// ViewHolderSina.
				ViewHolderSina holder;
				if (convertView == null || convertView instanceof TextView) {
					convertView = mInflater.inflate(R.layout.view_question_sina_list_item, null);
					holder = new ViewHolderSina();
					holder.mAnswerLayout = (LinearLayout) convertView.findViewById(R.id.answer_layout);
					holder.img1 = (PicImageView) convertView.findViewById(R.id.user_icon);
					holder.userName = (TextView) convertView.findViewById(R.id.user_name);
					holder.userQuestion = (TextView) convertView.findViewById(R.id.user_question);
					holder.questionTime = (TextView) convertView.findViewById(R.id.user_time);
					holder.answer = (TextView) convertView.findViewById(R.id.answer_content);
					holder.answerTime = (TextView) convertView.findViewById(R.id.answer_time);
					holder.answerTime = (TextView) convertView.findViewById(R.id.answer_time);
					holder.problemPrivacy = (ImageView) convertView.findViewById(R.id.problem_privacy);
					holder.ansPrivacy = (ImageView) convertView.findViewById(R.id.reply_privacy);
					 holder.dashLayout=(LinearLayout)convertView.findViewById(R.id.dash);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolderSina) convertView.getTag();
				}
				if (mContents.get(position).is_reply.equals("1")) {
					holder.mAnswerLayout.setVisibility(View.VISIBLE);
					 holder.dashLayout.setVisibility(View.VISIBLE);
				} else {
					 holder.dashLayout.setVisibility(View.GONE);
					holder.mAnswerLayout.setVisibility(View.GONE);
				}
				if (mContents.get(position).is_secret.equals("1")) {
					holder.problemPrivacy.setImageResource(R.drawable.qa_private);
				} else {
					holder.problemPrivacy.setImageResource(R.drawable.qa_public);
				}
				holder.ansPrivacy.setImageResource(R.drawable.qa_public);
				try {
					holder.userName.setText(URLDecoder.decode(mContents.get(position).wm_name, "UTF-8"));
					String afterDecode = URLDecoder.decode(mContents.get(position).problem, "UTF-8");
					holder.answer.setText(URLDecoder.decode(mContents.get(position).answer, "UTF-8"));
					holder.userQuestion.setText(afterDecode);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				holder.questionTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).pdt));
				holder.answerTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).adt));
				if (mContents.get(position).wm_pic != null) {
					holder.img1.setPic(mContents.get(position).wm_pic);
				}
			}
			return convertView;
		}
	}

	/**
	 * Caches the child views of a row in its tag, so recycled rows are bound without calling
	 * findViewById again.
	 */
	class ViewHolder {
		LinearLayout mAnswerLayout;
		TextView userName;
		TextView userQuestion;
		TextView questionTime;
		TextView answer;
		TextView answerTime;
		PicImageView img1;
		ImageView problemPrivacy;
		ImageView ansPrivacy;
		LinearLayout dashLayout;
	}

	/**
	 * Same fields as ViewHolder, kept for rows inflated from the other layout and cast back in the
	 * non-isTaiwan branch.
	 */
	class ViewHolderSina {
		LinearLayout mAnswerLayout;
		TextView userName;
		TextView userQuestion;
		TextView questionTime;
		TextView answer;
		TextView answerTime;
		PicImageView img1;
		ImageView problemPrivacy;
		ImageView ansPrivacy;
		LinearLayout dashLayout;
	}
}

/*
 * Shows the signed-in user's questions about one item of goods and lets them post a new one. Goods
 * and query keys come from the launching intent. The question list is requested by queuing a
 * BranchGetMyQuestionEvent on ConnectionService, and the reply arrives in mHttpHandler, which
 * parses the XML into mContents for QuestionAdapter to draw. mLoginStatus decides what the login
 * button does: it either opens a login screen or, through mShowHandler, opens the add-question
 * dialog. A login-completed broadcast runs syncLCRM, which sends the account profile and fetches
 * the list. A successful post resets start_count to "0" and fetches again, so the list is rebuilt
 * from its first page.
 */
package tw.dorlenor.com.a78;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import tw.dorlenor.com.a78.connection.event.BranchGetMyQuestionEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.UpdateFBInfoEvent;
import tw.dorlenor.com.a78.object.BranchQuestionObject;
import tw.dorlenor.com.a78.pic.PicImageView;
import tw.dorlenor.com.a78.tool.Utility;
import tw.dorlenor.com.a78.view.RefreshListView;

/**
 * Implements View.OnClickListener so that the back button, the login button and the goods header
 * all share one onClick, which dispatches on the view id.
 */
public class BranchMyQuestionActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These are the values of the "mode" intent extra, and a missing extra reads as MODE_NORMAL.
	 * In MODE_PUSH, onCreate queues a list fetch even when no account is signed in.
	 */
	public static final int MODE_PUSH = 0;
	public static final int MODE_NORMAL = 1;
	
	private RelativeLayout mBack;
	private TextView mTitle;
	
	private TextView mGoodsName;
	private TextView mGoodsBranch;
	
	private TextView mMessage;
	
	private RelativeLayout mLogin;
	private TextView mLoginText;
	
	/**
	 * These are the rows drawn by QuestionAdapter. Only mHttpHandler fills the list, in the order
	 * the list elements appear in each reply.
	 */
	private List<BranchQuestionObject> mContents = new ArrayList<BranchQuestionObject>();
	private String aid;
	private String wmid;
	/**
	 * cps_id and sg_id start as intent extras, but each parsed row overwrites them. Later requests
	 * and the goods-info intent therefore carry the last row's values.
	 */
	private String cid, cps_id, sg_id, cpq_id;
	/**
	 * Paging offset sent with every list request, kept as a string. The value "0" marks the first
	 * page and makes the handler clear mContents before adding rows. Only a successful AddQuestion
	 * reply assigns it, always to "0".
	 */
	private String start_count = "0";

	private Context mContext;
	private Dialog mQuestionDialog;
	private String mErrMsg;
	private RefreshListView mQuestionList;
	private QuestionAdapter mQuestionAdapter;
	/**
	 * Created empty here so that mHttpHandler can call isShowing before any question is sent.
	 * ProgressDialog.show replaces it when the user sends a question.
	 */
	private ProgressDialog payDialog;
	private String fb_id;
	private int mode;
	private String name, branch;
	private String icon;
	private RelativeLayout mGoodsLayout;
	private String moid, apid;
	
	private String clientId = "";
	/**
	 * 0 means not logged in and 1 means logged in. It is set to 1 in onCreate when an account
	 * exists and in syncLCRM. Nothing in this class sets it back to 0.
	 */
	private int mLoginStatus = 0;
	private boolean isForceLogin = false;
	private boolean isConfirmLogin = true;

	private static final String url = "https://openapi.baidu.com/rest/2.0/passport/users/getInfo";
	private static final String logoutUrl = "https://openapi.baidu.com/rest/2.0/passport/auth/expireSession";

	/**
	 * Acts only on the login-completed action, and only when the intent carries an AccountObject
	 * "account" extra; any other intent is ignored.
	 */
	BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.bellero.lcrmlibrary.LOGIN_COMPLETED")) {
				AccountObject data = (AccountObject) intent.getSerializableExtra("account");
				if(data != null){
					syncLCRM();
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(mLoginReceiver);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branch_my_question);
		mContext = this;
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction("com.bellero.lcrmlibrary.LOGIN_COMPLETED");
		// From API 33 an export flag can be passed when registering. RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps from reaching mLoginReceiver.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mLoginReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mLoginReceiver, ifilter);
		}
		
		aid = Utility.getAID();
		wmid = Utility.getWMID();
		
		// Any missing string extra reads as null and is passed on unchanged to the events and
		// intents built below.
		apid = getIntent().getStringExtra("apid");
		cid = getIntent().getStringExtra("cid");
		moid = getIntent().getStringExtra("moid");
		mode = getIntent().getIntExtra("mode", MODE_NORMAL);
		cpq_id = getIntent().getStringExtra("cpq_id");
		fb_id = getIntent().getStringExtra("fb_id");
		name = getIntent().getStringExtra("name");
		branch = getIntent().getStringExtra("branch");
		icon = getIntent().getStringExtra("icon");
		cps_id = getIntent().getStringExtra("cps_id");
		sg_id = getIntent().getStringExtra("sg_id");
		
		mBack = (RelativeLayout)findViewById(R.id.btn_back);
		mTitle = (TextView)findViewById(R.id.module_2_title_name);
		mLogin = (RelativeLayout)findViewById(R.id.btn_login);
		mLoginText = (TextView)findViewById(R.id.btn_login_text);
		mMessage = (TextView)findViewById(R.id.msg);
		mGoodsName = (TextView)findViewById(R.id.good_name);
		mGoodsBranch = (TextView)findViewById(R.id.good_branch);
		mQuestionList = (RefreshListView)findViewById(R.id.question_list);
		mGoodsLayout = (RelativeLayout)findViewById(R.id.goods_layout);
		
		payDialog = new ProgressDialog(mContext);
		
		mGoodsName.setText(name);
		mGoodsBranch.setText(branch);
		
		// One dialog is reused for every add-question request; mShowHandler replaces its content
		// view each time.
		mQuestionDialog = new Dialog(this, R.style.CustomDialogTheme);
		
		mQuestionAdapter = new QuestionAdapter(this);
		mQuestionList.setAdapter(mQuestionAdapter);
		
		mBack.setOnClickListener(this);
		mLogin.setOnClickListener(this);
		mGoodsLayout.setOnClickListener(this);
		
		// Pull-to-refresh resends the list request with the current start_count, sg_id and cps_id.
		// After a non-empty page the handler turns refreshing off through setRefreshable(false).
		mQuestionList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				BranchGetMyQuestionEvent mQuestionEvent = new BranchGetMyQuestionEvent(BranchMyQuestionActivity.this, cid, Utility.getWMID(), fb_id, start_count, sg_id, cps_id, cpq_id);
				mQuestionEvent.setHandler(mHttpHandler);
				ConnectionService.getInstance().addAction(mQuestionEvent);
			}
		});
		//已登入
		if(LCRMUtility.getUserAccount(mContext) != null){
			mLoginStatus = 1;
			mLoginText.setText(getString(R.string.add_question));
			//第一次進來就get
			BranchGetMyQuestionEvent mQuestionEvent = new BranchGetMyQuestionEvent(this, cid, Utility.getWMID(), fb_id, start_count, sg_id, cps_id, cpq_id);
			mQuestionEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(mQuestionEvent);
		}else{
			mLoginText.setText(getString(R.string.shop2_more_login));
		}
		// MODE_NORMAL adds nothing. MODE_PUSH queues a fetch whatever the login state, on top of
		// any fetch already queued above.
		switch(mode){
		case MODE_NORMAL:

			break;
		case MODE_PUSH:
			BranchGetMyQuestionEvent mQuestionEvent = new BranchGetMyQuestionEvent(this, cid, Utility.getWMID(), fb_id, start_count, sg_id, cps_id, cpq_id);
			mQuestionEvent.setHandler(mHttpHandler);
			ConnectionService.getInstance().addAction(mQuestionEvent);
			break;
		}
	}


	/**
	 * Called from mLoginReceiver after a login. It marks the user as logged in and sends the
	 * account's card_num, name and photo through UpdateFBInfoEvent. That event has no handler set,
	 * so its reply is not processed here. It then fetches the list and changes the button text to
	 * the add-question label. It expects LCRMUtility.getUserAccount to return an account at this
	 * point.
	 */
	void syncLCRM() {
		mLoginStatus = 1;
		UpdateFBInfoEvent fbEvent = new UpdateFBInfoEvent(this, Utility.getAID(), Utility.getWMID(), 
				LCRMUtility.getUserAccount(mContext).card_num, LCRMUtility.getUserAccount(mContext).name, null, null, LCRMUtility.getUserAccount(mContext).photo);
		ConnectionService.getInstance().addAction(fbEvent);
		
		BranchGetMyQuestionEvent mQuestionEvent = new BranchGetMyQuestionEvent(this, cid, Utility.getWMID(), fb_id, start_count, sg_id, cps_id, cpq_id);
		mQuestionEvent.setHandler(mHttpHandler);
		ConnectionService.getInstance().addAction(mQuestionEvent);
		
		mLoginText.setText(getString(R.string.add_question));	
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.btn_login:
			//未登入
			if(mLoginStatus == 0){
				Intent crm;
				if(Utility.getAPPLayoutData().app_sign_interface.equals("1")){
					crm = new Intent(mContext, IndexActivity.class);
				}else{
					crm = new Intent(mContext, ModeLoginActivity.class);
				}
				crm.setAction("com.bellero.lcrm.backafterlogin");
				((Activity)mContext).startActivityForResult(crm, 1001);
				((Activity)mContext).overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
			}else{
				//已登入
				mShowHandler.sendEmptyMessage(0);
			}
			break;
		case R.id.goods_layout:
			// Passes on the keys this screen holds. cps_id and sg_id may already have been
			// replaced by values from the last fetched row.
			Intent mIntent1 = new Intent(mContext, BranchGoodsInfoActivity.class);
			mIntent1.putExtra("aid",Utility.getAID());
			mIntent1.putExtra("moid",moid);
		    mIntent1.putExtra("apid",apid);
			mIntent1.putExtra("cid", cid);
			mIntent1.putExtra("cps_id", cps_id);
			mIntent1.putExtra("sg_id", sg_id);
			startActivity(mIntent1);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
	/**
	 * Every message, whatever its what, builds and shows the add-question dialog. It inflates into
	 * a new RelativeLayout each time, so the input starts empty and the send listener holds this
	 * dialog's own views.
	 */
	Handler mShowHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			RelativeLayout rl = new RelativeLayout(BranchMyQuestionActivity.this);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_add_question_dialog, rl, true);
			final EditText question = (EditText)rl.findViewById(R.id.question_input);
			final CheckBox check = (CheckBox)rl.findViewById(R.id.check_is_hide);
			final ImageView close = (ImageView)rl.findViewById(R.id.close);
			final Button send = (Button)rl.findViewById(R.id.btn_send_question);
			mQuestionDialog.setContentView(rl, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			mQuestionDialog.show();
			
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mQuestionDialog.dismiss();
				}
			});
			send.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With empty input a hint toast appears and nothing is sent. The checkbox sets
					// the hide flag to "1" when checked and "0" otherwise. The dialog stays open
					// until the AddQuestion reply is parsed, and the progress dialog can be
					// cancelled.
					if(question.getText().length() > 0){
						payDialog = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.shop2_loading), true, true);
						String content = question.getText().toString();
						AddQuestionEvent add;
						if(check.isChecked()){
							add = new AddQuestionEvent(BranchMyQuestionActivity.this, aid, cid, cps_id, Utility.getWMID(), sg_id, content, "1", fb_id);
						}else{
							add = new AddQuestionEvent(BranchMyQuestionActivity.this, aid, cid, cps_id, Utility.getWMID(), sg_id, content, "0", fb_id);
						}
						add.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(add);
					}else{
						Toast.makeText(BranchMyQuestionActivity.this, getResources().getString(R.string.add_question_title), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};
	
	/**
	 * Receives replies for both list and add events and tells them apart with getClassName(msg).
	 * Any what other than SUCCESS goes to default and is ignored.
	 */
	EventHandler mHttpHandler = new EventHandler(){
		@Override
		public void dispatchMessage(android.os.Message msg) 
		{
			// Runs before the event check, so the progress dialog closes on failed replies too.
			if(payDialog.isShowing()){
				payDialog.dismiss();
			}
			
			if(getClassName(msg).equals(BranchGetMyQuestionEvent.class.getName())){
				switch(msg.what)
				{
				case ConnectionEvent.SUCCESS://如果http連線有回應或internet有打開則會到這裡
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = null;
					try {
						builder = factory.newDocumentBuilder();
						// The reply body in msg.obj is turned into UTF-8 bytes for the DOM parser.
						// A parse error is printed and leaves mContents and the list as they were.
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();  

						NodeList childList = rootElement.getElementsByTagName("list");
						// The first page replaces the old rows. After a post, for example,
						// start_count is "0", so earlier rows are cleared before the new reply's
						// rows are added.
						if(start_count.equals("0") && !mContents.isEmpty()){
							mContents.clear();
						}
						if(childList.getLength() > 0){
							// onRefreshComplete runs only when the reply holds at least one list
							// element.
							mQuestionList.onRefreshComplete();
							for(int i = 0; i < childList.getLength(); i++){
								Element mChild =(Element)childList.item(i);
								BranchQuestionObject data = new BranchQuestionObject();
								data.setQuestionData(mChild.getChildNodes());
								mContents.add(data);
								// Each row overwrites these values, so after the loop they hold
								// the last row's sg_id and cps_id for the next request.
								sg_id = data.sg_id;
								cps_id = data.cps_id;
							}
							mQuestionList.setRefreshable(false);
							int mStart_count = Integer.valueOf(start_count);
							mQuestionAdapter.notifyDataSetChanged();
							mQuestionList.setVisibility(View.VISIBLE);
						}else{
							// For an empty reply, the text of the first error element goes into
							// mErrMsg and mMessage shows a fixed no-questions string. On the first
							// page the list is also hidden.
							NodeList errorList = rootElement.getElementsByTagName("error");
							if(errorList.item(0) != null){
								Element mErrorEle = (Element)errorList.item(0);
								mErrMsg = mErrorEle.getFirstChild().getNodeValue();
								mMessage.setText(R.string.shop2_moreno_qa);
							}
							if(start_count.equals("0")){
								mQuestionList.setVisibility(View.GONE);
							}
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					
					break;
				default:
					
					break;
				}
			}else if(getClassName(msg).equals(AddQuestionEvent.class.getName())){
				switch(msg.what)
				{
				case ConnectionEvent.SUCCESS://如果http連線有回應或internet有打開則會到這裡
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					DocumentBuilder builder = null;
					try {
						builder = factory.newDocumentBuilder();
						Document doc = builder.parse(new InputSource(new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
						Element rootElement = doc.getDocumentElement();  
						
						// The dialog closes only once the reply has parsed. After a parse error it
						// stays open, showing what the user typed.
						if(mQuestionDialog.isShowing()){
							mQuestionDialog.dismiss();
						}
						
						NodeList messageList = rootElement.getElementsByTagName("message");
						// The server's first message element, if any, is shown as a toast.
						if(messageList.item(0) != null){
							Element mMessageEle = (Element)messageList.item(0);
							String message = mMessageEle.getFirstChild().getNodeValue();
							Toast.makeText(BranchMyQuestionActivity.this, message, Toast.LENGTH_SHORT).show();
						}
						// Going back to the first page makes the follow-up fetch clear mContents,
						// so the new question shows up in a rebuilt list.
						start_count = "0";
						BranchGetMyQuestionEvent mQuestionEvent = new BranchGetMyQuestionEvent(BranchMyQuestionActivity.this, cid, Utility.getWMID(), fb_id, start_count, sg_id, cps_id, cpq_id);
						mQuestionEvent.setHandler(mHttpHandler);
						ConnectionService.getInstance().addAction(mQuestionEvent);
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					
					break;
				default:
					
					break;
				}
			}
		}
	};
	
	/**
	 * Draws each row straight from mContents by position. getItem and getItemId return fixed
	 * values, so the adapter uses nothing else to identify rows.
	 */
	class QuestionAdapter extends BaseAdapter{
		
		Context mContext;
		LayoutInflater mInflater;
		int showType = 0;
		public QuestionAdapter(Context context){
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return mContents.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Utility.isTaiwan picks one of two row layouts. Both branches look up the same view
			// ids and fill them the same way.
			if(Utility.isTaiwan()){
				ViewHolder viewHolder = null;
			      // A recycled view is reused only if it is not a plain TextView. Otherwise a new
			      // row is inflated and its child views are cached in the tag.
			      if ((convertView == null)||(convertView instanceof TextView)) {
			        convertView = mInflater.inflate(R.layout.view_question_list_item, null);
			        viewHolder = new ViewHolder();
			        
			        viewHolder.mAnswerLayout = (LinearLayout)convertView.findViewById(R.id.answer_layout);
			        viewHolder.img1 = (PicImageView)convertView.findViewById(R.id.user_icon);
			        viewHolder.userName = (TextView)convertView.findViewById(R.id.user_name);
			        viewHolder.userQuestion = (TextView)convertView.findViewById(R.id.user_question);
			        viewHolder.questionTime = (TextView)convertView.findViewById(R.id.user_time);
			        viewHolder.problemPrivacy = (ImageView)convertView.findViewById(R.id.problem_privacy);
			        viewHolder.answer = (TextView)convertView.findViewById(R.id.answer_content);
			        viewHolder.answerTime = (TextView)convertView.findViewById(R.id.answer_time);
			        viewHolder.dashLayout = (LinearLayout)convertView.findViewById(R.id.dash);
			        
			        convertView.setTag(viewHolder);
			      } 
			      else {
			        viewHolder = (ViewHolder)convertView.getTag();
			      }
			      
			      // An empty answer string hides the answer block and the dashed divider. Answer
			      // must not be null, because equals is called on it.
			      if(!mContents.get(position).answer.equals("")){
			          viewHolder.mAnswerLayout.setVisibility(View.VISIBLE);
			          viewHolder.dashLayout.setVisibility(View.VISIBLE);
			      }else{
			    	  viewHolder.mAnswerLayout.setVisibility(View.GONE);
			          viewHolder.dashLayout.setVisibility(View.GONE);
			      }
			      
			      //自己變隱私提問
			      if(mContents.get(position).is_secret.equals("1")){
			    	  // An is_secret of "1" shows the private icon, and any other value shows the
			    	  // public one.
			    	  viewHolder.problemPrivacy.setImageResource(R.drawable.qa_private);
			      }else{
			    	  viewHolder.problemPrivacy.setImageResource(R.drawable.qa_public);
			      }
			      
			      // Name, question and answer are stored URL-encoded and are decoded as UTF-8,
			      // with '+' read as a space. For example, "a+b%20c" is shown as "a b c".
			      try {
			    	  	//品牌回答
			    	    viewHolder.userName.setText(URLDecoder.decode(mContents.get(position).wm_name, "UTF-8"));
			    	    String afterDecode = URLDecoder.decode(mContents.get(position).problem, "UTF-8");
			    	    viewHolder.userQuestion.setText(afterDecode);
						viewHolder.answer.setText(URLDecoder.decode(mContents.get(position).answer, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// pdt and adt are the question and answer times, both formatted by
					// Utility.getTimeFormat.
					viewHolder.questionTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).pdt));
					viewHolder.answerTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).adt));

					// setPic is skipped when wm_pic is null.
					if(mContents.get(position).wm_pic != null){
						viewHolder.img1.setPic(mContents.get(position).wm_pic);
					}
			}
			//大陸
			else{
				// This branch uses the sina row layout, with ViewHolderSina as its tag type.
				ViewHolderSina viewHolder = null;
				if ((convertView == null)||(convertView instanceof TextView)) {
					convertView = mInflater.inflate(R.layout.view_question_sina_list_item, null);
					viewHolder = new ViewHolderSina();
					
					viewHolder.mAnswerLayout = (LinearLayout)convertView.findViewById(R.id.answer_layout);
					viewHolder.img1 = (PicImageView)convertView.findViewById(R.id.user_icon);
					viewHolder.userName = (TextView)convertView.findViewById(R.id.user_name);
					viewHolder.userQuestion = (TextView)convertView.findViewById(R.id.user_question);
					viewHolder.problemPrivacy = (ImageView)convertView.findViewById(R.id.problem_privacy);
					viewHolder.questionTime = (TextView)convertView.findViewById(R.id.user_time);
					viewHolder.answer = (TextView)convertView.findViewById(R.id.answer_content);
					viewHolder.answerTime = (TextView)convertView.findViewById(R.id.answer_time);
					viewHolder.dashLayout = (LinearLayout)convertView.findViewById(R.id.dash);
					
					convertView.setTag(viewHolder);
				} 
				else {
					viewHolder = (ViewHolderSina)convertView.getTag();
				}
				
				if(!mContents.get(position).answer.equals("")){
					viewHolder.mAnswerLayout.setVisibility(View.VISIBLE);
					viewHolder.dashLayout.setVisibility(View.VISIBLE);
				}else{
					viewHolder.mAnswerLayout.setVisibility(View.GONE);
					viewHolder.dashLayout.setVisibility(View.GONE);
				}
				
				//自己變隱私提問
				if(mContents.get(position).is_secret.equals("1")){
					viewHolder.problemPrivacy.setImageResource(R.drawable.qa_private);
				}else{
					viewHolder.problemPrivacy.setImageResource(R.drawable.qa_public);
				}
				
				try {
					//品牌回答
					viewHolder.userName.setText(URLDecoder.decode(mContents.get(position).wm_name, "UTF-8"));
					String afterDecode = URLDecoder.decode(mContents.get(position).problem, "UTF-8");
					viewHolder.userQuestion.setText(afterDecode);
					viewHolder.answer.setText(URLDecoder.decode(mContents.get(position).answer, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				viewHolder.questionTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).pdt));
				viewHolder.answerTime.setText(Utility.getTimeFormat(mContext, mContents.get(position).adt));
				
				if(mContents.get(position).wm_pic != null){
					viewHolder.img1.setPic(mContents.get(position).wm_pic);
				}
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Caches a row's child views so that getView can skip findViewById calls on recycled rows.
	 */
	class ViewHolder {
		LinearLayout mAnswerLayout;
		PicImageView img1;
		TextView userName;
		TextView userQuestion;
		TextView questionTime;
		ImageView problemPrivacy;
		TextView answer;
		TextView answerTime;
		LinearLayout dashLayout;
	}
	/**
	 * Has the same fields as ViewHolder but is a separate type, matched by the cast in the
	 * non-Taiwan branch of getView.
	 */
	class ViewHolderSina{
		LinearLayout mAnswerLayout;
		PicImageView img1;
		TextView userName;
		TextView userQuestion;
		TextView questionTime;
		ImageView problemPrivacy;
		TextView answer;
		TextView answerTime;
		LinearLayout dashLayout;
	}
}

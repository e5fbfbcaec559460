/*
 * Shows a signed-in member's profile card and switches among three panels: a grid of member
 * modules, a list of exchange items filtered by type, and reward events split into all and hot
 * lists. onCreate binds the views, fills the header from the AccountObject passed as the "account"
 * extra, and queues three requests on ConnectionService, each reporting back to the shared
 * EventHandler mHandler. mHandler tells the responses apart by event class name. It parses XML for
 * the module and notification lists and JSON for the reward and exchange lists, refills the list
 * fields the adapters already hold, and asks the adapters to redraw. Tab taps go through onClick
 * and changeBtn, while module taps go through ItemClickListener, which opens a screen chosen by
 * the module's moid.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.Session;
import com.squareup.picasso.Picasso;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetExchangeItemListEvent;
import com.bellero.lcrm.connection.event.GetMemberModuleEvent;
import com.bellero.lcrm.connection.event.GetMessageNotifyListEvent;
import com.bellero.lcrm.connection.event.GetRewardItemsEvent;
import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrm.object.EventObject;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrm.object.MemberNotifyInfoObject;
import com.bellero.lcrm.object.RewardObject;
import com.bellero.lcrmlibrary.adapter.EventAdapter;
import com.bellero.lcrmlibrary.adapter.ExchangeAdapter;
import com.bellero.lcrmlibrary.pic.PicImageView;
import com.bellero.lcrmlibrary.tool.LCRMUtility;
import com.bellero.lcrmlibrary.view.MyListView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

/**
 * The activity is the single click listener for the header buttons, the tabs and the type
 * selector, and onClick routes each tap by view id.
 */
public class MemberActivity extends Activity implements OnClickListener {
	/**
	 * Kept so that mTypeHandler and its anonymous listener can inflate views and build adapters
	 * against this activity.
	 */
	private Context mContext;
	
	private RelativeLayout mBtnLogout, mBtnBack;
	private RelativeLayout mBtnMember, mBtnExchange, mBtnReward;
	private RelativeLayout mBtnAll, mBtnHot, mBtnSelectType;
	private TextView mMemberName, mMenmerNumber, mMenmerPoint,
	mTitle;
	private TextView mSelectType;
	private ImageView mUserImage, mUserQrcode, mBadge, mBtnClose;
	private MyListView mAllModuleList;
	private ListView mEventHot, mEventAll; 
	private ListView mExchange;
	
	private RelativeLayout mDataLayout, mExchangeLayout, mRewardLayout;
	private ScrollView mMemberLayout;
	
	private ModuleAdapter mAdapter;
	private EventAdapter mEventHotAdapter, mEventAdapter;
	private ExchangeAdapter mExchangeAdapter;
	
	private Dialog typeDialog;
	
	private AccountObject mAccount;
	/**
	 * Each array holds the view ids of one tab group: three main tabs and two event tabs.
	 * changeBtn walks a group to mark one tab selected and the rest unselected, and onCreate fills
	 * these ids before its first changeBtn call.
	 */
	private int[] mBtnArray = new int[3], mExchangeBtnArray = new int[2];
	/**
	 * Cleared and rebuilt on every module response, then handed to ModuleAdapter by reference.
	 */
	private List<MemberModuleObject> mModule = new ArrayList<MemberModuleObject>();
	/**
	 * Replaced on every notification response; ModuleAdapter reads it while drawing to decide
	 * whether each module shows a count badge.
	 */
	private List<MemberNotifyInfoObject> mNotifyList = new ArrayList<MemberNotifyInfoObject>();
	/**
	 * The hot and all event lists are the same objects given to the two EventAdapters, so items
	 * added in mHandler appear after notifyDataSetChanged.
	 */
	private List<EventObject> mEventHotList = new ArrayList<EventObject>();
	private List<EventObject> mEventList = new ArrayList<EventObject>();
	/**
	 * Sent with the reward request and passed as the "cid" extra when an event opens its detail
	 * screen.
	 */
	private String mCid = "1234567";
	/**
	 * Shared with whichever ExchangeAdapter is current; each exchange response clears it and
	 * refills it.
	 */
	private List<RewardObject> mExchangeItemList = new ArrayList<RewardObject>();
	/**
	 * Type code kept as a string starting at "2". Its label in exchange_types sits at value minus
	 * 2, so "2" reads entry 0 and "4" reads entry 2.
	 */
	private String mExchangeSelectType = "2";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member);
		mContext = this;
		
		mBtnLogout = (RelativeLayout) findViewById(R.id.btn_logout);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mBtnMember = (RelativeLayout) findViewById(R.id.btn_member_center); 
		mBtnExchange = (RelativeLayout) findViewById(R.id.btn_member_exchange); 
		mBtnReward = (RelativeLayout) findViewById(R.id.btn_member_award);
		
		mBtnAll =  (RelativeLayout) findViewById(R.id.btn_all);
		mBtnHot =  (RelativeLayout) findViewById(R.id.btn_hot);
		
		mBtnClose = (ImageView) findViewById(R.id.btn_close);
		
		mMemberName = (TextView) findViewById(R.id.member_name);
		mMenmerNumber = (TextView) findViewById(R.id.member_card_number);
		mMenmerPoint = (TextView) findViewById(R.id.member_point);
		
		mUserImage = (ImageView) findViewById(R.id.member_pic);
		mUserQrcode = (ImageView) findViewById(R.id.member_qrcode);
		mBadge = (ImageView) findViewById(R.id.member_badge); 
		mTitle = (TextView) findViewById(R.id.member_badge_title); 
		
		mAllModuleList = (MyListView) findViewById(R.id.module_list);
		
		mDataLayout = (RelativeLayout) findViewById(R.id.data_layout);
		mExchangeLayout = (RelativeLayout) findViewById(R.id.user_exchange_layout);
		mRewardLayout = (RelativeLayout) findViewById(R.id.user_reward_layout);
		mMemberLayout = (ScrollView) findViewById(R.id.user_info_layout);
		
		mEventHot = (ListView) findViewById(R.id.hot_list);
		mEventAll = (ListView) findViewById(R.id.all_list);
		
		mExchange = (ListView) findViewById(R.id.exchange_list);
		
		mBtnSelectType = (RelativeLayout) findViewById(R.id.btn_type);
		mSelectType = (TextView) findViewById(R.id.select_type);
		
		// Created once and reused; mTypeHandler replaces its content view each time the type
		// picker opens.
		typeDialog = new Dialog(this, R.style.CustomDialogTheme);
		
		// With the initial "2" this reads entry 0. A code below 2, or one past the end of the
		// array, would throw ArrayIndexOutOfBoundsException.
		mSelectType.setText(this.getResources().getStringArray(R.array.exchange_types)[Integer.parseInt(mExchangeSelectType)-2]);
		
		mBtnLogout.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnMember.setOnClickListener(this);
		mBtnExchange.setOnClickListener(this);
		mBtnReward.setOnClickListener(this);
		
		
		mBtnAll.setOnClickListener(this);
		mBtnHot.setOnClickListener(this);
		
		mBtnSelectType.setOnClickListener(this);
		
		// The adapters keep the list fields themselves, so later additions in mHandler need only
		// notifyDataSetChanged, not a new setDatas call.
		mEventAdapter = new EventAdapter(this);
		mEventHotAdapter = new EventAdapter(this);
		
		mEventAdapter.setDatas(mEventList);
		mEventHotAdapter.setDatas(mEventHotList);
		
		mEventHot.setAdapter(mEventHotAdapter);
		mEventAll.setAdapter(mEventAdapter);
		
		// The adapter takes the type only at construction, which is why a new one is built
		// whenever the type changes.
		mExchangeAdapter = new ExchangeAdapter(this, mExchangeSelectType);
		mExchangeAdapter.setDatas(mExchangeItemList);
		mExchange.setAdapter(mExchangeAdapter);
		
		mBtnArray[0] = R.id.btn_member_center;
		mBtnArray[1] = R.id.btn_member_exchange;
		mBtnArray[2] = R.id.btn_member_award;
		
		mExchangeBtnArray[0] = R.id.btn_all;
		mExchangeBtnArray[1] = R.id.btn_hot;
		
		// Starting state: the member center tab is selected with its panel showing, and the hot
		// event tab is marked selected.
		changeBtn(mBtnArray, mBtnMember);
		changeBtn(mExchangeBtnArray, mBtnHot);
		
		mMemberLayout.setVisibility(View.VISIBLE);
		mExchangeLayout.setVisibility(View.GONE);
		mRewardLayout.setVisibility(View.GONE);
		
		// Without an "account" extra the header keeps its layout defaults; the module and event
		// requests below are sent either way.
		mAccount = (AccountObject) this.getIntent().getSerializableExtra("account");
		if(mAccount != null) {
			mMemberName.setText(mAccount.name);
			mMenmerNumber.setText(mAccount.card_num);
			mMenmerPoint.setText(mAccount.points);
			mTitle.setText(mAccount.level);
			// Each image URL is loaded only when non-empty. These fields must be non-null, because
			// equals is called on them directly.
			if(!mAccount.level_icon.equals("")) {
				Picasso.with(this).load(mAccount.level_icon).into(mBadge);
			} 
			
			if(!mAccount.qrcode.equals(""))
				Picasso.with(this).load(mAccount.qrcode).into(mUserQrcode);
			
			if(!mAccount.photo.equals("")) 
				Picasso.with(this).load(mAccount.photo).into(mUserImage); 
			
			// A level_enable_status of "1" shows the data layout; any other value hides it.
			if(mAccount.level_enable_status.equals("1"))
				mDataLayout.setVisibility(View.VISIBLE);
			else
				mDataLayout.setVisibility(View.GONE);
		}
		mAdapter = new ModuleAdapter(this); 
		mAllModuleList.setAdapter(mAdapter);
		
		// The module request goes through addAction, and the reward and exchange requests go
		// through addExchangeAction. All three report to mHandler, which handles each by event
		// class name, whatever order they arrive in.
		GetMemberModuleEvent login = new GetMemberModuleEvent(this);
		login.setHandler(mHandler);
		ConnectionService.getInstance().addAction(login);
		
		GetRewardItemsEvent reward = new GetRewardItemsEvent(this, mCid);
		reward.setHandler(mHandler);
		ConnectionService.getInstance().addExchangeAction(reward);
		
		GetExchangeItemListEvent exchange = new GetExchangeItemListEvent(this, mExchangeSelectType);
		exchange.setHandler(mHandler);
		ConnectionService.getInstance().addExchangeAction(exchange);
		
		mEventHot.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes mEventHotList directly, which matches because that same
				// list backs mEventHotAdapter.
				Intent notify = new Intent(MemberActivity.this, MemberRewardDetailActivity.class);
				notify.putExtra("mid", mEventHotList.get(position).eventNum);
				notify.putExtra("cid", mCid);
				MemberActivity.this.startActivity(notify);
				MemberActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
			}
			
		});
		
		mEventAll.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent notify = new Intent(MemberActivity.this, MemberRewardDetailActivity.class);
				// The position indexes mEventList, the list backing mEventAdapter.
				notify.putExtra("mid", mEventList.get(position).eventNum);
				notify.putExtra("cid", mCid);
				MemberActivity.this.startActivity(notify);
				MemberActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
			}
			
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back returns RESULT_OK with no data and uses the slide-up animation, unlike the header
		// buttons, which slide to the bottom.
		setResult(Activity.RESULT_OK, null);
		finish();
		this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);	
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		
		// Logout stores a null account, closes and clears any active Facebook session, and
		// finishes without setting a result.
		if(v.getId() == R.id.btn_logout) {
			LCRMUtility.setUserAccount(this, null);
			if (Session.getActiveSession() != null) {
				Session.getActiveSession().closeAndClearTokenInformation();
			}
			
	        // Clears the active session even when none was active.
	        Session.setActiveSession(null);
	        this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);	
			this.finish();
		}  else if(v.getId() == R.id.btn_back || v.getId() == R.id.btn_close){
			// Back and close behave the same: RESULT_OK with no data and the bottom slide
			// animation.
			setResult(Activity.RESULT_OK, null);
			finish();
			this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);	
		} else if(v.getId() == R.id.btn_member_center) {
			// Each main tab leaves exactly one of the three panels visible and marks only its own
			// button selected.
			changeBtn(mBtnArray, mBtnMember);
			mMemberLayout.setVisibility(View.VISIBLE);
			mExchangeLayout.setVisibility(View.GONE);
			mRewardLayout.setVisibility(View.GONE);
		} else if(v.getId() == R.id.btn_member_award) {
			changeBtn(mBtnArray, mBtnReward);
			mMemberLayout.setVisibility(View.GONE);
			mExchangeLayout.setVisibility(View.GONE);
			mRewardLayout.setVisibility(View.VISIBLE);
		} else if(v.getId() == R.id.btn_member_exchange) {
			changeBtn(mBtnArray, mBtnExchange);
			mMemberLayout.setVisibility(View.GONE);
			mExchangeLayout.setVisibility(View.VISIBLE);
			mRewardLayout.setVisibility(View.GONE);
		} else if(v.getId() == R.id.btn_all) {
			// The all and hot tabs show one event list and hide the other; the data in both lists
			// is loaded regardless.
			changeBtn(mExchangeBtnArray, mBtnAll);
			mEventAll.setVisibility(View.VISIBLE);
			mEventHot.setVisibility(View.GONE);
		} else if(v.getId() == R.id.btn_hot) {
			changeBtn(mExchangeBtnArray, mBtnHot);
			mEventAll.setVisibility(View.GONE);
			mEventHot.setVisibility(View.VISIBLE);
		} else if(v.getId() == R.id.btn_type) {
			// The picker is built in mTypeHandler, which runs on a later pass of the message loop
			// of the thread that created this activity.
			mTypeHandler.sendEmptyMessage(0);
		} 
	}
	
	/**
	 * Each message inflates fresh picker content into a new RelativeLayout and sets it on the
	 * reused typeDialog, so no list views carry over between openings.
	 */
	Handler mTypeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			RelativeLayout rl = new RelativeLayout(mContext);
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_exchange_type_dialog,
					rl, true);
			
			ListView list = (ListView) rl.findViewById(R.id.dialog_type_list);
			
			ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(mContext,
					R.layout.view_exchange_type_item, R.id.type_name, 
					getResources().getStringArray(R.array.exchange_types));
			
			list.setAdapter(mArrayAdapter);
			// A ColorDrawable with color 0 is fully transparent, so tapped rows show no selector
			// highlight.
			list.setSelector(new ColorDrawable(0));
			
			typeDialog.setContentView(rl, 
					new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, 
							RelativeLayout.LayoutParams.MATCH_PARENT));
			
			// The guard keeps a second tap from calling show on a dialog that is already open.
			if (!typeDialog.isShowing())
				typeDialog.show();
			
			// Attached after show, which still works because a row can only be tapped once the
			// dialog is on screen.
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					if (typeDialog.isShowing())
						typeDialog.dismiss();
					// exchange type values start at 2
					if(!mExchangeSelectType.equals(Integer.toString(position+2))) {
						// Runs only when the chosen code differs from the current one. For
						// example, with the type at "2", tapping position 1 gives "3", sets the
						// label to entry 1, swaps in a new adapter and queues a new exchange
						// request. Choosing the current type only closes the dialog.
						mExchangeSelectType = Integer.toString(position+2);
						// The new adapter shares mExchangeItemList, so the old type's items stay
						// visible until the exchange response clears the list.
						mExchangeAdapter = new ExchangeAdapter(MemberActivity.this, mExchangeSelectType);
						mExchangeAdapter.setDatas(mExchangeItemList);
						mExchange.setAdapter(mExchangeAdapter);
						mSelectType.setText(getResources().getStringArray(R.array.exchange_types)[Integer.parseInt(mExchangeSelectType)-2]);
						GetExchangeItemListEvent exchange = new GetExchangeItemListEvent(MemberActivity.this, mExchangeSelectType);
						exchange.setHandler(mHandler);
						ConnectionService.getInstance().addExchangeAction(exchange);
					}
				}
			});
		};
	};
	
	/**
	 * Looks up each id in barray. The one equal to btn's id gets its first child (if an ImageView)
	 * and its second child (if a TextView) marked selected, and the others are unselected. Every
	 * id must belong to a RelativeLayout, because of the cast.
	 */
	void changeBtn(int[] barray, RelativeLayout btn) {
		RelativeLayout rv;
		for(int i = 0; i < barray.length; i++) {
			if(barray[i] == btn.getId()) {
				rv = (RelativeLayout) findViewById(barray[i]);
				if(rv.getChildAt(0) instanceof ImageView) 
					((ImageView)rv.getChildAt(0)).setSelected(true);
				if(rv.getChildAt(1) instanceof TextView) 
					((TextView)rv.getChildAt(1)).setSelected(true);
			} else { 
				rv = (RelativeLayout) findViewById(barray[i]);
				
				if(rv.getChildAt(0) instanceof ImageView) 
					((ImageView)rv.getChildAt(0)).setSelected(false);
				if(rv.getChildAt(1) instanceof TextView) 
					((TextView)rv.getChildAt(1)).setSelected(false);
			}
		}
	}
	
	/**
	 * Lays the modules out in rows, with up to three module cells per row view.
	 */
	class ModuleAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater mInflater;
		List<MemberModuleObject> mModuleList = new ArrayList<MemberModuleObject>();
		public ModuleAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Keeps the given list itself rather than a copy; callers must call notifyDataSetChanged
		 * afterwards.
		 */
		public void setModules(List<MemberModuleObject> list) {
			mModuleList = list;
		}

		/**
		 * Rounds up the row count: 7 modules give (7+2)/3 = 3 rows, 6 give 2, and an empty list
		 * gives 0.
		 */
		@Override
		public int getCount() {
			// each row shows up to three modules
			return (mModuleList.size() + 2) / 3;
		}

		/**
		 * Rows are not treated as selectable items; each module cell gets its own click listener
		 * in getView instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int index, View v, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view is reused unless it is null or a TextView. Otherwise its tag must be
			// the ViewHolder set here.
			if(v == null || v instanceof TextView) {
				v = mInflater.inflate(R.layout.view_module_item, null);
				holder = new ViewHolder();
				holder.module_1 = (RelativeLayout) v.findViewById(R.id.module_1);
				holder.msgItem_1 = (RelativeLayout) v.findViewById(R.id.msg_count_item_1);
				holder.msg_count_1 = (TextView) v.findViewById(R.id.msg_count_1);
				holder.name_1 = (TextView) v.findViewById(R.id.name_1);
				holder.icon_1 = (PicImageView) v.findViewById(R.id.icon_1);
				
				holder.module_2 = (RelativeLayout) v.findViewById(R.id.module_2);
				holder.msgItem_2 = (RelativeLayout) v.findViewById(R.id.msg_count_item_2);
				holder.msg_count_2 = (TextView) v.findViewById(R.id.msg_count_2);
				holder.name_2 = (TextView) v.findViewById(R.id.name_2);
				holder.icon_2 = (PicImageView) v.findViewById(R.id.icon_2);
				
				holder.module_3 = (RelativeLayout) v.findViewById(R.id.module_3);
				holder.msgItem_3 = (RelativeLayout) v.findViewById(R.id.msg_count_item_3);
				holder.msg_count_3 = (TextView) v.findViewById(R.id.msg_count_3);
				holder.name_3 = (TextView) v.findViewById(R.id.name_3);
				holder.icon_3 = (PicImageView) v.findViewById(R.id.icon_3);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			// Row i covers modules 3i, 3i+1 and 3i+2. With 7 modules, row 2 fills only slot 1 with
			// module 6, and the other two slots are hidden.
			int index_1 = index*3;
			
			if(index_1 < mModuleList.size()) {
				holder.name_1.setText(mModuleList.get(index_1).title);

				holder.icon_1.setPic(mModuleList.get(index_1).icon);
				holder.module_1.setVisibility(View.VISIBLE);
				// A new listener is attached on every bind, so a recycled cell opens the module it
				// now shows rather than an earlier one.
				holder.module_1.setOnClickListener(new ItemClickListener(mModuleList.get(index_1)));
				
				// The badge appears when the notification list is non-empty and its entry at the
				// module's index is non-null. The number shown is the size of the whole
				// notification list, not a count for this module.
				if(mNotifyList.size() > 0 && mNotifyList.get(index_1) != null)  {
					holder.msgItem_1.setVisibility(View.VISIBLE);
					holder.msg_count_1.setText("" + mNotifyList.size());
				} else {
					holder.msgItem_1.setVisibility(View.GONE);
				}
			} else {
				// Slots past the end of the module list are hidden so a recycled row shows no
				// stale module.
				holder.module_1.setVisibility(View.GONE);
			}
			
			int index_2 = index*3+1;
			
			if(index_2 < mModuleList.size()) {
				holder.name_2.setText(mModuleList.get(index_2).title);

				holder.icon_2.setPic(mModuleList.get(index_2).icon);
				holder.module_2.setVisibility(View.VISIBLE);
				holder.module_2.setOnClickListener(new ItemClickListener(mModuleList.get(index_2)));
				
				if(mNotifyList.size() > 0 && mNotifyList.get(index_2) != null)  {
					holder.msgItem_2.setVisibility(View.VISIBLE);
					holder.msg_count_2.setText("" + mNotifyList.size());
				} else {
					holder.msgItem_2.setVisibility(View.GONE);
				}
			} else {
				holder.module_2.setVisibility(View.GONE);
			}
			
			int index_3 = index*3+2;
			
			if(index_3 < mModuleList.size()) {
				holder.name_3.setText(mModuleList.get(index_3).title);
	
				holder.icon_3.setPic(mModuleList.get(index_3).icon);
				holder.module_3.setVisibility(View.VISIBLE);
				holder.module_3.setOnClickListener(new ItemClickListener(mModuleList.get(index_3)));
				
				if(mNotifyList.size() > 0 && mNotifyList.get(index_3) != null)  {
					holder.msgItem_3.setVisibility(View.VISIBLE);
					holder.msg_count_3.setText("" + mNotifyList.size());
				} else {
					holder.msgItem_3.setVisibility(View.GONE);
				}
			} else {
				holder.module_3.setVisibility(View.GONE);
			}
			
			return v;
		}	
	}

	/**
	 * Caches the views of the three cells of one row so getView skips repeated findViewById calls.
	 */
	class ViewHolder {
		RelativeLayout module_1, module_2, module_3;
		RelativeLayout msgItem_1, msgItem_2, msgItem_3;
		TextView name_1, name_2, name_3;
		TextView msg_count_1, msg_count_2, msg_count_3;
		PicImageView icon_1, icon_2, icon_3;
	}
	
	/**
	 * Compares getClassName(msg) against each event class to choose a parser. Only a what of
	 * ConnectionEvent.SUCCESS is processed, and any other result is ignored.
	 */
	EventHandler mHandler = new EventHandler() {

		@Override
		public void dispatchMessage(Message msg) {
			
			if (getClassName(msg).equals(GetMemberModuleEvent.class.getName())) {
				if(msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory;
			        DocumentBuilder builder;
					try {
						factory = DocumentBuilderFactory.newInstance();
						builder = factory.newDocumentBuilder();
				        // The response string in msg.obj is encoded as UTF-8 bytes and parsed into
				        // a DOM document.
				        Document document = builder.parse(new InputSource(
				        		new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
				        Element rootElement = document.getDocumentElement();

				        // Every "list" element under the root becomes one module, built from that
				        // element's child nodes.
				        NodeList modules = rootElement.getElementsByTagName("list");
						
				        // Cleared first, so a repeated response replaces the modules instead of
				        // adding to them.
				        if(!mModule.isEmpty())
							mModule.clear();
				        
				        if(modules.getLength() > 0) {
				        	for(int i = 0; i < modules.getLength(); i++) {
				        		MemberModuleObject obj = new MemberModuleObject();
				        		obj.setDatas(modules.item(i).getChildNodes());
				        		
				        		mModule.add(obj);
				        	}
				        	
				        	mAdapter.setModules(mModule);
				        	mAdapter.notifyDataSetChanged();
				        }
				        
					} catch (ParserConfigurationException e) {
						// On a parse failure the stack trace is printed, and the list keeps
						// whatever had been added before the error.
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
				
			} else if (getClassName(msg).equals(GetMessageNotifyListEvent.class.getName())) {
				if(msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory;
			        DocumentBuilder builder;
					try {
						factory = DocumentBuilderFactory.newInstance();
						builder = factory.newDocumentBuilder();
				        Document document = builder.parse(new InputSource(
				        		new ByteArrayInputStream(((String)msg.obj).getBytes("utf-8"))));
				        Element rootElement = document.getDocumentElement();

				        NodeList modules = rootElement.getElementsByTagName("list");
				        
				        Element newsElement;
						
				        // Replaced in full on each response; ModuleAdapter picks up the new
				        // entries the next time it draws rows.
				        if(!mNotifyList.isEmpty())
				        	mNotifyList.clear();
				        
				        if(modules.getLength() > 0) {
				        	for(int i = 0; i < modules.getLength(); i++) {
				        		newsElement = (Element) modules.item(i);
	
				        		MemberNotifyInfoObject obj = new MemberNotifyInfoObject();
				        		obj.setDatas(newsElement.getChildNodes());
				        		
				        		mNotifyList.add(obj);
				        	}
				        }
				        
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (getClassName(msg).equals(GetRewardItemsEvent.class.getName())) {
				if(msg.what == ConnectionEvent.SUCCESS) {
					try {
						JSONObject json = new JSONObject((String)msg.obj);
						// Events are read only when status equals the string "0000" and a data
						// array is present; any other response leaves both lists untouched.
						if(json.has("status") && json.get("status").equals("0000")) {
							if(json.has("data")) {
								JSONArray array = json.getJSONArray("data");
								for(int i = 0 ; i < array.length(); i++) {
									EventObject event = new EventObject();
									event.setDatas(array.getJSONObject(i));
									// Every event joins the all list. Those whose eventsType
									// matches the fixed label are also added to the hot list, so
									// one object can appear in both.
									mEventList.add(event); 
									
									if(event.eventsType.equals("熱門"))
										mEventHotList.add(event);
								}
								// Both adapters are notified because one response can add items to
								// both lists.
								mEventAdapter.notifyDataSetChanged();
								mEventHotAdapter.notifyDataSetChanged(); 
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			} else if (getClassName(msg).equals(GetExchangeItemListEvent.class.getName())) {
				if(msg.what == ConnectionEvent.SUCCESS) {
					// Cleared and redrawn before parsing, so a failed or non-"0000" response
					// leaves the exchange list empty rather than showing the previous type.
					if(!mExchangeItemList.isEmpty()) {
						mExchangeItemList.clear();
						mExchangeAdapter.notifyDataSetChanged();
					}
					try {
						JSONObject json = new JSONObject((String)msg.obj);
						if(json.has("status") && json.get("status").equals("0000")) {
							if(json.has("data")) {
								JSONArray array = json.getJSONArray("data");
								for(int i = 0 ; i < array.length(); i++) {
									RewardObject reward = new RewardObject();
									reward.setDatas(array.getJSONObject(i));
									// Items are added in the order of the data array, which is the
									// order the adapter displays.
									mExchangeItemList.add(reward);
								}
								mExchangeAdapter.notifyDataSetChanged(); 
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			} 
		}
		
	};
	
	/**
	 * One instance per drawn module cell; it carries that module so the chosen screen can receive
	 * it as the "module" extra.
	 */
	class ItemClickListener implements OnClickListener {
		int mMoid;
		MemberModuleObject mModule;
		
		public ItemClickListener(MemberModuleObject module) {
			// moid is parsed when the listener is built, so a non-numeric moid throws
			// NumberFormatException while the row is being drawn, not on tap.
			mMoid = Integer.parseInt(module.moid);
			mModule = module;
		}

		@Override
		public void onClick(View v) {
			
			// moid values 1 to 6 each open their own screen, and any other value does nothing.
			// Value 6 slides up while the rest slide in from the left.
			switch(mMoid) {
			case 1:
				Intent notify = new Intent(MemberActivity.this, MemberNotifyListActivity.class);
				notify.putExtra("module", mModule);
				MemberActivity.this.startActivity(notify);
				MemberActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
				break;
			//自訂選項
			case 2:
				Intent edit = new Intent(MemberActivity.this, MemberEditSelectActivity.class);
				edit.putExtra("module", mModule);
				MemberActivity.this.startActivity(edit);
				MemberActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
				break;
			//按鍵連結
			case 3:
				Intent connect = new Intent(MemberActivity.this, ConnectionActivity.class);
				connect.putExtra("module", mModule);
				MemberActivity.this.startActivity(connect);
				MemberActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
				break;
			//點數紀錄
			case 4:
				Intent point = new Intent(MemberActivity.this, PointRecordActivity.class);
				point.putExtra("module", mModule);
				MemberActivity.this.startActivity(point);
				MemberActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
				break;
			//個人資訊
			case 5:
				Intent intent = new Intent(MemberActivity.this, MemberInfoActivity.class);
				intent.putExtra("module", mModule);
				MemberActivity.this.startActivity(intent);
				MemberActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
				break;
			//HTML
			case 6:
				Intent intentHtml = new Intent(MemberActivity.this, WebviewActivity.class);
				intentHtml.putExtra("module", mModule);
				MemberActivity.this.startActivity(intentHtml);
				MemberActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);	
				break;
			}
			
		}
	}
}

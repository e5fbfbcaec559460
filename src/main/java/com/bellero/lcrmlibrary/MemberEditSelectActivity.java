/*
 * Shows the list of member functions for one module and opens the matching screen when a row is
 * tapped. onCreate reads moid and apid from the "module" intent extra. Each onResume queues a
 * GetMemberFunctionEvent with mHandler as its handler. mHandler parses the XML reply into
 * mFunction, which FunctionAdapter renders. Leaving by the back button or the system back key
 * clears the stored account and the Facebook session when cert_enable or field_check is "0".
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetMemberFunctionEvent;
import com.bellero.lcrm.object.MemberFunctionObject;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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

public class MemberEditSelectActivity extends Activity implements
		View.OnClickListener {

	private Context mContext;

	private RelativeLayout mBtnBack;

	private MemberModuleObject mModule;

	private ListView mFunctions;

	/**
	 * Shared list: mHandler rewrites it, and both the adapter and the row click listener read it
	 * by position. It starts empty, so the list shows nothing until the first successful reply.
	 */
	private List<MemberFunctionObject> mFunction = new ArrayList<MemberFunctionObject>();

	private FunctionAdapter mAdapter;

	/**
	 * Both stay null when no "module" extra is passed, and onResume then sends nulls in the
	 * request.
	 */
	private String mMoid, mApid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = this;
		setContentView(R.layout.activity_member_select);
		mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
		mFunctions = (ListView) findViewById(R.id.function_list);
		mAdapter = new FunctionAdapter(mContext);
		mFunctions.setAdapter(mAdapter);

		mBtnBack.setOnClickListener(this);

		if (getIntent().getSerializableExtra("module") != null) {
			mModule = (MemberModuleObject) getIntent().getSerializableExtra(
					"module");
			mMoid = mModule.moid;
			mApid = mModule.apid;
		}

		mFunctions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes mFunction directly, which works because the adapter's count is
				// mFunction.size(). Type codes "1" to "4" each open one screen, and a row with any
				// other type does nothing when tapped.
				if (mFunction.get(position).type.equals("1")) {
					// 人工認證
					Intent connect = new Intent(MemberEditSelectActivity.this,
							MemberInfoEditActivity.class);
					connect.putExtra("module", mModule);
					startActivity(connect);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else if (mFunction.get(position).type.equals("2")) {
					// EMAIL認證
					Intent intent = new Intent(mContext,
							EmailVerifyActivity.class);
					// The stored account is dereferenced here without a null check, unlike in
					// onResume.
					intent.putExtra("email", LCRMUtility.getUserAccount(mContext).email);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else if (mFunction.get(position).type.equals("3")) {
					// 手機認證
					Intent intent = new Intent(mContext, SMSVerifyActivity.class);
					intent.putExtra("phone", LCRMUtility.getUserAccount(mContext).phone);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else if (mFunction.get(position).type.equals("4")) {
					// 修改密碼
					Intent intent = new Intent(mContext, ChangePWActivity.class);
					intent.putExtra("module", mModule);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The request runs on every resume, so the list is fetched again after returning from a
		// child screen. With no stored account the request is skipped and the current list stays.
		if ((LCRMUtility.getUserAccount(mContext) != null)) {
			GetMemberFunctionEvent fuction = new GetMemberFunctionEvent(this,
					mMoid, mApid, LCRMUtility.getUserAccount(mContext).m_id);
			fuction.setHandler(mHandler);
			ConnectionService.getInstance().addAction(fuction);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// When either flag is "0", leaving this screen drops the stored account and closes the
		// active Facebook session, clearing its token.
		if ((LCRMUtility.getUserAccount(mContext) != null)
				&& ((LCRMUtility.getUserAccount(mContext).cert_enable.equals("0")) || (LCRMUtility.getUserAccount(mContext).field_check.equals("0")))) {
			LCRMUtility.setUserAccount(mContext, null);
			if (Session.getActiveSession() != null) {
				Session.getActiveSession().closeAndClearTokenInformation();
			}
			Session.setActiveSession(null);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			// Same condition and clean-up as onBackPressed, so the back button and the system back
			// key end in the same state.
			if ((LCRMUtility.getUserAccount(mContext) != null)
					&& ((LCRMUtility.getUserAccount(mContext).cert_enable.equals("0")) || (LCRMUtility.getUserAccount(mContext).field_check.equals("0")))) {
				LCRMUtility.setUserAccount(mContext, null);
				if (Session.getActiveSession() != null) {
					Session.getActiveSession().closeAndClearTokenInformation();
				}
				Session.setActiveSession(null);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_edit_info) {
			// 編輯會員資料
			Intent edit = new Intent(MemberEditSelectActivity.this,
					MemberInfoEditActivity.class);
			// Unlike the type "1" row tap, this opens MemberInfoEditActivity without the "module"
			// extra.
			startActivity(edit);
		} else if (v.getId() == R.id.btn_email_verify) {
			// EMAIL認證
		} else if (v.getId() == R.id.btn_sns_verify) {
		}
	}

	/**
	 * Acts only on a success message from GetMemberFunctionEvent and ignores every other message.
	 * msg.obj is taken to be an XML string, encoded as UTF-8 bytes for the parser.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (getClassName(msg).equals(
					GetMemberFunctionEvent.class.getName())
					&& (msg.what == ConnectionEvent.SUCCESS)) {

				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder;
				try {
					builder = factory.newDocumentBuilder();
					Document document = builder
							.parse(new InputSource(new ByteArrayInputStream(
									((String) msg.obj).getBytes("utf-8"))));
					Element root = document.getDocumentElement();
					// getElementsByTagName matches "list" elements at any depth below the root, in
					// document order.
					NodeList content = root.getElementsByTagName("list");
					// Clearing first makes a repeated reply replace the rows instead of appending
					// to them. Parse errors are thrown before this point, so a malformed reply
					// leaves the previous rows in place.
					mFunction.clear();

					for (int i = 0; i < content.getLength(); i++) {
						Element mContent = (Element) content.item(i);
						MemberFunctionObject object = new MemberFunctionObject();
						object.setDatas(mContent.getChildNodes());
						mFunction.add(object);
					}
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

	/**
	 * Reads the outer mFunction directly. getItem returns null and getItemId returns 0, which is
	 * why the click listener looks items up in mFunction itself.
	 */
	class FunctionAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context mContext;

		public FunctionAdapter(Context c) {
			mContext = c;
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return mFunction.size();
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
		public View getView(int position, View converView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycles views: a row is inflated only when none is offered, and its children are
			// cached in a ViewHolder stored as the tag.
			if (converView == null) {
				converView = mInflater.inflate(
						R.layout.view_member_function_item, null);
				viewHolder = new ViewHolder();
				viewHolder.background = (ImageView) converView
						.findViewById(R.id.bg_info);
				viewHolder.icon = (ImageView) converView
						.findViewById(R.id.icon_info);
				viewHolder.status = (ImageView) converView
						.findViewById(R.id.status_info);
				viewHolder.title = (TextView) converView
						.findViewById(R.id.title_info);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			viewHolder.title.setText(mFunction.get(position).title);
			// Status "1" shows the indicator selected, "0" shows it unselected, and any other
			// value hides it. Each branch sets visibility because a recycled row keeps the
			// previous row's state.
			if (mFunction.get(position).status.equals("1")) {
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setSelected(true);
			} else if (mFunction.get(position).status.equals("0")) {
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setSelected(false);
			} else {
				viewHolder.status.setVisibility(View.GONE);
			}
			// Uses the same type codes as the click listener to pick the icon drawable.
			if (mFunction.get(position).type.equals("1")) {
				// 人工認證
				viewHolder.icon.setImageResource(R.drawable.attest_manually);
			} else if (mFunction.get(position).type.equals("2")) {
				// EMAIL認證
				viewHolder.icon.setImageResource(R.drawable.attest_email);
			} else if (mFunction.get(position).type.equals("3")) {
				// 手機認證
				viewHolder.icon.setImageResource(R.drawable.attest_phone);
			} else if (mFunction.get(position).type.equals("4")) {
				// 修改密碼
				viewHolder.icon.setImageResource(R.drawable.attest_password);
			}
			return converView;
		}

	}

	/**
	 * Holds a row's child views so getView avoids calling findViewById again on reuse.
	 */
	class ViewHolder {
		ImageView background;
		ImageView icon;
		ImageView status;
		TextView title;
	}
}

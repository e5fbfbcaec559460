/*
 * Lists a member's notifications for one module, fetched page by page as XML, and lets the user
 * tick entries and delete them in one request. onCreate reads the "module" extra, stores its moid
 * and apid, and queues a list request through ConnectionService; pull to refresh queues another
 * request from the current offset. Every reply comes back through mHandler, which parses it,
 * appends to mNotifys, advances start and tells NotifyAdapter to redraw. Edit mode is shared
 * state: mIsEdit shows the tick icons in each row, and mDeletes holds the ticked s_id values until
 * a delete succeeds, after which the list is reloaded from offset zero.
 */
package com.bellero.lcrmlibrary;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrm.connection.ConnectionService;
import com.bellero.lcrm.connection.event.ConnectionEvent;
import com.bellero.lcrm.connection.event.DeleteNotifyEvent;
import com.bellero.lcrm.connection.event.EventHandler;
import com.bellero.lcrm.connection.event.GetMessageNotifyListEvent;
import com.bellero.lcrm.object.MemberModuleObject;
import com.bellero.lcrm.object.MemberNotifyInfoObject;
import com.bellero.lcrmlibrary.tool.LCRMDialog;
import com.bellero.lcrmlibrary.tool.LCRMUtility;
import com.bellero.lcrmlibrary.view.RefreshListView;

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

public class MemberNotifyListActivity extends Activity {
	private RefreshListView mContentList;
	private Context mContext;
	private NotifyAdapter mAdapter;
	private ImageView mBtnBack;
	private ImageView mBtnEdit;
	private ImageView mBtnDelete;
	private RelativeLayout mEditLayout;
	private TextView mFinish;

	private String mMoid;
	private String mApid;

	private Dialog mAlertDialog;

	/**
	 * Backing list for NotifyAdapter and for item clicks; it is cleared only when a list reply
	 * arrives while start is "0".
	 */
	private List<MemberNotifyInfoObject> mNotifys = new ArrayList<MemberNotifyInfoObject>();
	/**
	 * Offset sent with each list request, kept as the string form of an integer; it grows by the
	 * number of items in each parsed reply, so each later request asks for the items after those
	 * already loaded.
	 */
	private String start = "0";
	private boolean mIsEdit = false;
	/**
	 * s_id values of the rows ticked in edit mode; the delete button sends them, while the finish
	 * button and leaving edit mode discard them.
	 */
	private List<String> mDeletes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_msg_notify);

		mBtnBack = (ImageView) findViewById(R.id.btn_back_img);
		mBtnEdit = (ImageView) findViewById(R.id.btn_write);
		mBtnDelete = (ImageView) findViewById(R.id.btn_delete);
		mFinish = (TextView) findViewById(R.id.btn_finish);
		mEditLayout = (RelativeLayout) findViewById(R.id.edit_layout);
		mContentList = (RefreshListView) findViewById(R.id.notify_list);

		mContext = this;
		mAlertDialog = new Dialog(this, R.style.CustomDialogTheme);

		mBtnEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit button toggles; leaving edit mode also drops every tick, and the redraw
				// either way shows or hides the tick icons through mIsEdit.
				if (mEditLayout.isShown()) {
					mIsEdit = false;
					mEditLayout.setVisibility(View.GONE);
					mDeletes.clear();
					mAdapter.notifyDataSetChanged();
				} else {
					mIsEdit = true;
					mEditLayout.setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		mBtnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing ticked the button does nothing, so a delete request never carries
				// an empty id list.
				if (mDeletes.size() > 0) {
					LCRMDialog.buildAlertDialog(mContext,
							mAlertDialog,
							3,
							mContext.getResources().getString(
									R.string.delete_confirm),
							mContext.getResources().getString(
									R.string.delete_btn), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String datas = "";
									// Joins the ids with commas and no trailing separator, e.g.
									// ids 12, 15 and 31 give "12,15,31".
									for (int i = 0; i < mDeletes.size(); i++) {
										if (i != mDeletes.size() - 1) {
											datas += mDeletes.get(i) + ",";
										} else {
											datas += mDeletes.get(i);
										}
									}
									// The reply is handled in mHandler's DeleteNotifyEvent branch,
									// which reloads the list when the status code matches.
									DeleteNotifyEvent del = new DeleteNotifyEvent(
											mContext,
											mMoid,
											mApid,
											datas,
											LCRMUtility
													.getUserAccount(mContext).m_id);
									del.setHandler(mHandler);
									ConnectionService.getInstance().addAction(
											del);
									mAlertDialog.dismiss();
								}
							});
				}
			}
		});

		mFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsEdit = false;
				mEditLayout.setVisibility(View.GONE);
				mDeletes.clear();
				mAdapter.notifyDataSetChanged();
			}
		});

		mAdapter = new NotifyAdapter(mContext);
		mContentList.setAdapter(mAdapter);

		// Without a "module" extra no request is sent and mMoid and mApid stay null, and later
		// requests then carry those nulls.
		if (getIntent().getSerializableExtra("module") != null) {
			MemberModuleObject module = (MemberModuleObject) getIntent()
					.getSerializableExtra("module");
			GetMessageNotifyListEvent getEvent = new GetMessageNotifyListEvent(
					mContext, module.moid, module.apid, LCRMUtility
							.getUserAccount(mContext).m_id, start);
			getEvent.setHandler(mHandler);
			ConnectionService.getInstance().addAction(getEvent);

			mMoid = module.moid;
			mApid = module.apid;
		}

		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		// A refresh does not reset start, so it fetches the items after those already shown and
		// the handler appends them.
		mContentList.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				GetMessageNotifyListEvent getEvent = new GetMessageNotifyListEvent(
						mContext, mMoid, mApid, LCRMUtility
								.getUserAccount(mContext).m_id, start);
				getEvent.setHandler(mHandler);
				ConnectionService.getInstance().addAction(getEvent);
			}
		});

		mContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent detail = new Intent(MemberNotifyListActivity.this,
						MemberNotifyDetailActivity.class);
				detail.putExtra("moid", mMoid);
				detail.putExtra("apid", mApid);
				// position indexes mNotifys directly, the same way getView does.
				detail.putExtra("s_id", mNotifys.get(position).s_id);
				startActivity(detail);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	/**
	 * Only responses with what == 10001 are handled. Any other code only ends a pull to refresh.
	 */
	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Replies are told apart by the class name of the event that sent them; a reply from
			// any other event is ignored.
			if (getClassName(msg).equals(GetMessageNotifyListEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// Refuse DOCTYPE declarations where the parser supports it
					try {
						// The feature is set in its own try so that a parser without it still
						// builds; the failure is swallowed and parsing goes on.
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
					}
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(
										new ByteArrayInputStream(((String) msg.obj)
												.getBytes("utf-8")))
										);
						Element root = document.getDocumentElement();
						NodeList list = root.getElementsByTagName("list");

						// A reply for offset 0 replaces the list, while a reply for any later
						// offset appends to it.
						if (start.equals("0")) {
							mNotifys.clear();
						}

						for (int i = 0; i < list.getLength(); i++) {
							Element contentElement = (Element) list.item(i);
							MemberNotifyInfoObject contentObject = new MemberNotifyInfoObject();
							// The children of each list element fill one MemberNotifyInfoObject.
							contentObject.setDatas(contentElement
									.getChildNodes());
							mNotifys.add(contentObject);
						}

						mContentList.onRefreshComplete();

						int mCount = list.getLength();
						int mPage = 0;
						// mPage comes from the text of the first page element; if it is missing or
						// not a number it stays 0, and the check below then always leaves
						// refreshing on.
						try {
							mPage = Integer.valueOf((((Element) root
									.getElementsByTagName("page").item(0))
									.getFirstChild().getNodeValue()));
						} catch (Exception e) {
						}
						// Fewer items than the page value means the last page was reached, e.g.
						// page 20 with 7 items turns refreshing off, while 20 of 20 leaves it on.
						if (mCount < mPage) {
							mContentList.setRefreshable(false);
						} else {
							mContentList.setRefreshable(true);
						}

						// Advances the offset by the items received, e.g. "20" plus 7 items gives
						// "27".
						start = Integer.toString(Integer.valueOf(start)
								+ mCount);
					} catch (SAXException e) {
						e.printStackTrace();
						mContentList.onRefreshComplete();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					mAdapter.notifyDataSetChanged();
				} else {
					mContentList.onRefreshComplete();
				}
			}else if (getClassName(msg).equals(DeleteNotifyEvent.class.getName())) {
				if (msg.what == ConnectionEvent.SUCCESS) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					// Refuse DOCTYPE declarations where the parser supports it
					try {
						factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {
					}
					try {
						DocumentBuilder builder = factory.newDocumentBuilder();
						Document document = builder
								.parse(new InputSource(
										new ByteArrayInputStream(((String) msg.obj)
												.getBytes("utf-8"))));
						Element root = document.getDocumentElement();
						NodeList list = root.getElementsByTagName("statusCode");
						
						if(list.getLength() > 0){
							Element contentElement = (Element) list.item(0);
							// Only the statusCode "S102" triggers the reset; any other code leaves
							// edit mode and the ticks as they are.
							if (contentElement.getFirstChild().getNodeValue().equals("S102")) {
								// Resetting start before the new request makes its reply clear
								// mNotifys instead of appending, so the deleted rows disappear.
								start = "0";
								mIsEdit = false;
								mEditLayout.setVisibility(View.GONE);
								mDeletes.clear();
								mAdapter.notifyDataSetChanged();

								// Reads the module from the intent again instead of reusing mMoid
								// and mApid.
								MemberModuleObject module = (MemberModuleObject) getIntent()
										.getSerializableExtra("module");
								GetMessageNotifyListEvent getEvent = new GetMessageNotifyListEvent(
										mContext, module.moid, module.apid,
										LCRMUtility.getUserAccount(mContext).m_id,
										start);
								getEvent.setHandler(mHandler);
								ConnectionService.getInstance().addAction(getEvent);
								}
						}
					} catch (SAXException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ParserConfigurationException e) {
						e.printStackTrace();
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Draws each entry of mNotifys as a title and date, with a tick icon whose visibility follows
	 * mIsEdit and whose selected state follows mDeletes.
	 */
	class NotifyAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context mContext;

		public NotifyAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return mNotifys.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int pos, View convertView, ViewGroup parent) {
			final ViewHolder hold;
			// A recycled row keeps its ViewHolder in the view tag, so the child views are looked
			// up only when a row is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.view_notify_msg_item,
						null);
				hold = new ViewHolder();
				hold.content = (TextView) convertView
						.findViewById(R.id.msg_content);
				hold.date = (TextView) convertView.findViewById(R.id.msg_time);
				hold.check = (ImageView) convertView
						.findViewById(R.id.del_icon);
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}

			hold.content.setText(mNotifys.get(pos).title);
			hold.date.setText(mNotifys.get(pos).date);

			if (mIsEdit) {
				hold.check.setVisibility(View.VISIBLE);
			} else {
				hold.check.setVisibility(View.GONE);
			}

			// The selected state is set from mDeletes on every bind, because a recycled row may
			// still show the tick of a different entry.
			if (mDeletes.contains(mNotifys.get(pos).s_id)) {
				hold.check.setSelected(true);
			} else {
				hold.check.setSelected(false);
			}

			// A new listener is attached on each bind so that pos refers to the entry now shown; a
			// tap flips the icon and adds or removes that entry's s_id.
			hold.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hold.check.isSelected()) {
						hold.check.setSelected(false);
						mDeletes.remove(mNotifys.get(pos).s_id);
					} else {
						hold.check.setSelected(true);
						mDeletes.add(mNotifys.get(pos).s_id);
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Caches the three child views of one row layout.
	 */
	class ViewHolder {
		TextView content;
		TextView date;
		ImageView check;
	}
}

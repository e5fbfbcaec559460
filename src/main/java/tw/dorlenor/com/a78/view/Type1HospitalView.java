/*
 * Runs a four-step booking flow inside one list. mStep tells show() which of mClinics, mDates or
 * mTimes to load into the shared ArrayAdapter, and the last step swaps the list for the name and
 * phone form. A clinic or date click queues a request on ConnectionService. The single mHandler
 * parses every XML reply, tells the replies apart by event class name, refills the matching list
 * and calls show() for that step. The chosen mClinic, mDate and mTime are kept between steps and
 * feed the header text and the booking request.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.object.AccountObject;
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
import tw.dorlenor.com.a78.connection.event.AddHospitalReserveEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetHospitalEvent;
import tw.dorlenor.com.a78.connection.event.GetHospitalScheduleEvent;
import tw.dorlenor.com.a78.connection.event.GetHospitalTimeEvent;
import tw.dorlenor.com.a78.object.HospitalObject;
import tw.dorlenor.com.a78.object.HospitalScheduleObject;
import tw.dorlenor.com.a78.object.HospitalTimeObject;
import tw.dorlenor.com.a78.tool.Utility;

/**
 * The hospital module: its clinics, a clinic's days, a day's sessions (with the appointments each
 * holds), then an appointment for the logged-in member. Back steps back. The module's cid comes
 * with the clinic list when the menu gives none.
 */
public class Type1HospitalView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The steps are consecutive ints, so Back moves one level up with mStep - 1.
	 */
	private static final int STEP_CLINIC = 0, STEP_DATE = 1, STEP_TIME = 2, STEP_RESERVE = 3;

	private Context _context;
	/**
	 * Passed to every request; cid may start as null and is then filled from the clinic list
	 * reply.
	 */
	private String aid, moid, apid, cid;
	private TextView mTitle, mInfo;
	private Button mBack, mReserve;
	private ListView mList;
	private LinearLayout mReserveLayout;
	private RelativeLayout mBtnLogin;
	private EditText mName, mPhone;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Current step; onItemClick and Back both branch on it.
	 */
	private int mStep = STEP_CLINIC;
	private AccountObject mAccount;

	/**
	 * The rows for each level, refilled by mHandler; a list position maps directly to an index
	 * here.
	 */
	private List<HospitalObject> mClinics = new ArrayList<HospitalObject>();
	private List<HospitalScheduleObject> mDates = new ArrayList<HospitalScheduleObject>();
	private List<HospitalTimeObject> mTimes = new ArrayList<HospitalTimeObject>();
	/**
	 * Selections made so far; show() reads them for the header at later steps, so each must be set
	 * before its step is shown.
	 */
	private HospitalObject mClinic;
	private HospitalScheduleObject mDate;
	private HospitalTimeObject mTime;

	public Type1HospitalView(Context context, String aid, String moid, String apid, String cid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		LayoutInflater.from(context).inflate(R.layout.view_type1_hospital, this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mInfo = (TextView) findViewById(R.id.hospital_info);
		mBack = (Button) findViewById(R.id.btn_back);
		mList = (ListView) findViewById(R.id.hospital_list);
		mReserveLayout = (LinearLayout) findViewById(R.id.reserve_layout);
		mBtnLogin = (RelativeLayout) findViewById(R.id.btn_login);
		mName = (EditText) findViewById(R.id.edit_name);
		mPhone = (EditText) findViewById(R.id.edit_phone);
		mReserve = (Button) findViewById(R.id.btn_reserve);
		// Rows are plain strings placed in item_title; show() clears and refills the adapter on
		// every call.
		mAdapter = new ArrayAdapter<String>(context, R.layout.view_type1_hospital_item, R.id.item_title);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		mBack.setOnClickListener(this);
		mReserve.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		// Fills the form from the saved account, if there is one, before the first request goes
		// out.
		setUserData(LCRMUtility.getUserAccount(context));

		// Clinic list request; its reply refills mClinics and may set cid.
		GetHospitalEvent event = new GetHospitalEvent(context, aid, moid, apid, cid);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
		// Shows the clinic step at once, so the list stays empty until the reply arrives.
		show(STEP_CLINIC);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/** The member the appointment is for: fills name and phone; none shows the login button. */
	public void setUserData(AccountObject account) {
		mAccount = account;
		if (account != null) {
			mName.setText(account.name);
			mPhone.setText(account.phone);
		}
		// Without an account the reserve button is hidden and the login button is shown in its
		// place.
		mBtnLogin.setVisibility(account == null ? View.VISIBLE : View.GONE);
		mReserve.setVisibility(account == null ? View.GONE : View.VISIBLE);
	}

	private void show(int step) {
		mStep = step;
		mAdapter.clear();
		if (step == STEP_CLINIC) {
			for (HospitalObject c : mClinics) {
				mAdapter.add(c.title);
			}
			mInfo.setText("");
		} else if (step == STEP_DATE) {
			for (HospitalScheduleObject d : mDates) {
				mAdapter.add(d.date);
			}
			// The date step header shows the clinic's name, address, phone and opening hours.
			mInfo.setText(mClinic.title + "\n" + mClinic.address + "  " + mClinic.tel + "\n" + mClinic.openhour);
		} else if (step == STEP_TIME) {
			for (HospitalTimeObject t : mTimes) {
				// Each session row is formatted from its time, label and booking list through the
				// hospital_time_item string resource.
				mAdapter.add(_context.getString(R.string.hospital_time_item, t.time, t.txt, t.list));
			}
			mInfo.setText(mClinic.title + "  " + mDate.date);
		} else {
			// STEP_RESERVE: only the header changes, because the list is hidden below.
			mInfo.setText(mClinic.title + "  " + mDate.date + "  " + mTime.time + " " + mTime.txt);
		}
		// The list and the form are never visible at the same time.
		mList.setVisibility(step == STEP_RESERVE ? View.GONE : View.VISIBLE);
		mReserveLayout.setVisibility(step == STEP_RESERVE ? View.VISIBLE : View.GONE);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clinic and date clicks only send a request; the step changes when mHandler gets the
		// reply, so a failed request leaves the user on the same list.
		if (mStep == STEP_CLINIC) {
			mClinic = mClinics.get(position);
			GetHospitalScheduleEvent event = new GetHospitalScheduleEvent(_context, aid, moid, apid, cid, mClinic.hcid);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		} else if (mStep == STEP_DATE) {
			mDate = mDates.get(position);
			GetHospitalTimeEvent event = new GetHospitalTimeEvent(_context, aid, moid, apid, cid, mDate.htid);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		} else if (mStep == STEP_TIME) {
			// A session click needs no request and moves straight to the form.
			mTime = mTimes.get(position);
			show(STEP_RESERVE);
		}
	}

	EventHandler mHandler = new EventHandler() {
		public void dispatchMessage(Message msg) {
			// Failures are silent except for a booking, where the button is enabled again so the
			// user can retry.
			if (msg.what != ConnectionEvent.SUCCESS) {
				if (getClassName(msg).equals(AddHospitalReserveEvent.class.getName())) {
					mReserve.setEnabled(true);
					Toast.makeText(_context, R.string.hospital_reserve_failed, Toast.LENGTH_SHORT).show();
				}
				return;
			}
			try {
				// msg.obj holds the reply as a string. It is parsed as UTF-8 XML, and every kind
				// of reply reads its rows from list elements.
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				// getElementsByTagName searches the whole tree, so nested list elements are
				// included.
				NodeList nodes = root.getElementsByTagName("list");
				String name = getClassName(msg);
				if (name.equals(GetHospitalEvent.class.getName())) {
					NodeList cidNode = root.getElementsByTagName("cid");
					// A cid given by the menu is kept; only a missing one is taken from the first
					// cid element.
					if (cid == null && cidNode.getLength() > 0) {
						cid = cidNode.item(0).getTextContent();
					}
					mClinics.clear();
					for (int i = 0; i < nodes.getLength(); i++) {
						HospitalObject c = new HospitalObject();
						c.setHospitalData(nodes.item(i).getChildNodes());
						mClinics.add(c);
					}
					show(STEP_CLINIC);
				} else if (name.equals(GetHospitalScheduleEvent.class.getName())) {
					mDates.clear();
					for (int i = 0; i < nodes.getLength(); i++) {
						HospitalScheduleObject d = new HospitalScheduleObject();
						d.setHospitalScheduleData(nodes.item(i).getChildNodes());
						mDates.add(d);
					}
					show(STEP_DATE);
				} else if (name.equals(GetHospitalTimeEvent.class.getName())) {
					mTimes.clear();
					for (int i = 0; i < nodes.getLength(); i++) {
						// Top-level list elements become sessions; nested ones come back in the
						// same flat NodeList.
						if (nodes.item(i).getParentNode().getNodeName().equals("list")) {
							continue; // a session's booking count, a <list> inside its row
						}
						HospitalTimeObject t = new HospitalTimeObject();
						t.setHospitalTimeData(nodes.item(i).getChildNodes());
						mTimes.add(t);
					}
					show(STEP_TIME);
				} else if (name.equals(AddHospitalReserveEvent.class.getName())) {
					// The button was disabled while the booking was in flight.
					mReserve.setEnabled(true);
					NodeList number = root.getElementsByTagName("number");
					// A number element marks a successful booking, and its text goes into the
					// toast.
					if (number.getLength() > 0) {
						Toast.makeText(_context, _context.getString(R.string.hospital_reserved, number.item(0).getTextContent()),
								Toast.LENGTH_LONG).show();
						// Reloads the day's sessions so the counts include the new booking; that
						// reply shows the session step again.
						GetHospitalTimeEvent event = new GetHospitalTimeEvent(_context, aid, moid, apid, cid, mDate.htid);
						event.setHandler(mHandler);
						ConnectionService.getInstance().addAction(event);
					} else {
						Toast.makeText(_context, R.string.hospital_reserve_failed, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A disabled button means a booking was pending, so only then is a failure
				// reported and the button restored; parse errors from other replies are only
				// logged.
				if (!mReserve.isEnabled()) {
					mReserve.setEnabled(true);
					Toast.makeText(_context, R.string.hospital_reserve_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			if (mStep == STEP_CLINIC) {
				((Activity) _context).finish();
				((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				// Back from the form returns to sessions, from sessions to days, and from days to
				// clinics, using lists that are already loaded.
				show(mStep - 1);
			}
		} else if (v.getId() == R.id.btn_login) {
			Intent intent;
			// An app_sign_interface of "1" selects IndexActivity for login; any other value
			// selects ModeLoginActivity.
			if (Utility.getAPPLayoutData().app_sign_interface.equals("1")) {
				intent = new Intent(_context, IndexActivity.class);
			} else {
				intent = new Intent(_context, ModeLoginActivity.class);
			}
			// The host Activity starts login for a result with request code 1001.
			intent.setAction("com.bellero.lcrm.backafterlogin");
			((Activity) _context).startActivityForResult(intent, 1001);
		} else if (v.getId() == R.id.btn_reserve) {
			String name = mName.getText().toString().trim();
			String phone = mPhone.getText().toString().trim();
			// The button is hidden without an account, but mAccount is still checked along with
			// the trimmed name and phone.
			if (mAccount == null || name.length() == 0 || phone.length() == 0) {
				Toast.makeText(_context, R.string.hospital_fill_in, Toast.LENGTH_SHORT).show();
				return;
			}
			// Stays disabled until the reply to block double bookings; mHandler enables it again
			// on success, failure or a parse error.
			mReserve.setEnabled(false);
			// Sends the clinic id, day id and session time from the earlier steps, together with
			// the member's card number.
			AddHospitalReserveEvent event = new AddHospitalReserveEvent(_context, aid, moid, apid, cid, mClinic.hcid,
					mDate.htid, mTime.time, mAccount.card_num, name, phone);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		}
	}
}

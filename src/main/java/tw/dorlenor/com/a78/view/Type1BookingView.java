/*
 * Builds the booking form. The constructor fills the name, phone and email fields from the member
 * account and asks for the module's items with GetBookingItemEvent. One handler serves both events
 * and tells them apart by class name. The item reply adds one radio button per item, tagged with
 * its bi_id, and may supply cid. The AddBookingEvent reply either closes the screen or shows the
 * server's message. Send checks the fields, disables itself and queues AddBookingEvent with the
 * checked item's bi_id.
 */
package tw.dorlenor.com.a78.view;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellero.lcrm.object.AccountObject;
import com.bellero.lcrmlibrary.tool.LCRMUtility;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.AddBookingEvent;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetBookingItemEvent;

/**
 * The booking module: what the module offers (GetBookingItemEvent), a day and a party size, and
 * who books, filled from the member account; the booking is sent with AddBookingEvent. The
 * module's cid comes with the items when the menu gives none.
 */
public class Type1BookingView extends RelativeLayout implements View.OnClickListener {

	private Context _context;
	private String aid, moid, apid, cid;
	private TextView mTitle;
	private Button mBack, mSend;
	private RadioGroup mItems;
	private EditText mDate, mPeople, mName, mPhone, mEmail;
	/**
	 * The member account, or null when no member is logged in; its card number goes with the
	 * booking.
	 */
	private AccountObject mAccount;

	public Type1BookingView(Context context, String aid, String moid, String apid, String cid) {
		super(context);
		_context = context;
		this.aid = aid;
		this.moid = moid;
		this.apid = apid;
		this.cid = cid;
		LayoutInflater.from(context).inflate(R.layout.view_type1_booking, this, true);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mSend = (Button) findViewById(R.id.btn_send);
		mItems = (RadioGroup) findViewById(R.id.booking_items);
		mDate = (EditText) findViewById(R.id.edit_date);
		mPeople = (EditText) findViewById(R.id.edit_people);
		mName = (EditText) findViewById(R.id.edit_name);
		mPhone = (EditText) findViewById(R.id.edit_phone);
		mEmail = (EditText) findViewById(R.id.edit_email);
		mBack.setOnClickListener(this);
		mSend.setOnClickListener(this);
		setUserData(LCRMUtility.getUserAccount(context));
		// setUserData must run first, because updateUserData reads the stored account.
		updateUserData();

		GetBookingItemEvent event = new GetBookingItemEvent(context, aid, moid, apid, cid);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	/**
	 * This only stores the account; updateUserData puts it into the fields.
	 */
	public void setUserData(AccountObject account) {
		mAccount = account;
	}

	/** Fills who books from the member account. */
	public void updateUserData() {
		// Without an account, the fields keep whatever was typed.
		if (mAccount != null) {
			mName.setText(mAccount.name);
			mPhone.setText(mAccount.phone);
			mEmail.setText(mAccount.email);
		}
	}

	EventHandler mHandler = new EventHandler() {
		public void dispatchMessage(Message msg) {
			// Send is enabled again for any AddBookingEvent reply, failed ones too, so the user
			// can try again.
			if (getClassName(msg).equals(AddBookingEvent.class.getName())) {
				mSend.setEnabled(true);
			}
			// If the item request fails, the group has no choices, and send then only shows the
			// fill-in message.
			if (msg.what != ConnectionEvent.SUCCESS) {
				return;
			}
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				if (getClassName(msg).equals(GetBookingItemEvent.class.getName())) {
					NodeList cidNode = root.getElementsByTagName("cid");
					// A cid given by the menu is kept; the reply's cid is used only when none was
					// given.
					if (cid == null && cidNode.getLength() > 0) {
						cid = cidNode.item(0).getTextContent();
					}
					NodeList nodes = root.getElementsByTagName("list");
					for (int i = 0; i < nodes.getLength(); i++) {
						Element item = (Element) nodes.item(i);
						RadioButton radio = new RadioButton(_context);
						radio.setText(item.getElementsByTagName("title").item(0).getTextContent());
						// The tag holds bi_id, which onClick reads back as the booked item.
						radio.setTag(item.getElementsByTagName("bi_id").item(0).getTextContent());
						mItems.addView(radio);
					}
				} else if (getClassName(msg).equals(AddBookingEvent.class.getName())) {
					mSend.setEnabled(true);
					NodeList code = root.getElementsByTagName("code");
					// Code 1 means success: a toast, then the screen closes. Any other code shows
					// the reply's msg, or an empty toast when there is none.
					if (code.getLength() > 0 && "1".equals(code.item(0).getTextContent())) {
						Toast.makeText(_context, R.string.booking_done, Toast.LENGTH_SHORT).show();
						((Activity) _context).finish();
					} else {
						NodeList text = root.getElementsByTagName("msg");
						Toast.makeText(_context, text.getLength() > 0 ? text.item(0).getTextContent() : "",
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			((Activity) _context).finish();
			((Activity) _context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.btn_send) {
			// With nothing checked, getCheckedRadioButtonId returns -1 and findViewById gives
			// null, which counts as a missing field.
			View item = mItems.findViewById(mItems.getCheckedRadioButtonId());
			String date = mDate.getText().toString().trim();
			String people = mPeople.getText().toString().trim();
			String name = mName.getText().toString().trim();
			String phone = mPhone.getText().toString().trim();
			// Date, party size, name and phone are required; email may be blank.
			if (item == null || date.length() == 0 || people.length() == 0 || name.length() == 0 || phone.length() == 0) {
				Toast.makeText(_context, R.string.booking_fill_in, Toast.LENGTH_SHORT).show();
				return;
			}
			// Send stays disabled until the reply arrives, so one tap sends one booking.
			mSend.setEnabled(false);
			// Without an account, the card number is sent as null.
			AddBookingEvent event = new AddBookingEvent(_context, aid, moid, apid, cid, (String) item.getTag(), date, people,
					mAccount == null ? null : mAccount.card_num, name, phone, mEmail.getText().toString().trim());
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		}
	}
}

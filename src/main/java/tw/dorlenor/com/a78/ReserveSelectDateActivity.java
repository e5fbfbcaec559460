/*
 * One ListView and one RowAdapter serve two steps switched by isSlot: the days in mDates, then the
 * time slots of a chosen day in mSlots. load(null) from onCreate asks GetReserveDateEvent for the
 * days; tapping a day calls load with its date. The reply's arg1 tells which kind came back, and
 * only a slot reply sets isSlot, so the view switches once the slots have arrived. Back from the
 * slots returns to the kept day list without a new request.
 */
package tw.dorlenor.com.a78;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetReserveDateEvent;
import tw.dorlenor.com.a78.object.ReserveDateDetailObject;
import tw.dorlenor.com.a78.object.ReserveDateObject;

/**
 * Another pick-up time for a reservation goods: the days it can be reserved, then the time slots of
 * the chosen day; the chosen slot goes back to the caller as the Serializable extra "detail".
 */
public class ReserveSelectDateActivity extends BaseActivity {

	private Context mContext;
	/**
	 * Ids from the intent, sent unchanged with every request.
	 */
	private String cid, cps_id, sg_id;
	private TextView mTitle;
	private TextView mMsg;
	private ListView mList;
	private List<ReserveDateObject> mDates = new ArrayList<ReserveDateObject>();
	/**
	 * Slot list of the last chosen day; the day list stays in mDates while slots are shown.
	 */
	private List<ReserveDateDetailObject> mSlots = new ArrayList<ReserveDateDetailObject>();
	/** false: the list shows days; true: the slots of the chosen day. */
	private boolean isSlot = false;
	private RowAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_reserve_select_date);
		cid = getIntent().getStringExtra("cid");
		cps_id = getIntent().getStringExtra("cps_id");
		sg_id = getIntent().getStringExtra("sg_id");

		mTitle = (TextView) findViewById(R.id.shop_title);
		mMsg = (TextView) findViewById(R.id.msg);
		mList = (ListView) findViewById(R.id.date_list);
		mAdapter = new RowAdapter();
		mList.setAdapter(mAdapter);
		mTitle.setText(R.string.reserve_select_date);

		((RelativeLayout) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In slot mode back returns to the days; mDates still holds the last day list, so
				// no reload is needed.
				if (isSlot) {
					isSlot = false;
					mTitle.setText(R.string.reserve_select_date);
					mAdapter.notifyDataSetChanged();
				} else {
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In slot mode the chosen ReserveDateDetailObject goes back with RESULT_OK as the
				// "detail" extra; position indexes the list the adapter is showing.
				if (isSlot) {
					Intent data = new Intent();
					data.putExtra("detail", mSlots.get(position));
					setResult(RESULT_OK, data);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else {
					// Tapping a day only sends the request; the switch to slot mode waits for the
					// reply.
					load(mDates.get(position).date);
				}
			}
		});
		load(null);
	}

	private void load(String date) {
		// A null date is the day request made by onCreate; a tapped day's date asks for its slots.
		GetReserveDateEvent event = new GetReserveDateEvent(mContext, cid, cps_id, date, sg_id, null);
		event.setHandler(mHandler);
		ConnectionService.getInstance().addAction(event);
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Failed replies and replies of other events are ignored, leaving the current step as
			// it was.
			if (!getClassName(msg).equals(GetReserveDateEvent.class.getName()) || msg.what != ConnectionEvent.SUCCESS) {
				return;
			}
			try {
				Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
						.getDocumentElement();
				NodeList list = root.getElementsByTagName("list");
				// arg1 carries the event's DATE_TYPE: DATE_DETAIL marks a slot list, any other
				// value a day list.
				if (msg.arg1 == GetReserveDateEvent.DATE_TYPE.DATE_DETAIL.getValue()) {
					mSlots.clear();
					for (int i = 0; i < list.getLength(); i++) {
						ReserveDateDetailObject slot = new ReserveDateDetailObject();
						slot.setDateData(list.item(i).getChildNodes());
						mSlots.add(slot);
					}
					// isSlot is set true only here and set false only by the back button.
					isSlot = true;
					mTitle.setText(R.string.reserve_select_time);
				} else {
					mDates.clear();
					for (int i = 0; i < list.getLength(); i++) {
						ReserveDateObject day = new ReserveDateObject();
						day.setDateData(list.item(i).getChildNodes());
						mDates.add(day);
					}
				}
				NodeList message = root.getElementsByTagName("message");
				// With no rows, the first <message> text, if any, is shown in their place;
				// otherwise the message is hidden. An empty slot reply with a message shows the
				// time title, no rows and that text.
				if (list.getLength() == 0 && message.getLength() > 0 && message.item(0).getFirstChild() != null) {
					mMsg.setText(message.item(0).getFirstChild().getNodeValue());
					mMsg.setVisibility(View.VISIBLE);
				} else {
					mMsg.setVisibility(View.GONE);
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
	};

	class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count and item both read isSlot, so notifyDataSetChanged must follow every change of
			// it, as the handler and the back button do.
			return isSlot ? mSlots.size() : mDates.size();
		}

		@Override
		public Object getItem(int position) {
			return isSlot ? mSlots.get(position) : mDates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Both modes share one row layout, so a recycled view fits either mode.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_reserve_date_item, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.date_title);
			TextView memo = (TextView) convertView.findViewById(R.id.date_memo);
			if (isSlot) {
				ReserveDateDetailObject slot = mSlots.get(position);
				// One format string serves both modes: a slot fills it with its time and stock, a
				// day with year/month/day and weekday and its summed stock.
				title.setText(String.format(getString(R.string.reserve_drink_time_info), slot._cstm_time, slot.act_stock));
				memo.setText(slot.memo);
			} else {
				ReserveDateObject day = mDates.get(position);
				title.setText(String.format(getString(R.string.reserve_drink_time_info),
						day.year + "/" + day.month + "/" + day.day + " " + day.week, day.sum_act_stock));
				memo.setText(day.sum_memo);
			}
			return convertView;
		}
	}
}

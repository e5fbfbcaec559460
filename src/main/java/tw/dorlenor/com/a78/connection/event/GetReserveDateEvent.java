/*
 * Requests times with the order "get_content_shopcar3_time", taking aid from Utility.getAID()
 * instead of a parameter. Supplying a date sets the mode to DATE_DETAIL and adds the date pair;
 * without one the mode stays DATE. The mType field keeps that mode so post can report it in arg1
 * of both success and error messages. The receiver can therefore learn the mode without the
 * request, converting arg1 back with DATE_TYPE.valueOf(int).
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import tw.dorlenor.com.a78.tool.Utility;

public class GetReserveDateEvent extends ConnectionEvent {

	/* DATE_TYPE */
	public static enum DATE_TYPE {
		DATE ( 0 ),
		DATE_DETAIL ( 1 );

		private final int value;

		/**
		 * Maps 0 to DATE and 1 to DATE_DETAIL. Any other number, such as 7 or -1, falls back to
		 * DATE rather than throwing. This overloads the enum's built-in valueOf(String).
		 */
		public static DATE_TYPE valueOf( int value ) {
			DATE_TYPE result;
			switch ( value ) {
			case 0:
				result = DATE;
				break;
			case 1:
				result = DATE_DETAIL;
				break;
			default:
				result = DATE;
			}
			return result;
		}

		private DATE_TYPE ( int value ) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/* API TYPE */
	private String 				API_TYPE = "get_content_shopcar3_time";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;
	/**
	 * Defaults to DATE and changes only when the constructor gets a non-null date.
	 */
	private DATE_TYPE			mType = DATE_TYPE.DATE;

	public GetReserveDateEvent(Context ctx,
			String cid,
			String cps_id,
			String date,
			String sg_id,
			String start) {

		mContext = ctx;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// aid is not a constructor argument here; it comes from Utility.getAID() at construction
		// time.
		nameValuePairs.add(new BasicNameValuePair("aid", Utility.getAID()));
		nameValuePairs.add(new BasicNameValuePair("cid", cid));
		nameValuePairs.add(new BasicNameValuePair("cps_id", cps_id));
		// Any non-null date, even an empty string, selects DATE_DETAIL. For example, date "" sends
		// a date pair with value "" and later reports arg1 = 1.
		if(date!=null) {
			mType = DATE_TYPE.DATE_DETAIL;
			nameValuePairs.add(new BasicNameValuePair("date", date));
		}
		if(sg_id!=null)
			nameValuePairs.add(new BasicNameValuePair("sg_id", sg_id));
		if(start!=null)
			nameValuePairs.add(new BasicNameValuePair("start", start));
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				// arg1 carries 0 for DATE or 1 for DATE_DETAIL, telling the receiver which kind of
				// reply obj holds.
				message.arg1 = mType.getValue();
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", GetReserveDateEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

			if(mSubEvent!=null)
				mSubEvent.post();

		}else{

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = ERROR;
				message.obj = result;
				// The error message carries the same mode, so the receiver knows which kind of
				// request failed.
				message.arg1 = mType.getValue();
				Bundle bundler = new Bundle();
				bundler.putString("class", GetReserveDateEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);

			}

		}
	}
}

/*
 * Sends one completed form to the server and reports the reply to a handler. The fixed keys come
 * first, and every non-null answer follows under its own question keyword, in the map's iteration
 * order. post() posts once, queues SUCCESS or ERROR, and runs any chained sub-event only after a
 * success.
 */
package tw.dorlenor.com.a78.connection.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a filled-in form of the form module: one parameter per question, named by its keyword.
 */
public class AddQuestionnaireEvent extends ConnectionEvent {

	/* API TYPE */
	private String 				API_TYPE = "add_questionnaire";

	/* PROPERTY */
	private Context				mContext;

	/* DATA */
	private List<NameValuePair> nameValuePairs;

	public AddQuestionnaireEvent(Context ctx,
			String aid,
			String moid,
			String apid,
			String wmid,
			Map<String, String> answers) {

		mContext = ctx;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order", API_TYPE));
		// aid, moid and apid are sent even when null; only wmid and the answers are filtered.
		nameValuePairs.add(new BasicNameValuePair("aid", aid));
		nameValuePairs.add(new BasicNameValuePair("moid", moid));
		nameValuePairs.add(new BasicNameValuePair("apid", apid));
		if(wmid!=null)
			nameValuePairs.add(new BasicNameValuePair("wmid", wmid));
		// answers must not be null, because the loop would throw NullPointerException; an empty
		// map sends only the fixed keys. Keys become parameter names unchanged, so a keyword equal
		// to "order" or "aid" adds a second pair with that name.
		for (Map.Entry<String, String> answer : answers.entrySet()) {
			// An answer whose value is null is skipped, so an unanswered question is absent from
			// the request rather than sent empty; an empty string is still sent.
			if(answer.getValue()!=null)
				nameValuePairs.add(new BasicNameValuePair(answer.getKey(), answer.getValue()));
		}
	}

	@Override
	public void post() {
		String result = httpPost(this.nameValuePairs, mContext);
		// An exact match on "Error" decides the branch; anything else is success.
		if(result.compareTo("Error") != 0){

			if(mHandler!=null){
				Message message = Message.obtain(mHandler);
				message.what = SUCCESS;
				message.obj = result;
				Bundle bundler = new Bundle();
				bundler.putString("class", AddQuestionnaireEvent.class.getName());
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
				Bundle bundler = new Bundle();
				bundler.putString("class", AddQuestionnaireEvent.class.getName());
				message.setData(bundler);
				mHandler.sendMessage(message);
			}

		}
	}
}

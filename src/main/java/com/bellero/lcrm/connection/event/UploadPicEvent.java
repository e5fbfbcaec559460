/*
 * Uploads a member's photo by passing the file and a pair list, holding order upload_photo and
 * m_id, to FileUploadModule, which replies through a Handler. This class does not use the
 * inherited startUpload.
 */
package com.bellero.lcrm.connection.event;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bellero.lcrm.tool.UploadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadPicEvent extends UploadEvent{

	private Context mContext;
	private List<NameValuePair> nameValuePairs;
	private String API_TYPE = "";
	private File mOutFile;
	private String mMid;
	
	public UploadPicEvent(Context context, String m_id, String filePath,
			UploadCallback callback) {
		this.API_TYPE = "upload_photo";
		mContext = context;
		mCallback = callback;
		mMid = m_id;
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("order",API_TYPE));
		nameValuePairs.add(new BasicNameValuePair("m_id",m_id));
		mOutFile = new File(filePath);
	}

	@Override
	public void post() {
		FileUploadModule.getInstance().uploadFile(mOutFile, nameValuePairs, new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				// Code 1000 passes msg.obj to onFinish as a String, and 1405 calls onFaild with
				// "fail"; other codes are ignored. The callback given to the constructor is called
				// directly, so it must not be null.
				if(msg.what == 1000){
					mCallback.onFinish((String) msg.obj);
				}else if(msg.what == 1405){
					mCallback.onFaild("fail");
				}
			}
		});
	}

}

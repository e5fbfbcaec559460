/*
 * Fills a caller-owned Dialog with the shared alert layout, sets the message, the button wording
 * and an icon chosen by type, wires the button, and shows the dialog.
 */
package com.bellero.lcrmlibrary.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellero.lcrmlibrary.R;

public class LCRMDialog {
	public static void buildAlertDialog(Context context, final Dialog dialog,
			int type, String message,String btnword,View.OnClickListener listener) {
		LayoutInflater mInflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mAlertView = mInflater.inflate(R.layout.view_message_alert, null);
		dialog.setContentView(mAlertView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		RelativeLayout close = (RelativeLayout) mAlertView
				.findViewById(R.id.btn_ok);
		TextView msg = (TextView) mAlertView.findViewById(R.id.alert_msg);
		TextView btnWording = (TextView) mAlertView.findViewById(R.id.btn_wording);
		ImageView img = (ImageView) mAlertView.findViewById(R.id.alert_img);
		msg.setText(message);
		btnWording.setText(btnword);
		// Type 0 hides the icon, and types 1 to 3 each show a fixed drawable; any other value
		// leaves the icon as the layout defines it.
		if (type == 0) {
			img.setVisibility(View.GONE);
		} else if (type == 1) {
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.alert3_no);
		} else if (type == 2) {
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.alert4_yes);
		} else if (type == 3) {
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.message4);
		}
		// A null listener makes the button just dismiss the dialog; a supplied listener replaces
		// that, so it must dismiss the dialog itself if needed.
		if(listener == null){
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else{
			close.setOnClickListener(listener);
		}
		

		dialog.show();
	}
}

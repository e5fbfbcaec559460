/*
 * onCreate decodes, crops and scales at once and keeps the result in mCropped; save only writes
 * and returns it. So the bitmap is ready before the save button can be pressed.
 */
package com.bellero.lcrmlibrary.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bellero.lcrmlibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at "image-path" to the middle part of aspect "aspectX":"aspectY", scaled to
 * "outputX" x "outputY". Save returns "data" (the bitmap) and "cropimg_path" (the JPEG written).
 */
public class CropImage extends Activity {
	private Bitmap mCropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		Intent in = getIntent();
		String path = in.getStringExtra("image-path");
		Bitmap src = path == null ? null : BitmapFactory.decodeFile(path);
		// A missing path or a file that does not decode cancels the screen with RESULT_CANCELED.
		if (src == null) {
			Toast.makeText(this, "Not Support The File Format", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int aspectX = in.getIntExtra("aspectX", 1);
		int aspectY = in.getIntExtra("aspectY", 1);
		int w = src.getWidth();
		int h = src.getHeight();
		// Shrinks the side that is too long for the ratio: for 1000x600 at 1:1, 1000*1 > 600*1, so
		// w becomes 600.
		if (w * aspectY > h * aspectX) {
			w = h * aspectX / aspectY;
		} else {
			h = w * aspectY / aspectX;
		}
		// Centres the crop: in the 1000x600 example the x offset is (1000-600)/2 = 200 and y is 0.
		Bitmap crop = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
		int outX = in.getIntExtra("outputX", 0);
		int outY = in.getIntExtra("outputY", 0);
		// Scales only when "scale" is true and both outputs are positive; otherwise the unscaled
		// crop is kept.
		mCropped = (in.getBooleanExtra("scale", false) && outX > 0 && outY > 0) ? Bitmap.createScaledBitmap(crop, outX, outY, true) : crop;

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// The millisecond timestamp gives each save a new file name.
		File file = new File(getCacheDir(), "cropimg_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			mCropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent data = new Intent();
		// The bitmap goes into the result only when "return-data" is true.
		if (getIntent().getBooleanExtra("return-data", false)) {
			data.putExtra("data", mCropped);
		}
		data.putExtra("cropimg_path", file.getPath());
		setResult(RESULT_OK, data);
		finish();
	}
}

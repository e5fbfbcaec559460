/*
 * Scans QR codes from the camera and opens the matching article. onResume opens the camera and
 * attaches the preview surface. Each preview frame goes to onPreviewFrame, which tries to decode a
 * QR code from the luminance bytes. When a code is read, mLookingUp blocks further decoding and a
 * GetQRcodeEvent is queued on ConnectionService. mHandler parses the XML reply, opens
 * ArticleActivity for module 1 or 2 or shows a toast, then clears mLookingUp so scanning resumes.
 * onPause releases the camera, and the next onResume opens a new one.
 */
package tw.dorlenor.com.a78.qrcode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import tw.dorlenor.com.a78.ArticleActivity;
import tw.dorlenor.com.a78.BaseActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.connection.ConnectionService;
import tw.dorlenor.com.a78.connection.event.ConnectionEvent;
import tw.dorlenor.com.a78.connection.event.EventHandler;
import tw.dorlenor.com.a78.connection.event.GetQRcodeEvent;
import tw.dorlenor.com.a78.object.QRcodeObject;
import tw.dorlenor.com.a78.tool.Utility;

/**
 * The QR scanner (module 21): the camera's preview frames are decoded until a QR code is read; the
 * server says what the code stands for (QRcodeObject), and its article opens. A code the server
 * does not know is told and scanning goes on.
 */
public class CameraTestActivity extends BaseActivity implements View.OnClickListener, Camera.PreviewCallback, SurfaceHolder.Callback {

	private Camera mCamera;
	/**
	 * While true, frames are dropped, so at most one server lookup is in flight.
	 */
	private boolean mLookingUp = false;
	private TextView mTitle;
	private Button mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		mTitle = (TextView) findViewById(R.id.module_2_title_name);
		mBack = (Button) findViewById(R.id.btn_back);
		mTitle.setText(getIntent().getStringExtra("title"));
		mBack.setOnClickListener(this);
		((SurfaceView) findViewById(R.id.qrcode_preview)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		// The error message target is set to this activity before the base class resumes.
		ConnectionService.getInstance().setErrorMsg(this);
		super.onResume();
		// A new Camera is opened on every resume because onPause releases the previous one.
		mCamera = Camera.open();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.qrcode_preview)).getHolder();
		// When the surface already exists, as after a pause and resume, surfaceCreated will not
		// fire again. It is called directly so the preview is attached to the new camera.
		if (holder.getSurface() != null && holder.getSurface().isValid())
			surfaceCreated(holder);
		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is cleared before stopping and releasing, so no frame reaches
		// onPreviewFrame with a released camera. Setting the field to null makes surfaceCreated
		// skip while paused.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// surfaceCreated can arrive while no camera is open, for example after onPause.
			if (mCamera != null)
				mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** A preview frame (NV21: its first width x height bytes are the luminance). */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Frames that arrive while a lookup is running are dropped without decoding.
		if (mLookingUp)
			return;
		// The preview size is read from the camera each frame and gives the dimensions of the
		// luminance plane.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop covers the whole frame, and false means the image is not mirrored horizontally.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			// The decode throws a ReaderException subclass when the frame holds no readable code.
			// Reaching the next line means a code was found.
			String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// The flag is set before the lookup is queued, so the frames that follow are ignored
			// until the handler clears it.
			mLookingUp = true;
			GetQRcodeEvent event = new GetQRcodeEvent(this, Utility.getAID(), code);
			event.setHandler(mHandler);
			ConnectionService.getInstance().addAction(event);
		} catch (ReaderException e) {
			// no code in this frame
		}
	}

	EventHandler mHandler = new EventHandler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Replies from other events that share this handler are ignored, and mLookingUp is
			// left unchanged.
			if (!getClassName(msg).equals(GetQRcodeEvent.class.getName()))
				return;
			QRcodeObject item = null;
			if (msg.what == ConnectionEvent.SUCCESS) {
				try {
					// The reply is parsed as UTF-8 XML, and only the first <list> element is used.
					NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new ByteArrayInputStream(((String) msg.obj).getBytes("utf-8"))))
							.getDocumentElement().getElementsByTagName("list");
					// With no <list> element, item stays null and the code is treated as unknown.
					if (items.getLength() > 0) {
						item = new QRcodeObject();
						item.setQRcodeData(items.item(0).getChildNodes());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only moid "1" or "2" opens ArticleActivity. Any other module, or no item at all,
			// falls through to the unknown-code branch.
			if (item != null && (item.moid.equals("1") || item.moid.equals("2"))) {
				Intent intent = new Intent(CameraTestActivity.this, ArticleActivity.class);
				intent.putExtra("aid", item.aid);
				intent.putExtra("moid", item.moid);
				intent.putExtra("apid", item.apid);
				intent.putExtra("cid", item.cid);
				intent.putExtra("title", item.title);
				// clt_id and cl_id are passed only when clt_id is non-empty.
				if (item.clt_id.length() > 0) {
					intent.putExtra("clt_id", item.clt_id);
					intent.putExtra("cl_id", item.cl_id);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else if (msg.what == ConnectionEvent.SUCCESS) {
				Toast.makeText(CameraTestActivity.this, R.string.content_qrcode_unknown, Toast.LENGTH_SHORT).show();
			}
			// Cleared in every case, including after ArticleActivity starts, so decoding resumes
			// with the next frame.
			mLookingUp = false;
		}
	};

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
}

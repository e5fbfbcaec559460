/*
 * Drives CameraTestActivity by pushing synthetic preview frames through the shadow camera's
 * preview callback. show() draws a QR code, or nothing, into the luma plane of an NV21 buffer
 * sized from the camera's preview size. The screen decodes the frame, asks the server what the
 * code names, and starts that screen, or shows a toast for an unknown code. The answer comes
 * asynchronously, so the tests poll with waitFor.
 */
package tw.dorlenor.com.a78.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import tw.dorlenor.com.a78.ArticleActivity;
import tw.dorlenor.com.a78.R;
import tw.dorlenor.com.a78.qrcode.CameraTestActivity;

/** Module 21: the camera sees a QR code; the server says what it stands for; that screen opens. */
public class QRcodeTest extends ContentTestCase {

	private CameraTestActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraTestActivity.class).putExtra("title", "掃描QR");
		return Robolectric.buildActivity(CameraTestActivity.class, intent).setup().get();
	}

	/** A camera frame (NV21) showing the code, or blank. */
	private static void show(CameraTestActivity screen, String code) throws Exception {
		Field field = CameraTestActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		// The screen keeps its camera in the private field mCamera. Reflection reads it, so
		// setup() must already have opened it.
		Camera camera = (Camera) field.get(screen);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds width*height luma bytes and then half as many chroma bytes. For example,
		// 640x480 gives 307200 + 153600 = 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is the neutral chroma value. The luma bytes are overwritten just below.
		Arrays.fill(frame, (byte) 128);
		int side = Math.min(size.width, size.height);
		// A null code gives an all-false matrix, which makes the frame plain white.
		BitMatrix matrix = code == null ? new BitMatrix(side) : new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become 0 and everything else 255. Only the top-left side×side
				// square carries the code.
				frame[y * size.width + x] = (byte) (x < side && y < side && matrix.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
	}

	@Test
	public void scannedCodeOpensItsArticle() throws Exception {
		final CameraTestActivity screen = open();
		assertEquals("掃描QR", text(screen, R.id.module_2_title_name));
		show(screen, null);
		// A blank frame decodes to nothing, so no screen is started.
		assertNull(next(screen));

		show(screen, "A78-ART-2002");
		// A one-slot array carries the intent out, because the anonymous Callable may only capture
		// final locals.
		final Intent[] opened = new Intent[1];
		waitFor("the article", new Callable<Boolean>() {
			public Boolean call() {
				opened[0] = next(screen);
				return opened[0] != null;
			}
		});
		assertEquals(ArticleActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals("2002", opened[0].getStringExtra("cid"));
		assertEquals("102", opened[0].getStringExtra("apid"));
		assertEquals("夏日防曬指南", opened[0].getStringExtra("title"));
	}

	@Test
	public void unknownCodeIsToldAndScanningGoesOn() throws Exception {
		final CameraTestActivity screen = open();
		show(screen, "NOT-A-CODE");
		waitFor("the toast", new Callable<Boolean>() {
			public Boolean call() {
				return screen.getString(R.string.content_qrcode_unknown).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The unknown code starts nothing. The next scan proves that the camera is still decoding.
		assertNull(next(screen));
		show(screen, "A78-ART-2002");
		waitFor("the article", new Callable<Boolean>() {
			public Boolean call() {
				return next(screen) != null;
			}
		});
	}
}

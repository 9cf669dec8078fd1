/*
 * Drives the invoice-check screens under Robolectric against the server returned by
 * AppTestSupport.server(), signed in as a fixed phone number. form opens FpyzActivity and waits
 * until its captcha image has loaded. type fills the three fields and presses query. verdict
 * builds the result screen from the intent the form started and waits for its outcome. Each test
 * runs with WFApplication.DEBUG set to false, and tearDown sets it back to true so later classes
 * see true.
 */
package com.allelia.sndsxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allelia.common.WFApplication;
import com.allelia.sndsxx.view.dzfw.WebViewActivity;
import com.allelia.sndsxx.view.gzfw.CaptureActivity;
import com.allelia.sndsxx.view.gzfw.FpyzActivity;
import com.allelia.sndsxx.view.gzfw.FpyzFpxxActivity;
import com.allelia.sndsxx.view.gzfw.FpyzFpxxxxActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import wfstandin.WFServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {
	/**
	 * The invoice number and query code typed into the form; the scan test also expects the server
	 * to resolve its barcode to an invoice carrying these same two values.
	 */
	private static final String INVNO = "00012345";
	private static final String INVCODE = "1400123456";
	private WFServerStandIn server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
		AppTestSupport.signIn("13800000001", "x");
		// As a release build runs
		WFApplication.DEBUG = false;
	}

	@After
	public void tearDown() {
		WFApplication.DEBUG = true;
	}

	private FpyzActivity form() throws Exception {
		FpyzActivity activity = Robolectric.buildActivity(FpyzActivity.class,
				new Intent().putExtra("item_name", "发票查验")).setup().get();
		// An ACTION_UP on the confirm-code field is what makes the form fetch a captcha; the
		// obtain arguments are downTime, eventTime, action, x, y and metaState. Waiting for a
		// drawable keeps type from running before a captcha exists.
		activity.findViewById(R.id.fpyz_etConfirmCode).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		final ImageView captcha = (ImageView) activity.findViewById(R.id.fpyz_imgConfirm);
		AppTestSupport.waitFor(() -> captcha.getDrawable() != null);
		return activity;
	}

	private static void type(FpyzActivity activity, String invNo, String queryCode, String captcha) {
		((EditText) activity.findViewById(R.id.fpyz_etBillCode)).setText(invNo);
		((EditText) activity.findViewById(R.id.fpyz_etQueryCode)).setText(queryCode);
		((EditText) activity.findViewById(R.id.fpyz_etConfirmCode)).setText(captcha);
		// The click runs synchronously, so field validation and its toast have already happened
		// when type returns.
		activity.findViewById(R.id.fpyz_btnQuery).performClick();
	}

	private static FpyzFpxxxxActivity verdict(Intent intent) throws Exception {
		final FpyzFpxxxxActivity activity = Robolectric.buildActivity(FpyzFpxxxxActivity.class, intent).setup().get();
		final ListView rows = (ListView) activity.findViewById(R.id.billListView);
		final TextView hint = (TextView) activity.findViewById(R.id.billHint_txt);
		// Success fills the list adapter and failure sets the hint text; waiting on only one
		// condition would miss the other outcome.
		AppTestSupport.waitFor(() -> rows.getAdapter() != null || hint.getText().length() > 0);
		return activity;
	}

	@Test
	public void aQueryWithTheThreeFieldsShowsTheInvoiceAndItsImage() throws Exception {
		FpyzActivity activity = form();
		// getCaptcha supplies the captcha the server currently expects, so the query gets past the
		// captcha check.
		type(activity, INVNO, INVCODE, server.getCaptcha());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FpyzFpxxxxActivity.class.getName(), next.getComponent().getClassName());
		FpyzFpxxxxActivity verdict = verdict(next);
		ListView rows = (ListView) verdict.findViewById(R.id.billListView);
		// The rows are maps with a "content" key; 15 rows come back for this invoice, and row 8
		// holds the amount.
		assertEquals(15, rows.getAdapter().getCount());
		assertEquals("1170.00", ((Map<?, ?>) rows.getAdapter().getItem(8)).get("content"));

		// The image button passes both values on as billCode and queryCode, and WebViewActivity
		// puts both into the URL it loads.
		verdict.findViewById(R.id.bill_btnLookImg).performClick();
		Intent image = shadowOf(verdict).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(INVNO, image.getStringExtra("billCode"));
		assertEquals(INVCODE, image.getStringExtra("queryCode"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, image).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.contains(INVNO) && url.contains(INVCODE));
	}

	@Test
	public void aWrongCaptchaShowsTheMessage() throws Exception {
		FpyzActivity activity = form();
		type(activity, INVNO, INVCODE, "wrong");
		FpyzFpxxxxActivity verdict = verdict(shadowOf(activity).getNextStartedActivity());
		TextView hint = (TextView) verdict.findViewById(R.id.billHint_txt);
		assertEquals("验证码错误。", hint.getText().toString());
		assertTrue(hint.isShown());
		// On a failed check only the hint is visible; the details scroll view is GONE.
		assertEquals(View.GONE, verdict.findViewById(R.id.billParticular_scrollView).getVisibility());
	}

	@Test
	public void anEmptyFieldIsRefused() throws Exception {
		FpyzActivity activity = form();
		type(activity, INVNO, "", server.getCaptcha());
		// An empty query code is refused with a toast before any activity is started.
		assertEquals("请输入查询码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * NATIVE graphics mode makes Bitmap hold real pixels, which CaptureActivity needs in order to
	 * decode the barcode drawn below.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aScannedBarcodeOpensItsInvoice() throws Exception {
		FpyzActivity activity = form();
		activity.findViewById(R.id.button_scanner).performClick();
		// Both the scanner and the camera are started for a result, so their intents come from
		// getNextStartedActivityForResult.
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera app answers with its picture: a Code 128 barcode with a white margin.
		BitMatrix bars = new Code128Writer().encode("3380012345678901", BarcodeFormat.CODE_128, 400, 120);
		// A 20-pixel white border goes on every side, hence +40. For example, a 400x120 matrix
		// gives a 440x160 picture, and pixel (20,20) maps to bar (0,0).
		int w = bars.getWidth() + 40, h = bars.getHeight() + 40;
		int[] pixels = new int[w * h];
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				// The bounds checks keep bars.get inside the matrix; every pixel outside it stays
				// white.
				boolean black = x >= 20 && y >= 20 && x - 20 < bars.getWidth() && y - 20 < bars.getHeight() && bars.get(x - 20, y - 20);
				// Row-major indexing, y * w + x, is the layout Bitmap.createBitmap(int[], w, h,
				// config) reads.
				pixels[y * w + x] = black ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap picture = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
		// The picture comes back in the "data" extra, where ACTION_IMAGE_CAPTURE returns its
		// thumbnail when no output URI is given.
		shadowOf(capture).receiveResult(camera, android.app.Activity.RESULT_OK, new Intent().putExtra("data", picture));
		assertEquals(FpyzActivity.RESULT_TWOCODE, shadowOf(capture).getResultCode());

		// Passing the capture's result code and intent back to the form makes it open
		// FpyzFpxxActivity with the decoded digits as "code".
		shadowOf(activity).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(FpyzFpxxActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("3380012345678901", info.getStringExtra("code"));

		FpyzFpxxActivity invoice = Robolectric.buildActivity(FpyzFpxxActivity.class, info).setup().get();
		final ListView rows = (ListView) invoice.findViewById(R.id.bill_listview);
		AppTestSupport.waitFor(() -> rows.getAdapter() != null);
		// Row 1 of the invoice screen holds the invoice number the server found for the barcode.
		assertEquals(INVNO, ((Map<?, ?>) rows.getAdapter().getItem(1)).get("content"));
		// This screen has its own captcha, loaded by the same touch; only the extras of the intent
		// started by OK are checked.
		invoice.findViewById(R.id.billInfo_etConfirmCode).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		final ImageView captcha = (ImageView) invoice.findViewById(R.id.billInfo_imgConfirmCode);
		AppTestSupport.waitFor(() -> captcha.getDrawable() != null);
		((EditText) invoice.findViewById(R.id.billInfo_etConfirmCode)).setText("1234");
		invoice.findViewById(R.id.billInfo_btnok).performClick();
		Intent query = shadowOf(invoice).getNextStartedActivity();
		assertEquals(INVNO, query.getStringExtra("paramOne"));
		assertEquals(INVCODE, query.getStringExtra("paramTwo"));
	}
}

/*
 * Tests background services and helper classes one at a time under Robolectric, with the server
 * from AppTestSupport. The service tests share two helpers. call builds the request Intent with
 * adapter, procedure, parameters and a UUID of 42, which every result broadcast must echo.
 * awaitBroadcast listens for the finished broadcast while a service is started. The other tests
 * work on files in a TemporaryFolder: camera and picked images in ImagePluginActionDialog, a zip
 * round trip, the zero-declaration XML, a page download, a list adapter, and detecting a file's
 * type from its content.
 */
package com.allelia.sndsxx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.allelia.common.service.ServiceConstants;
import com.allelia.common.service.WFInitAndLoginService;
import com.allelia.common.service.WFInvokeProcedureService;
import com.allelia.sndsxx.adapter.QZFindAdapter;
import com.allelia.sndsxx.bean.ZeroDeclare;
import com.allelia.sndsxx.bean.ZeroDeclareList;
import com.allelia.sndsxx.common.AsyncDownloadFile;
import com.allelia.sndsxx.utils.XMLHelper;
import com.allelia.sndsxx.xmpp.chat.plugin.ImagePluginActionDialog;
import com.allelia.sndsxx.xmpp.message.WrappedMessage;
import com.allelia.sndsxx.xmpp.provider.ChatProvider;
import com.allelia.sndsxx.xmpp.util.FileUtilities;
import com.allelia.sndsxx.xmpp.util.MediaUtilities;
import com.allelia.util.zip.UnZipper;
import com.allelia.util.zip.Zipper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import wfstandin.WFServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ServicesAndUtilitiesTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private WFServerStandIn server;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.server();
	}

	/**
	 * The receiver is registered before start runs, so a broadcast sent while the service starts
	 * cannot be missed. Only the first broadcast received is returned.
	 */
	private static Intent awaitBroadcast(String action, Runnable start) throws Exception {
		final List<Intent> received = new ArrayList<Intent>();
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter(action));
		start.run();
		AppTestSupport.waitFor(() -> !received.isEmpty());
		return received.get(0);
	}

	/**
	 * The UUID is fixed at 42 so each test can check that the service copies the caller's id into
	 * its reply.
	 */
	private static Intent call(String procedure, String... params) {
		return new Intent().putExtra(ServiceConstants.ADAPTER, "snds").putExtra(ServiceConstants.PROCEDURE, procedure)
				.putExtra(ServiceConstants.PARAMETERS, params).putExtra(ServiceConstants.UUID, 42L);
	}

	@Test
	public void theInvokeServiceBroadcastsTheResultWithItsUuid() throws Exception {
		Intent result = awaitBroadcast(WFInvokeProcedureService.WF_INVOKE_PROCEDURE_SERVICE_FINISHED, () -> Robolectric
				.buildService(WFInvokeProcedureService.class, call("sc_cjwt", "1")).create().startCommand(0, 1));
		// The default of -1 makes a reply without a UUID fail the assertion rather than pass by
		// chance.
		assertEquals(42L, result.getLongExtra(ServiceConstants.UUID, -1));
		JSONObject json = new JSONObject(result.getStringExtra(ServiceConstants.JSON_RESULT));
		// The count of 3 is what the server data holds for sc_cjwt page 1.
		assertEquals("3", json.getJSONObject("pageinfo").getString("records_count"));
	}

	@Test
	public void theInitAndLoginServiceBroadcastsSuccessWithItsUuid() throws Exception {
		Intent result = awaitBroadcast(WFInitAndLoginService.WF_INIT_LOGIN_SERVICE_FINISHED, () -> Robolectric
				.buildService(WFInitAndLoginService.class, call("getBannerImages")).create().startCommand(0, 1));
		assertEquals(42L, result.getLongExtra(ServiceConstants.UUID, -1));
		assertTrue(result.getBooleanExtra(WFInitAndLoginService.WF_INIT_LOGIN_ISSUCCEED, false));
	}

	/**
	 * Covers three cases: a known procedure with a parameter the server refuses, and an unknown
	 * procedure on each of the two services. The success flag is read with a default of true, so a
	 * broadcast missing the flag would fail the assertions.
	 */
	@Test
	public void aRefusalOrAFailureIsBroadcastAsFinishedWithItsUuid() throws Exception {
		Intent refused = awaitBroadcast(WFInitAndLoginService.WF_INIT_LOGIN_SERVICE_FINISHED, () -> Robolectric
				.buildService(WFInitAndLoginService.class, call("sc_bszn_list", "nosuch", "1")).create().startCommand(0, 1));
		assertEquals(42L, refused.getLongExtra(ServiceConstants.UUID, -1));
		assertFalse(refused.getBooleanExtra(WFInitAndLoginService.WF_INIT_LOGIN_ISSUCCEED, true));

		Intent failed = awaitBroadcast(WFInitAndLoginService.WF_INIT_LOGIN_SERVICE_FINISHED, () -> Robolectric
				.buildService(WFInitAndLoginService.class, call("nosuch")).create().startCommand(0, 1));
		assertEquals(42L, failed.getLongExtra(ServiceConstants.UUID, -1));
		assertFalse(failed.getBooleanExtra(WFInitAndLoginService.WF_INIT_LOGIN_ISSUCCEED, true));

		Intent invoked = awaitBroadcast(WFInvokeProcedureService.WF_INVOKE_PROCEDURE_SERVICE_FINISHED, () -> Robolectric
				.buildService(WFInvokeProcedureService.class, call("nosuch")).create().startCommand(0, 1));
		assertEquals(42L, invoked.getLongExtra(ServiceConstants.UUID, -1));
		// The invoke service reports a failure as an empty JSON_RESULT string while still sending
		// its UUID.
		assertEquals("", invoked.getStringExtra(ServiceConstants.JSON_RESULT));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoFromACameraThatAnswersWithoutItsBitmapIsReadFromTheFile() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ImagePluginActionDialog.class)
				.putExtra("CHAT_FROM_JABBERID", "13800000001@localhost");
		ImagePluginActionDialog dialog = Robolectric.buildActivity(ImagePluginActionDialog.class, open).setup().get();
		// The path 拍照 asks the camera to write; the camera's own intent, with a file:// output,
		// does not start under Robolectric.
		File photo = temp.newFile("msg_photo.jpg");
		// imgPath is private, so reflection sets the path the dialog will read once the camera
		// answers.
		Field imgPath = ImagePluginActionDialog.class.getDeclaredField("imgPath");
		imgPath.setAccessible(true);
		imgPath.set(dialog, photo.getPath());
		FileOutputStream out = new FileOutputStream(photo);
		// Writes a real 640 x 480 JPEG so the dialog finds a decodable image at imgPath.
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The empty Intent is a camera answer with no bitmap in it. The result must therefore come
		// from the file at imgPath, whose path is returned unchanged, together with a thumbnail
		// that now exists.
		dialog.onActivityResult(800, Activity.RESULT_OK, new Intent());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(photo.getPath(), shadowOf(dialog).getResultIntent().getStringExtra("KEY_IMAGE_FILENAME"));
		assertTrue(new File(shadowOf(dialog).getResultIntent().getStringExtra("KEY_IMAGE_THUMBNAIL_FILENAME")).exists());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickedPictureIsResizedWithItsThumbnail() throws Exception {
		File source = temp.newFile("picked.png");
		FileOutputStream out = new FileOutputStream(source);
		// A 1600 x 1200 PNG is larger than both size limits checked below, so both outputs have to
		// be scaled down.
		Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		Intent open = new Intent(RuntimeEnvironment.getApplication(), ImagePluginActionDialog.class)
				.putExtra("CHAT_FROM_JABBERID", "13800000001@localhost");
		ActivityController<ImagePluginActionDialog> controller = Robolectric.buildActivity(ImagePluginActionDialog.class, open).setup();
		controller.get().findViewById(R.id.select_one).performClick();
		// The picker outlives the activity, which is made anew and gets the answer.
		ImagePluginActionDialog dialog = controller.recreate().get();
		// The picked file arrives as a file Uri in the result data, delivered to the recreated
		// activity.
		dialog.onActivityResult(801, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));

		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		File image = new File(shadowOf(dialog).getResultIntent().getStringExtra("KEY_IMAGE_FILENAME"));
		File thumbnail = new File(shadowOf(dialog).getResultIntent().getStringExtra("KEY_IMAGE_THUMBNAIL_FILENAME"));
		// The output paths come from the dialog rather than the TemporaryFolder rule, so they are
		// deleted here even when an assertion fails.
		try {
			byte[] bigBytes = Files.readAllBytes(image.toPath());
			byte[] smallBytes = Files.readAllBytes(thumbnail.toPath());
			Bitmap big = BitmapFactory.decodeByteArray(bigBytes, 0, bigBytes.length);
			Bitmap small = BitmapFactory.decodeByteArray(smallBytes, 0, smallBytes.length);
			// 1600 x 1200 fits 768 x 1280 at 768 x 576, and 72 x 128 at 72 x 54.
			assertEquals(768, big.getWidth());
			assertEquals(576, big.getHeight());
			assertEquals(72, small.getWidth());
			assertEquals(54, small.getHeight());
			// Besides the pixel sizes, each output file must also fit the byte limits in
			// MediaUtilities.
			assertTrue(image.length() <= MediaUtilities.IMAGE_MAX_SIZE);
			assertTrue(thumbnail.length() <= MediaUtilities.IMAGE_THUMBNAIL_MAX_SIZE);
		} finally {
			image.delete();
			thumbnail.delete();
		}
	}

	@Test
	public void zipperThenUnzipperGivesTheTreeBack() throws Exception {
		// The tree holds a UTF-8 text file at the top and a binary file in a subfolder. After
		// unpacking, both appear directly under the target, so entries are stored relative to the
		// added folder.
		File tree = temp.newFolder("tree");
		new File(tree, "sub").mkdirs();
		Files.write(new File(tree, "a.txt").toPath(), "第一".getBytes("UTF-8"));
		Files.write(new File(tree, "sub/b.bin").toPath(), new byte[] { 1, 2, 3 });
		File zip = temp.newFile("tree.zip");
		Zipper zipper = new Zipper(new FileOutputStream(zip));
		zipper.addFolder(tree);
		zipper.close();

		File target = temp.newFolder("out");
		UnZipper.getInstance().unpack(zip, target);
		assertArrayEquals("第一".getBytes("UTF-8"), Files.readAllBytes(new File(target, "a.txt").toPath()));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(target, "sub/b.bin").toPath()));
	}

	@Test
	public void theZeroDeclarationXmlHoldsTheSelectedItems() {
		// The list holds one selected item and one unselected item. The XML must begin with the
		// GBK header and the sid and arrayList attributes, and must contain only the selected item
		// plus the properties value.
		ZeroDeclareList list = new ZeroDeclareList();
		list.sid = "zero.save";
		list.arrayList = new ZeroDeclareList.DataList();
		list.arrayList.name = "sbxx";
		list.properties = Arrays.asList("P001", "1");
		ZeroDeclare selected = new ZeroDeclare();
		selected.isSelect = true;
		selected.taxtypemc = "增值税";
		selected.taxfinal = "0.00";
		ZeroDeclare skipped = new ZeroDeclare();
		skipped.taxtypemc = "消费税";
		list.arrayList.vo.add(selected);
		list.arrayList.vo.add(skipped);

		String xml = XMLHelper.createXml(list);
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"GBK\"?><rootVo sid=\"zero.save\"><head></head><arrayList name=\"sbxx\"><vo>"));
		assertTrue(xml, xml.contains("增值税") && !xml.contains("消费税") && xml.contains("P001"));
		// Equal first and last indexes mean name="taxpayed" occurs at most once, since both are -1
		// if it is absent and both are the same position if it appears once.
		assertEquals(xml, xml.indexOf("name=\"taxpayed\""), xml.lastIndexOf("name=\"taxpayed\""));
	}

	@Test
	public void asyncDownloadFileSavesThePageAndReportsItsProgress() throws Exception {
		// The pages folder does not exist under the temporary root, so the download must create it
		// before writing the file.
		File file = new File(temp.getRoot(), "pages/cjwt1.html");
		final List<String> progress = new ArrayList<String>();
		// A one-element array lets the anonymous callback set a flag that the waitFor lambda can
		// read.
		final boolean[] done = new boolean[1];
		new AsyncDownloadFile(new AsyncDownloadFile.AsyncDownloadCallback() {
			@Override
			public void onPostCallback(String response) {
				done[0] = true;
			}

			@Override
			public void onProgressUpdateCallback(String... values) {
				progress.addAll(Arrays.asList(values));
			}
		}).execute(server.baseUrl() + "/pages/cjwt/1", file.getPath());
		AppTestSupport.waitFor(() -> done[0]);
		// Exactly two progress messages must arrive, the start message before the finish message.
		assertEquals(Arrays.asList("下载文件开始 ...", "下载文件完成 ..."), progress);
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("网上申报后如何缴款？"));
	}

	@Test
	public void qzFindRowsCarryTheirStrings() {
		// With a null convertView the adapter must build a row itself, and position 1 must show
		// the second string.
		QZFindAdapter adapter = new QZFindAdapter(RuntimeEnvironment.getApplication(), new String[] { "增值税", "消费税" });
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		assertEquals("消费税", ((TextView) adapter.getView(1, null, parent)).getText().toString());
	}

	@Test
	public void anImageMessageIsNotTakenForALocation() throws Exception {
		File png = temp.newFile("photo.png");
		// The file holds only twelve header bytes and no image data, yet getFileTypeFromContent
		// must classify it as an image.
		Files.write(png.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n', 0, 0, 0, 0x0d });
		WrappedMessage location = new WrappedMessage();
		location.setLocationBody("张三", "13800000001@localhost", "13800000002@localhost", "112.55", "37.87");
		// The location type is read from the JSON body that setLocationBody builds. The image's
		// detected type must not equal it.
		int locationType = new JSONObject(location.getBody()).getInt("type");
		assertEquals(ChatProvider.ChatsConstants.MESSAGE_TYPE_IMAGE, FileUtilities.getFileTypeFromContent(png));
		assertNotEquals(locationType, FileUtilities.getFileTypeFromContent(png));
	}
}

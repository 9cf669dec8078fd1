/*
 * Checks a package's installed version against the latest version that a remote procedure reports,
 * and when the remote one is newer it offers, downloads and opens the installer for the new APK.
 * onStartCommand turns intent extras into an UpdateMessage and posts CHECK_VERSION to
 * AutoUpdateHandler. getLatestVersion reads the local version code and invokes the remote
 * procedure, whose callback passes both versions to updateToLatest. A newer version posts
 * SHOW_UPDATE_DIALOG, and confirming that dialog starts a thread that downloads the file, reports
 * progress and launches the install; a failure comes back to the handler as DOWN_ERROR. All status
 * and progress for one package share one notification, whose id Constants maps from the package
 * name.
 */
package com.allelia.sndsxx;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.allelia.common.WFApplication;
import com.allelia.sndsxx.common.Constants;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFFailResponse;
import com.allelia.wfclient.api.WFProcedureInvocationData;
import com.allelia.wfclient.api.WFProcedureInvocationResult;
import com.allelia.wfclient.api.WFResponse;
import com.allelia.wfclient.api.WFResponseListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends Service {
	
	private static final String LOG_TAG = UpdateService.class.getName();

	private static final String ERROR_UNDATAINFO = "获取服务器更新信息失败!";
	private static final String ERROR_DOWNLOAD = "下载新版本失败!";
	private static final String DOWNLOADED = "下载完成，准备安装！";
	private static final String NOT_UPGRADE = "版本号高于或等于服务器，无需升级!";
	
	/**
	 * Ticker text passed to every notification this service delivers.
	 */
	private static final String UPDATING = "版本更新";
	
	/*
	  handle message
	 *  */
	private static final int CHECK_VERSION = 0;
	/*
	  display updateDialog
	 *  */
	private static final int SHOW_UPDATE_DIALOG = 1;
	/**
	 *  download failed
	 */
	private static final int DOWN_ERROR = 2;
	private static final int CANCEL_CHECK_VERSION = 3;

	/**
	 * Created in onCreate, which runs on the main thread, so its messages and posted runnables run
	 * on the main looper; other threads use it to hand dialogs and toasts back to the UI thread.
	 */
	private AutoUpdateHandler autoUpdateHandler;
	
	private NotificationManager updateNotificationManager = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		autoUpdateHandler = new AutoUpdateHandler(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A START_STICKY restart can deliver a null intent, so a check starts only for an intent
		// that carries extras.
		if(intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			String packageName = bundle.getString("PACKAGE_NAME");
			// Silent mode hides the check and version notifications and toasts, but a newer
			// version still brings up the dialog and the download progress.
			boolean silent = bundle.getBoolean("PACKAGE_UPDATE_IS_SILENT", false);
			// Lets the check go ahead for a package that is not installed; its local version code
			// then stays -1, so any remote code of 0 or more counts as newer.
			boolean updateEvenNotInstall = bundle.getBoolean("PACKAGE_UPDATE_EVEN_NOTINSTALL", false);
			// build update object
			UpdateMessage um = new UpdateMessage(packageName, silent, updateEvenNotInstall);
			Message msg = new Message();
			msg.what = CHECK_VERSION;
			msg.obj = um;
			msg.arg1 = startId;
			// Queued rather than called directly, so onStartCommand returns before the check runs.
			autoUpdateHandler.sendMessage(msg);
		}
		
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep a destroyed service
	 * reachable; messages that arrive after that are dropped by the null check below.
	 */
	static class AutoUpdateHandler extends Handler {

		private final WeakReference<UpdateService> mService;

		public AutoUpdateHandler(UpdateService service) {
			mService = new WeakReference<UpdateService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			UpdateService updateService = mService.get();
			if(updateService != null) {
				switch (msg.what) {
				case CHECK_VERSION:
					// The type of msg.obj depends on what: an UpdateMessage for CHECK_VERSION and
					// an UpdateInfo for the other two cases.
					UpdateMessage um = (UpdateMessage) msg.obj;
					updateService.getLatestVersion(um);
					break;

				case SHOW_UPDATE_DIALOG:
					UpdateInfo ui = (UpdateInfo) msg.obj;
					updateService.showUpdateDialog(ui);
					break;

				case DOWN_ERROR:
					UpdateInfo failed = (UpdateInfo) msg.obj;
					// Replaces the package's progress notification with the download error and
					// also shows it as a toast.
					updateService.deliverNotification(UPDATING, "下载新版本" + failed.getName(), ERROR_DOWNLOAD, Constants.PACKAGE_NOTIFICATION_MAPPING.get(failed.packageName));
					SndsApplication.displayMsgWithoutLooper(updateService, ERROR_DOWNLOAD);
					break;
				}
				
			}
		}

	}

	/**
	 * Runs on the download thread and streams the URL into the app's files directory, naming the
	 * file after the URL's last path segment (".../x/app.apk" gives app.apk). When external
	 * storage is not mounted, nothing is fetched and null is returned. Connection and I/O
	 * exceptions propagate to downLoadApk after the finally block disconnects and closes the
	 * streams.
	 */
	private File downloadFromServer(UpdateInfo ui) throws Exception {

		String path = ui.getUrl();

		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpURLConnection conn = null;
		InputStream input = null;
		File file = null;
		FileOutputStream fileOutStream = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				URL url = new URL(path);
				conn = (HttpURLConnection) url.openConnection();
				if (currentSize > 0) {
					conn.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
				}

				// A connect taking longer than 5 s, or a gap of more than 10 s between reads,
				// throws, which ends in the DOWN_ERROR path.
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				// getContentLength returns -1 when the server sends no length.
				updateTotalSize = conn.getContentLength();
				
				input = conn.getInputStream();
				String newFileName = path.substring(path.lastIndexOf("/") + 1);
				// The app's own files, which no other app can replace before the install; readable
				// by the installer.
				file = new File(getFilesDir(), newFileName);

				// Any earlier file with the same name is overwritten.
				fileOutStream = new FileOutputStream(file);

				bufferedInputStream = new BufferedInputStream(input);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = bufferedInputStream.read(buffer)) != -1) {
					fileOutStream.write(buffer, 0, len);
					
					totalSize += len;
					
					// report progress in steps of roughly 10%
					// Without a length from the server only the final 100% is shown.
					if (updateTotalSize > 0 && (downloadCount == 0 || (int) (100 * totalSize / updateTotalSize) - 10 > downloadCount)) {
						downloadCount += 10;
						deliverNotification(UPDATING, "下载新版本" + ui.getName(), (int) (100 * totalSize / updateTotalSize) + "%", Constants.PACKAGE_NOTIFICATION_MAPPING.get(ui.packageName));
					}
				}
				
				deliverNotification(UPDATING, "下载新版本" + ui.getName(), "100%", Constants.PACKAGE_NOTIFICATION_MAPPING.get(ui.packageName));
				// Made readable by all users so the installer, a separate process, can open it
				// from the app's private directory.
				file.setReadable(true, false);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (fileOutStream != null) {
				fileOutStream.close();
			}
			if(bufferedInputStream != null) {
				bufferedInputStream.close();
			}
			if (input != null) {
				input.close();
			}
		}

		return file;
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because a Service has no activity task to start the
	 * installer in; the package's progress notification is removed once the installer has been
	 * started.
	 */
	private void installApk(UpdateInfo ui, File file) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
		updateNotificationManager.cancel(Constants.PACKAGE_NOTIFICATION_MAPPING.get(ui.packageName));
	}

	/**
	 * Runs on the main thread through CHECK_VERSION. The remote reply is handled later in the WF
	 * client's listener, which calls updateToLatest with the local and remote versions.
	 */
	protected void getLatestVersion(final UpdateMessage um) {
		final String packageName = um.packageName;
		final boolean silent = um.silent;
		boolean updateEvenNotInstall = um.updateEvenNotInstall;
		
		final UpdateInfo localInfo = new UpdateInfo();
		
		if(!silent) {
			deliverNotification(UPDATING, "检查更新", "正在获取版本信息", Constants.PACKAGE_NOTIFICATION_MAPPING.get(um.packageName));
		}
		
		PackageManager pm = getPackageManager();
		boolean installed = false;
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
			
			// get local version code
			localInfo.versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {}

		Log.i(LOG_TAG, "Local version code of package " + packageName + " is " + localInfo.versionCode);
		
		// When the package is missing and no update was asked for, the "checking" notification is
		// cleared and nothing else happens.
		if(!updateEvenNotInstall && !installed) {
			updateNotificationManager.cancel(Constants.PACKAGE_NOTIFICATION_MAPPING.get(um.packageName));
			return;
		}
		
		WFClient wfClient = WFApplication.wfClient;
		WFProcedureInvocationData invocationData = new WFProcedureInvocationData(
				"mapm", "getLatestPackageInfo");
		// For this one package the server is asked about a different package name, but the result
		// is still tagged with the requested packageName. Apart from that parameter and the extra
		// printing, both branches do the same thing.
		if(packageName.equals("com.allelia.sndsxx")){
			String[] params = {"com.allelia.snds"};
			invocationData.setParameters(params);
			wfClient.connectAndInvokeProcedure(invocationData,
					new WFResponseListener() {
						@Override
						public void onSuccess(WFResponse response) {
							try {
		
								JSONObject resObject = ((WFProcedureInvocationResult) response)
										.getResult();
								System.out.println("resObject    "+resObject);
								// A reply that is not successful or has no versionCode is ignored,
								// and the notification stays as it was. A missing name,
								// versionName, url or desc throws JSONException, which is only
								// logged.
								if (resObject.getBoolean("isSuccessful")
										&& resObject.has("versionCode")) {
		
									UpdateInfo updateInfo = new UpdateInfo();
									updateInfo.setPackageName(packageName);
									updateInfo.setName(resObject.getString("name"));
									updateInfo.setVersionCode(resObject.getInt("versionCode"));
									updateInfo.setVersionName(resObject.getString("versionName"));
									updateInfo.setUrl(resObject.getString("url"));
									System.out.println("resObject.getString  url     " + resObject.getString("url"));
									updateInfo.setDescription(resObject.getString("desc"));
									
									Log.i(LOG_TAG, "Remote version code of package " + packageName + " is " + updateInfo.versionCode);
									
									updateToLatest(um, localInfo, updateInfo);
								}
		
							} catch (JSONException e) {
								Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
							}
						}
		
						@Override
						public void onFailure(WFFailResponse response) {
							// Failure is reported only in non-silent mode; a silent check fails
							// without any sign to the user.
							if(!silent) {
								deliverNotification(UPDATING, "获取版本信息失败", "获取版本信息失败，请从设置->检查更新重试！", Constants.PACKAGE_NOTIFICATION_MAPPING.get(um.packageName));
							}
						}
					});		
		}
		else
		{
		
		String[] params = {packageName};
		invocationData.setParameters(params);
		wfClient.connectAndInvokeProcedure(invocationData,
				new WFResponseListener() {
					@Override
					public void onSuccess(WFResponse response) {
						try {
	
							JSONObject resObject = ((WFProcedureInvocationResult) response)
									.getResult();
							
							if (resObject.getBoolean("isSuccessful")
									&& resObject.has("versionCode")) {
	
								UpdateInfo updateInfo = new UpdateInfo();
								updateInfo.setPackageName(packageName);
								updateInfo.setName(resObject.getString("name"));
								updateInfo.setVersionCode(resObject.getInt("versionCode"));
								updateInfo.setVersionName(resObject.getString("versionName"));
								updateInfo.setUrl(resObject.getString("url"));
								System.out.println("resObject.getString  url     " + resObject.getString("url"));
								updateInfo.setDescription(resObject.getString("desc"));
								
								Log.i(LOG_TAG, "Remote version code of package " + packageName + " is " + updateInfo.versionCode);
								
								updateToLatest(um, localInfo, updateInfo);
							}
	
						} catch (JSONException e) {
							Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
						}
					}
	
					@Override
					public void onFailure(WFFailResponse response) {
						if(!silent) {
							deliverNotification(UPDATING, "获取版本信息失败", "获取版本信息失败，请从设置->检查更新重试！", Constants.PACKAGE_NOTIFICATION_MAPPING.get(um.packageName));
						}
					}
				});
		}
	}

	/**
	 * Compares version codes. For example, local 5 and remote 6 offer the update, while local 5
	 * and remote 5 report the package as already up to date. A package that is not installed has
	 * local -1.
	 */
	public void updateToLatest(UpdateMessage um, UpdateInfo localInfo, UpdateInfo ui) {
		int currentVersionCode = localInfo.versionCode;
		int latestVersionCode = ui.getVersionCode();
		
		// A remote code of -1 or lower is treated as no matching package found on the server.
		if(latestVersionCode > -1) {
			// 找到相应的application apk包
			if (latestVersionCode > currentVersionCode) {
				if(!um.silent) {
					deliverNotification(UPDATING, "发现新版本", ui.getDescription(), Constants.PACKAGE_NOTIFICATION_MAPPING.get(ui.packageName));
				}
				
				Message msg = new Message();
				msg.what = SHOW_UPDATE_DIALOG;
				msg.obj = ui;
				// The dialog must be built on the main thread, but this method may run on the
				// client's callback thread, so it goes through the handler.
				autoUpdateHandler.sendMessage(msg);
				
			} else { //current version code is the lastest
				if(!um.silent) {
					updateNotificationManager.cancel(Constants.PACKAGE_NOTIFICATION_MAPPING.get(ui.packageName));
					showMsg(ui.getName() + "已经是最新版本。");
				}
			}
		} else {
			if(!um.silent) {
				deliverNotification(UPDATING, "获取版本错误", "没有找到相应的应用包！", Constants.PACKAGE_NOTIFICATION_MAPPING.get(ui.packageName));
				updateNotificationManager.cancel(Constants.PACKAGE_NOTIFICATION_MAPPING.get(ui.packageName));
				showMsg("没有找到相应的应用包！");
			}
		}
	}

	/** Called on the WF client's thread: the toast is shown from the main thread. */
	private void showMsg(final String message) {
		autoUpdateHandler.post(new Runnable() {
			@Override
			public void run() {
				SndsApplication.displayMsgWithoutLooper(UpdateService.this, message);
			}
		});
	}

	/**
	 * Runs on the main thread through SHOW_UPDATE_DIALOG. Confirming starts the download, and
	 * cancelling only dismisses the dialog, leaving any "new version" notification in place.
	 */
	protected void showUpdateDialog(final UpdateInfo ui) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(ui.getName() + "版本升级");
		builder.setMessage(ui.getDescription());
		// update immediately
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.i(LOG_TAG, "下载新版本程序!");

				// Shows 0% at once, since the first progress report comes only after the first
				// chunk has been read.
				deliverNotification(UPDATING, "下载新版本" + ui.getName(), "0%", Constants.PACKAGE_NOTIFICATION_MAPPING.get(ui.packageName));
				downLoadApk(ui);
				dialog.dismiss();
			}
		});

		// update later
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		// 显示版本升级alertDialog
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();

	}

	/**
	 * Runs the download and the install on a new thread. Any exception from either step becomes a
	 * DOWN_ERROR message, so the error notification and toast are shown from the main thread.
	 */
	protected void downLoadApk(final UpdateInfo ui) {
		new Thread() {
			@Override
			public void run() {
				super.run();

				try {
					File file = downloadFromServer(ui);

					sleep(1000);
					installApk(ui, file);

				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					msg.obj = ui;
					autoUpdateHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Posting with the same id replaces the existing notification, which is how progress updates
	 * in place. The bare Notification only carries the icon and ticker into the builder.
	 */
	private void deliverNotification(String ticketText, String contentTitle, String contentText, int id) {
		Notification updateNotification = new Notification();

		updateNotification.icon = R.drawable.ic_launcher;
		updateNotification.tickerText = ticketText;
		// setLatestEventInfo is gone from the SDK since API 23; the builder sets the same fields.
		updateNotification = new Notification.Builder(getApplicationContext()).setSmallIcon(updateNotification.icon)
				.setTicker(updateNotification.tickerText).setContentTitle(contentTitle).setContentText(contentText).getNotification();
		updateNotificationManager.notify(id, updateNotification);
	}
	
	/**
	 * Carries the start request's extras from onStartCommand to getLatestVersion inside the
	 * CHECK_VERSION message.
	 */
	class UpdateMessage {
		public String packageName;
		public boolean silent;
		public boolean updateEvenNotInstall;
		
		public UpdateMessage() {}
		public UpdateMessage(String packageName, boolean isSilent, boolean isUpdateEvenNotInstall) {
			this.packageName = packageName;
			silent = isSilent;
			updateEvenNotInstall = isUpdateEvenNotInstall;
		}
	}
	
	/**
	 * Holds both the local version, where only versionCode is filled in, and the remote package
	 * info; versionCode stays -1 until it is set.
	 */
	public class UpdateInfo {
		private String name;
		private String packageName;
		private int versionCode = -1;
		private String versionName;
		private String url;
		private String description;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPackageName() {
			return packageName;
		}
		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
		public int getVersionCode() {
			return versionCode;
		}
		public void setVersionCode(int versionCode) {
			this.versionCode = versionCode;
		}
		public String getVersionName() {
			return versionName;
		}
		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getDescription() {
			return description;
		}
		public void setDescription(String description) {
			this.description = description;
		}
	}
}

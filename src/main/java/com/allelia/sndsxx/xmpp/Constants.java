/*
 * Fixed folder paths, timings and default values used by the messaging code. Storage paths hang
 * off a fixed root on the SD card, and FOLDERS_PREREQUISITE lists them for
 * BreezeApplication.checkFoldersPrerequisite to create. The database directory is computed once,
 * when the class initializes, from BreezeApplication.PACKAGE_NAME. Timing values are in
 * milliseconds.
 */
package com.allelia.sndsxx.xmpp;

import android.os.Environment;

import java.io.File;

public class Constants {

	public static final String ROOT_FOLDER = "snds";
	public static final String STRING_SLASH_XIM = "/" + ROOT_FOLDER;

	public static final String SDCARD_LOCATION = "/mnt/sdcard";
	public static final String ROOT_DIR = SDCARD_LOCATION + File.separator + ROOT_FOLDER;

	public static final String FOLDER_XIM = ROOT_DIR + File.separator + "breeze";

	public static final String FOLDER_VOICE = FOLDER_XIM + File.separator + "voice";
	public static final String FOLDER_VIDEO = FOLDER_XIM + File.separator + "video";
	public static final String FOLDER_IMAGE = FOLDER_XIM + File.separator + "image";
	public static final String FOLDER_ATTACHMENT = FOLDER_XIM + File.separator + "attachment";
	/**
	 * Ordered parent first, since each folder is created with a single-level mkdir.
	 */
	public static final String[] FOLDERS_PREREQUISITE = { ROOT_DIR, FOLDER_XIM, FOLDER_VOICE, FOLDER_VIDEO, FOLDER_IMAGE, FOLDER_ATTACHMENT };

	/**
	 * Fixed at class initialization: with the data directory "/data" and package
	 * "com.allelia.snds" this gives "/data/data/com.allelia.snds/databases", and a later change to
	 * PACKAGE_NAME is not reflected.
	 */
	public static final String SQLITE_DATABASE_FILE_DIR = File.separator + "data" + Environment.getDataDirectory().getAbsolutePath() + File.separator + BreezeApplication.PACKAGE_NAME
			+ File.separator + "databases";

	// 前端对话框，单条消息最短时间
	public static final int MESSAGE_TOO_SHORT_DISPLAY_TIME = 1 * 1000;
	
	public static final int PLUGIN_WINDOW_HEIGHT = 220;

	// 语音输入时长（毫秒）
	public static final int CHAT_VOICE_RECORD_MAX_ALARM = 50 * 1000;
	/**
	 * The alarm value sits 10 seconds below this 60-second cap.
	 */
	public static final int CHAT_VOICE_RECORD_MAX = 60 * 1000;
	/**
	 * Recordings shorter than one second fall under this minimum.
	 */
	public static final int CHAT_VOICE_RECORD_MIN = 1 * 1000;

	// 语音读音量的频率
	public static final int CHAT_VOICE_VOLUMN_POLL_INTERVAL = 300;

	// 延迟后才提示新消息
	public static final int DELAY_NEWMSG = 1000;

	public static final int DIP_INCREASEMENT_PERSECOND = 3;
	public static final int MAX_DIP_INCREASEMENT_PERSECOND = 60 * 3;
	public static final double EMA_FILTER = 0.6;

	public static final boolean BREEZE_DEFAULT_MESSAGE_CARBON = true;
	public static final String BREEZE_DEFAULT_RESOURCE_NAME = "Breeze";
	public static final int BREEZE_DEFAULT_RESOURCE_PRIORITY = 0;

	/**
	 * 180 seconds.
	 */
	public static final int SMACK_FILE_TRANSFER_RESPONSE_TIMEOUT = 180 * 1000;
	
	public static final String CHAT_FROM_JABBERID = "CHAT_FROM_JABBERID";
	public static final String FILE_PREFIX = "msg_";

	/**
	 * Not final, so other code can reassign it.
	 */
	public static String SUFFIX_THUMBNAIL = ".thumbnail";
	
	/**
	 * These match the "dark" and "light" values in ThemePrefs.
	 */
	public static final String THEME_DARK = "dark";
	public static final String THEME_LIGHT = "light";
}

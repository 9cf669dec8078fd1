/*
 * Gathers app-wide constants: timeouts, key strings, package names of related apps, a
 * package-to-notification-index map, an upgrade status enum and adapter names. Two upgrade URIs
 * are read from SndsApplication.appConfig while the class initialises. That config must therefore
 * be ready before any code first touches Constants.
 */
package com.allelia.sndsxx.common;

import com.allelia.sndsxx.SndsApplication;

import java.util.HashMap;

public class Constants {

	public static final int WF_REQUEST_TIMEOUT = 60000;
	public static final int SESSION_TIMEOUT = 1500000;

	public static final String DEVICE_PREFIX_ZHONGFU = "ZHONGFU_SIMKEY";
	public static final String BNSS_RESULT = "bnss_result";
	public static final String WF_PROCEDURE_NAME = "wf_procedure_name";
	public static final String WF_INTERFACE_NAME = "wf_interface_name";
	public static final String SPACES = "  ";
	public static final String LOGIN_FILTER_INDICATOR = "login_filter_indicator";
	public static final String SERVER_ACTION_NAME = "dealMP.action";

	/** Notification */
	public static final String WF_CHANNEL_ID = "WF_CHANNEL_ID";

	/** Server */
	public static final String JIRA_API_KEY = "YOUR_JIRA_API_KEY";
	public static final String JIRA_PROJECT_KEY = "snds";

	/** Common */
	public static final String ITEMNAME = "item_name";
	public static final String IS_INIT = "IS_INIT";
	public static final String PACKAGE_NAME = "PACKAGE_NAME";
	public static final String FINAL_COMPONENT_NAME = "final_component_name";

	/** UPGRADE */
	public static final String UPGRADE_VERSIONS_URI = SndsApplication.appConfig
			.getPropertyStringValue("UPGRADE_VERSIONS_URI");
	/**
	 * Read once when the class loads and fixed afterwards, so a later change to appConfig is not
	 * picked up.
	 */
	public static final String UPGRADE_DATA_PACKAGE_FOLDER_URI = SndsApplication.appConfig
			.getPropertyStringValue("UPGRADE_DATA_PACKAGE_FOLDER_URI");
	public static final String UPGRADE_DATA_PACKAGE_FILE_SUFFIX = ".zip";

	/** 安装升级 */
	public static final String PACKAGE_UPDATE_IS_SILENT = "PACKAGE_UPDATE_IS_SILENT";
	public static final String PACKAGE_UPDATE_EVEN_NOTINSTALL = "PACKAGE_UPDATE_EVEN_NOTINSTALL";

	/* 企征App的包名 */
	public static final String SNDS_SE_PACKAGENAME = "com.allelia.sndsxx";
	public static final String SNDS_EE_PACKAGENAME = "com.allelia.snds.ee";
	public static final String SNDS_EE_PACKAGENAME_BT3 = "com.allelia.snds.ee.bt3";
	public static final String SNDS_B_PACKAGENAME = "com.allelia.snds.b";

	// 业务登录方式类型，0:密码，-1:CA
	public static final int LOGIN_PASSWORD = 0,LOGIN_NULL = -1, LOGIN_CA = -1;
	/**
	 * 目标activity的名称
	 * */
	public static final String TARGET_ACTIVITY_NAME_FROM_SE = "TARGET_ACTIVITY_NAME_FROM_SE";

	/** 包名与通知序号的对应 */
	public static final HashMap<String, Integer> PACKAGE_NOTIFICATION_MAPPING = new HashMap<String, Integer>();
	/**
	 * Fills the map when the class loads, giving each of the four package names its own index from
	 * 0 to 3. The final modifier fixes only the map reference, not its contents.
	 */
	static
	{
		PACKAGE_NOTIFICATION_MAPPING.put(SNDS_SE_PACKAGENAME, 0);
		PACKAGE_NOTIFICATION_MAPPING.put(SNDS_EE_PACKAGENAME, 1);
		PACKAGE_NOTIFICATION_MAPPING.put(SNDS_EE_PACKAGENAME_BT3, 2);
		PACKAGE_NOTIFICATION_MAPPING.put(SNDS_B_PACKAGENAME, 3);
	};

	/**
	 * Pairs each upgrade state with an int code, Init with 0 and Upgraded with 1, which callers
	 * read through status().
	 */
	public enum SystemUpgradeStatus {
		Init(0), Upgraded(1);
		int status;

		private SystemUpgradeStatus(int status) {
			this.status = status;
		}

		public int status() {
			return status;
		}
	}

	public static final String ADAPTER_NAME_SNDS = "snds";
	public static final String ADAPTER_NAME_SNDS_BREEZE = "snds_breeze";
	public static final String ADAPTER_NAME_SNDS_QZ = "snds_qz";
	public static final String ADAPTER_NAME_MAPM = "mapm";


}

/*
 * Thin wrappers over android.util.Log that pass each call through only when its level's flag is
 * set.
 */
package com.allelia.sndsxx.xmpp.util;

import android.util.Log;

public class LogUtil {
	
	/**
	 * All three flags are true, so every level logs; because they are compile-time constants,
	 * setting one false lets the compiler drop that branch.
	 */
	public static final boolean LOG_ERROR = true;
	public static final boolean LOG_INFO = true;
	public static final boolean LOG_DEBUG = true;
	
	public static void e(String TAG,String data){
		if(LOG_ERROR){
			Log.e(TAG,data);
		}
	}
	
	public static void e(String TAG,String data,Throwable e){
		if(LOG_ERROR){
			Log.e(TAG,data, e);
		}
	}
	
	public static void i(String TAG,String data){
		if(LOG_INFO){
			Log.i(TAG,data);
		}
	}
	
	public static void d(String TAG,String data){
		if(LOG_DEBUG){
			Log.d(TAG,data);
		}
	}
	
	public static void d(String TAG,String data,Throwable e){
		if(LOG_DEBUG){
			Log.d(TAG,data,e);
		}
	}


}

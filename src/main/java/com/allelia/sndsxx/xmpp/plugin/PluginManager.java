/*
 * Singleton whose asynchronous plugin load just logs a line three seconds later on the shared
 * application handler.
 */
package com.allelia.sndsxx.xmpp.plugin;

import com.allelia.sndsxx.xmpp.BreezeApplication;
import com.allelia.sndsxx.xmpp.service.Smackable;
import com.allelia.sndsxx.xmpp.util.LogUtil;

public class PluginManager {
	/**
	 * Created when the class loads; the private constructor keeps it the only instance.
	 */
	private static PluginManager instance = new PluginManager();
	
	private final String TAG = PluginManager.class.getName();
	
	private PluginManager(){
		
	}
	
	public static PluginManager getInstance() {
		return instance;
	}
	
	public void loadPlugins(final Smackable smackable) {
		Runnable loader = new Runnable(){
			@Override
			public void run() {
				try {
					LogUtil.i(TAG, "load plugins ...");
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}
			}

			
		};
		// The delay is in milliseconds, so loadPlugins returns at once and the runnable runs later
		// on that handler's thread.
		BreezeApplication.commonHandler.postDelayed(loader, 3000);
	}
	
	public void loadPluginsSync(Smackable smackable){
		
	}
	
	public void shutdown(){
		
	}
	
	
}

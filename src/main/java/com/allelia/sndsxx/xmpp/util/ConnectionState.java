/*
 * Integer codes for a connection's state, from offline through connecting to authenticated.
 */
package com.allelia.sndsxx.xmpp.util;

public class ConnectionState {
	
	public static final int  OFFLINE = 0;	/**offline*/
	public static final int  CONNECTING  = 1;	  /**connecting*/
	public static final int  AUTHENTICATED = 2;	 /**authenticated*/

}

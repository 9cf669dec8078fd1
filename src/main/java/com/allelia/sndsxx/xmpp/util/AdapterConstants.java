package com.allelia.sndsxx.xmpp.util;

/**
 * Keys under which adapter cursor maps store group and child row values; the arrays are shaped for
 * use as "from" key lists.
 */
public class AdapterConstants {

    //group cursor map keys
    public static final String CONTACT_ID = "contactId";
    public static final String[] GROUP_NAME = { "groupName"};

    //children cursor map keys
    public static final String[] CHILD_DATA_KEYS = {"screenName","statusMode"};

   
}

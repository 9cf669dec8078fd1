/*
 * Inherits everything from the ActionBarSherlock list fragment and adds nothing.
 */
package com.allelia.sndsxx.xmpp.common;

public class ExpandableListFragment extends com.actionbarsherlock.app.SherlockListFragment {
}

/*
 * Loads a single post through the getPostQybh procedure for the inherited view activity to show,
 * sending the channel from the launching intent and the configured user name.
 */
package com.allelia.sndsxx.view.dzfw;

import com.allelia.common.WFApplication;
import com.allelia.sndsxx.SndsApplication;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFProcedureInvocationData;

public class QybhActivity extends DzfwViewActivity {

    private static final String LOG_TAG = QybhActivity.class.getName();


    @Override
    protected void fetchData() {
        WFClient wfClient = WFApplication.wfClient;
        WFProcedureInvocationData invocationData = new WFProcedureInvocationData("snds_breeze", "getPostQybh");
        String channel = getIntent().getExtras().getString("WF_CHANNEL_ID");
        // Channel comes first, then user name, the reverse of the list fragment's order.
        String[] params = new String[]{channel, SndsApplication.getConfig(this).userName};
        invocationData.setParameters(params);
        wfClient.connectAndInvokeProcedure(invocationData, this);
    }
}

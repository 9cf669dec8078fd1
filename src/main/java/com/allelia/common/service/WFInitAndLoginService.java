/*
 * Started service that connects through the app-wide WFApplication.wfClient and invokes a login
 * procedure named in the start intent. The adapter, the procedure, optional string parameters and
 * a long request id come from intent extras. The outcome returns only by the broadcast
 * WF_INIT_LOGIN_SERVICE_FINISHED, limited to this app's package. It carries a success flag and the
 * same request id, so the caller can match the reply. Binding is not supported.
 */
package com.allelia.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.allelia.common.WFApplication;
import com.allelia.wfclient.api.WFClient;
import com.allelia.wfclient.api.WFFailResponse;
import com.allelia.wfclient.api.WFProcedureInvocationData;
import com.allelia.wfclient.api.WFProcedureInvocationResult;
import com.allelia.wfclient.api.WFResponse;
import com.allelia.wfclient.api.WFResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WFInitAndLoginService extends Service {

    private static final String LOG_TAG = "WFInitAndLoginService";

    public static final String WF_INIT_LOGIN_ISSUCCEED = "com.allelia.app.common.service.IsSucceed";

    public static final String WF_INIT_LOGIN_SERVICE = "com.allelia.app.common.service.WFInitAndLoginService";

    /**
     * Action of the reply broadcast, sent on both success and failure.
     */
    public static final String WF_INIT_LOGIN_SERVICE_FINISHED = "com.allelia.app.common.service.WFInitAndLoginServiceFinished";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(LOG_TAG, "onCreate...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand ...");

        String adapterName = intent.getStringExtra(ServiceConstants.ADAPTER);
        String loginProcedureName = intent.getStringExtra(ServiceConstants.PROCEDURE);
        String[] params = intent.getStringArrayExtra(ServiceConstants.PARAMETERS);
        // A missing id arrives as -1 and is echoed unchanged in the reply.
        final long uuid = intent.getLongExtra(ServiceConstants.UUID, -1);

        Toast.makeText(this, "初始化Wisefog连接 ...", Toast.LENGTH_SHORT).show();

        wfInitAndLogin(adapterName, loginProcedureName, params, uuid);

        // The system will not recreate the service with this intent after its process is killed;
        // the caller must start it again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(LOG_TAG, "onDestroy ...");
    }

    private void wfInitAndLogin(final String adapterName, final String loginProcedureName, final String[] params,
            final long uuid) {

        WFClient wfClient = WFApplication.wfClient;

        WFProcedureInvocationData loginInvocationData = new WFProcedureInvocationData(adapterName, loginProcedureName);
        // Without this extra the procedure is invoked with no parameters set.
        if (params != null) {
            loginInvocationData.setParameters(params);
        }

        wfClient.connectAndInvokeProcedure(loginInvocationData, new WFResponseListener() {

            @Override
            public void onSuccess(WFResponse response) {
                try {
                    // The cast expects a procedure result. getBoolean throws JSONException when
                    // either key is missing or not boolean. That path only logs, so no broadcast
                    // is sent and the caller gets no reply.
                    JSONObject resObject = ((WFProcedureInvocationResult) response).getResult();

                    // Success means the call succeeded and no authentication is still required;
                    // any other result is broadcast as a failure.
                    Intent intent = new Intent();
                    intent.setAction(WF_INIT_LOGIN_SERVICE_FINISHED);
                    intent.putExtra(WF_INIT_LOGIN_ISSUCCEED, resObject.getBoolean("isSuccessful") && !resObject.getBoolean("authRequired"));
                    // Restricts delivery to receivers in this app's own package.
                    intent.setPackage(getPackageName());
                    intent.putExtra(ServiceConstants.UUID, uuid);
                    sendBroadcast(intent);

                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(WFFailResponse response) {
                // The response text is only logged, and only in debug builds. The reply carries
                // just false and the request id.
                String resText = response.getResponseText();
                if (WFApplication.DEBUG)
                    Log.v(LOG_TAG, "Failed response text of fakeGetDsbStatTables is : " + resText);

                Intent intent = new Intent();
                intent.setAction(WF_INIT_LOGIN_SERVICE_FINISHED);
                intent.putExtra(WF_INIT_LOGIN_ISSUCCEED, false);
                intent.putExtra(ServiceConstants.UUID, uuid);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });
    }
}

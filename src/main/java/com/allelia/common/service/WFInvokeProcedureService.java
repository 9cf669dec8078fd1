/*
 * Started service that invokes an adapter procedure through WFApplication.wfClient, without a
 * connect step. It reads the adapter, the procedure, optional parameters and a request id from the
 * start intent. On success it broadcasts WF_INVOKE_PROCEDURE_SERVICE_FINISHED to this package with
 * the result JSON as a string, the request id and every extra of the start intent. On failure the
 * same action carries an empty result string. Binding is not supported.
 */
package com.allelia.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class WFInvokeProcedureService extends Service {

    private static final String LOG_TAG = "WFInvokeProcedureService";

    public static final String WF_INVOKE_PROCEDURE_SERVICE = "com.allelia.app.common.service.WFInvokeProcedureService";
    public static final String WF_INVOKE_PROCEDURE_SERVICE_FINISHED = "com.allelia.app.common.service.WFInvokeProcedureServiceFinished";

    Context context;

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

        context = this;

        String adapterName = intent.getStringExtra(ServiceConstants.ADAPTER);
        String procedureName = intent.getStringExtra(ServiceConstants.PROCEDURE);
        String[] params = intent.getStringArrayExtra(ServiceConstants.PARAMETERS);
        // Defaults to -1 when absent; the caller matches replies by this value.
        final long uuid = intent.getLongExtra(ServiceConstants.UUID, -1);
        // Kept so the success reply can hand the caller's own extras back to it.
        final Bundle bundle = intent.getExtras();

        invokeProcedure(adapterName, procedureName, params, uuid, bundle);

        Toast.makeText(this, "调用Wisefog适配器 ...", Toast.LENGTH_SHORT).show();

        // The system will not recreate the service with this intent after its process is killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(LOG_TAG, "onDestroy ...");
    }

    private void invokeProcedure(String adapterName, String procedureName, String[] params, final long uuid,
            final Bundle bundle) {

        WFClient wfClient = WFApplication.wfClient;
        WFProcedureInvocationData invocationData = new WFProcedureInvocationData(adapterName, procedureName);
        if (params != null) {
            invocationData.setParameters(params);
        }

        wfClient.invokeProcedure(invocationData, new WFResponseListener() {

            @Override
            public void onSuccess(WFResponse response) {
                try {
                    // A JSONException here leaves no broadcast, so the caller waits for a reply
                    // that does not come.
                    JSONObject jsonObject = ((WFProcedureInvocationResult) response).getResult();

                    Intent intent = new Intent();
                    intent.setAction(WF_INVOKE_PROCEDURE_SERVICE_FINISHED);
                    // Sent as text, since a JSONObject cannot itself be put in an intent extra;
                    // receivers parse it back.
                    intent.putExtra(ServiceConstants.JSON_RESULT, jsonObject.toString());
                    intent.putExtra(ServiceConstants.UUID, uuid);
                    // Added after the result and the id, so a same-named key in the start extras
                    // overwrites them. This also copies the adapter, procedure, parameters and
                    // uuid onto the reply.
                    intent.putExtras(bundle);
                    intent.setPackage(getPackageName());

                    sendBroadcast(intent);

                } catch (JSONException e) {
                    Log.e(LOG_TAG, "Parse JSONObject error : " + e.getMessage());
                }
            }

            @Override
            public void onFailure(WFFailResponse response) {
                String resText = response.getResponseText();
                if (WFApplication.DEBUG)
                    Log.v(LOG_TAG, "Failed response text of adapter is : " + resText);

                Intent intent = new Intent();
                // A failure is finished too, with an empty result.
                intent.setAction(WF_INVOKE_PROCEDURE_SERVICE_FINISHED);
                // No start extras are copied here, so a receiver sees only the action, the empty
                // result and the request id.
                intent.putExtra(ServiceConstants.JSON_RESULT, "");
                intent.putExtra(ServiceConstants.UUID, uuid);
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
        });
    }
}

/*
 * Sends one praise request in the background and hands the server's answer to a callback:
 * onPreExecute and onPostExecute forward to the callback on the main thread, while doInBackground
 * posts tid, pid and type to forum/support.
 */
package com.brasanix.discuz.base.task;

import android.content.Context;
import android.os.AsyncTask;

import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.service.impl.BaseServiceImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Praises a topic (type "topic") or one of its posts (type "post", pid) on the forum server.
 */
public class SupportAsyncTask extends AsyncTask<Void, Void, BaseResultModel<Object>> {

    private Context context;
    private long tid;
    private long pid;
    private String type;
    private BaseRequestCallback<BaseResultModel<Object>> callback;

    public SupportAsyncTask(Context context, long tid, long pid, String type,
                            BaseRequestCallback<BaseResultModel<Object>> callback) {
        // Only the application context is kept, so a running task holds no screen alive.
        this.context = context.getApplicationContext();
        this.tid = tid;
        this.pid = pid;
        this.type = type;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreExecute();
    }

    @Override
    protected BaseResultModel<Object> doInBackground(Void... params) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("tid", String.valueOf(tid));
        // pid is sent as given for both types, also for a topic praise.
        map.put("pid", String.valueOf(pid));
        map.put("type", type);
        // BaseServiceImpl.copy builds the BaseResultModel<Object> handed to the callback from the
        // request's answer.
        return BaseServiceImpl.copy(new BaseServiceImpl(context).request("forum/support", map));
    }

    @Override
    protected void onPostExecute(BaseResultModel<Object> result) {
        callback.onPostExecute(result);
    }
}

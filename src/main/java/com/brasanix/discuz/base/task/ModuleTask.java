package com.brasanix.discuz.base.task;

import android.content.Context;
import android.os.AsyncTask;

import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.model.ConfigModuleModel;
import com.brasanix.discuz.android.service.impl.BaseServiceImpl;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a module's configuration by id from the forum server, or its local copy when isLocal.
 * A network answer reports changed data when it differs from the copy saved before it.
 */
public class ModuleTask extends AsyncTask<Void, Void, BaseResultModel<ConfigModuleModel>> {

    private static final String ROUTE = "app/moduleconfig";

    private Context context;
    private boolean isLocal;
    private long moduleId;
    private BaseRequestCallback<BaseResultModel<ConfigModuleModel>> callback;

    public ModuleTask(Context context, boolean isLocal, long moduleId,
                      BaseRequestCallback<BaseResultModel<ConfigModuleModel>> callback) {
        // The application context is kept, so a task that outlives its screen holds no activity.
        this.context = context.getApplicationContext();
        this.isLocal = isLocal;
        this.moduleId = moduleId;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // The callback is required, since it is called without a null check.
        callback.onPreExecute();
    }

    @Override
    protected BaseResultModel<ConfigModuleModel> doInBackground(Void... params) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("moduleId", String.valueOf(moduleId));
        // The saved copy's key is the route followed by the id, so module 5 gives
        // "app/moduleconfig5".
        String localKey = ROUTE + moduleId;
        BaseServiceImpl service = new BaseServiceImpl(context);
        // The saved copy is read before the network answer replaces it; having none counts as a change.
        BaseResultModel<JSONObject> saved = isLocal ? null : service.request(ROUTE, map, localKey, true);
        BaseResultModel<JSONObject> answer = service.request(ROUTE, map, localKey, isLocal);
        BaseResultModel<ConfigModuleModel> result = BaseServiceImpl.copy(answer);
        // Only an answer with rs 1 gets data here. Any other answer reaches the callback as copy
        // made it, with no data set.
        if (answer.getRs() == 1) {
            result.setData(new ConfigModuleModel(answer.getData().optJSONObject("module")));
            // A local load never reports a change. A network load compares the whole JSON text of
            // the saved copy and the answer.
            result.setDataChange(!isLocal && (saved.getData() == null
                    || !saved.getData().toString().equals(answer.getData().toString())));
        }
        return result;
    }

    @Override
    protected void onPostExecute(BaseResultModel<ConfigModuleModel> result) {
        callback.onPostExecute(result);
    }
}

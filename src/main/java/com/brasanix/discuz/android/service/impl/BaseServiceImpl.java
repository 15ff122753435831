/*
 * Sends form posts to the forum API and turns each JSON answer into a BaseResultModel whose data
 * is the whole answer object. request chooses between the local copy and the network. On the
 * network path, post builds the form with the stored access token first, open and read handle the
 * connection, and parse extracts the status fields. A good network answer is then written back
 * through saveLocal. Subclasses take answers from request, convert their data, and move the status
 * fields onto other result types with copy, while failure builds the result for errors that never
 * reached the server.
 */
package com.brasanix.discuz.android.service.impl;

import android.content.Context;

import com.brasanix.discuz.android.db.SharedPreferencesDB;
import com.brasanix.discuz.android.model.BaseResultModel;
import com.brasanix.discuz.android.util.ErrorInfoUtils;
import com.brasanix.lowest.base.utils.ImageUtil;
import com.brasanix.lowest.base.utils.MCResource;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Requests to the forum server: a form POST to {base url}api/{route} answered with JSON
 * {"rs":1|0, "errcode", "errInfo", "alert", ...}. Answers may be saved as the local copy of a
 * request and read back later.
 */
public class BaseServiceImpl {

    /**
     * Holds the application context set in the constructor, so a service kept longer than an
     * activity does not hold that activity.
     */
    protected Context context;

    public BaseServiceImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The answer of the server, or of the local copy when isLocal (rs 0 without a message when
     * there is none). A successful network answer replaces the local copy under localKey.
     */
    public BaseResultModel<JSONObject> request(String route, Map<String, String> params, String localKey,
                                               boolean isLocal) {
        String body;
        // The local path never calls post, so params may be null here; localKey must not be null,
        // because localFile hashes it.
        if (isLocal) {
            body = readLocal(localKey);
            // readLocal returns null when no copy was saved yet or the file can't be read.
            if (body == null) {
                return new BaseResultModel<JSONObject>();
            }
        } else {
            try {
                body = post(route, params);
            } catch (IOException e) {
                // Any IO error, including a timeout set in open, becomes the connection-fail
                // message with alert 1 and no data.
                return failure(MCResource.getInstance(context).getString("mc_forum_connection_fail"));
            }
        }
        // Local and network bodies go through the same parsing, so a saved copy yields the same
        // fields as the answer it came from.
        BaseResultModel<JSONObject> result = parse(body);
        // Only network answers with rs 1 are saved, so an error answer never replaces a good copy
        // and a local read never rewrites its own file; a null localKey means the request is not
        // cached.
        if (!isLocal && localKey != null && result.getRs() == 1) {
            saveLocal(localKey, body);
        }
        return result;
    }

    /**
     * The answer's fields; a body that is not the expected JSON gives a failure with the
     * parse error message.
     */
    protected BaseResultModel<JSONObject> parse(String body) {
        BaseResultModel<JSONObject> result = new BaseResultModel<JSONObject>();
        try {
            JSONObject json = new JSONObject(body);
            // getInt throws when rs is missing or not a number, so such a body counts as a parse
            // error; the other fields use opt getters and default to an empty string or 0.
            result.setRs(json.getInt("rs"));
            result.setErrorCode(json.optString("errcode"));
            result.setErrorInfo(json.optString("errInfo"));
            result.setAlert(json.optInt("alert"));
            result.setHasNext(json.optInt("has_next"));
            result.setTotalNum(json.optInt("total_num"));
            // Data is the whole answer object, status fields included, and callers read their own
            // arrays from it.
            result.setData(json);
        } catch (JSONException e) {
            return failure(ErrorInfoUtils.dataParseError(context));
        }
        return result;
    }

    public BaseResultModel<JSONObject> request(String route, Map<String, String> params) {
        return request(route, params, null, false);
    }

    /** A result of another data type with the answer's status fields. */
    public static <T> BaseResultModel<T> copy(BaseResultModel<JSONObject> answer) {
        // Data is not carried over; the caller converts the answer's JSON itself and sets it.
        BaseResultModel<T> result = new BaseResultModel<T>();
        result.setRs(answer.getRs());
        result.setErrorCode(answer.getErrorCode());
        result.setErrorInfo(answer.getErrorInfo());
        result.setAlert(answer.getAlert());
        result.setHasNext(answer.getHasNext());
        result.setTotalNum(answer.getTotalNum());
        return result;
    }

    /**
     * rs stays at the model's default, so callers checking rs == 1 treat this as failed; alert 1
     * marks the message for display and data stays null.
     */
    protected BaseResultModel<JSONObject> failure(String message) {
        BaseResultModel<JSONObject> result = new BaseResultModel<JSONObject>();
        result.setErrorInfo(message);
        result.setAlert(1);
        return result;
    }

    protected String getUrl(String path) {
        return MCResource.getInstance(context).getString("mc_discuz_base_request_url") + path;
    }

    private String post(String route, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        // The access token always comes first; values are URL-encoded as UTF-8 while keys are
        // appended as given. Example: token t with {page=1, poi=null} gives accessToken=t&page=1.
        form.append("accessToken=").append(URLEncoder.encode(getAccessToken(), "UTF-8"));
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Null values are left out of the form rather than sent as the text null.
            if (param.getValue() != null) {
                form.append('&').append(param.getKey()).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        // Routes are relative to the api/ path of the base url, e.g. forum/topiclist gives {base
        // url}api/forum/topiclist.
        HttpURLConnection connection = open("api/" + route);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        // Writing the body sends the request; open has already set POST and enabled output.
        OutputStream out = connection.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        return read(connection);
    }

    protected String getAccessToken() {
        return SharedPreferencesDB.getInstance(context).getAccessToken();
    }

    protected HttpURLConnection open(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getUrl(path)).openConnection();
        // Ten seconds to connect and twenty to read; exceeding either throws an IOException, which
        // request reports as a connection failure.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        return connection;
    }

    protected static String read(HttpURLConnection connection) throws IOException {
        try {
            // The body is decoded as UTF-8; getInputStream throws an IOException for HTTP error
            // statuses.
            return new String(ImageUtil.readAll(connection.getInputStream()), "UTF-8");
        } finally {
            // Disconnect runs on success and on failure, so each connection is released after its
            // single request.
            connection.disconnect();
        }
    }

    private File localFile(String localKey) {
        // Copies live under the app cache in posts, which the system may clear; request with
        // isLocal then finds nothing.
        File dir = new File(context.getCacheDir(), "posts");
        dir.mkdirs();
        // The file name is the hex form of the key's String.hashCode, which is the same on every
        // run, so a copy saved now is found by the same key later.
        return new File(dir, Integer.toHexString(localKey.hashCode()) + ".json");
    }

    private String readLocal(String localKey) {
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so it is
            // reported as null.
            return new String(ImageUtil.readAll(new FileInputStream(localFile(localKey))), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private void saveLocal(String localKey, String body) {
        try {
            OutputStream out = new FileOutputStream(localFile(localKey));
            out.write(body.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            // Without a local copy the next local load shows nothing until the network answers.
        }
    }
}

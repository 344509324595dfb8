/*
 * Sends JSON bodies over HTTP with OkHttp and reports each reply through a RequestListener, tagged
 * with the caller's integer code so that one listener can tell replies apart. request posts to
 * AppConst.SERVER_HOST, while restPost and restGet enqueue the call asynchronously and return true
 * at once. The listener receives the body string when the status is successful, and null on a
 * network failure or an unsuccessful status, on OkHttp's callback thread rather than the caller's.
 */
package cn.com.cylalix.bleswiping.ui.manager;

import android.util.Log;

import cn.com.cylalix.bleswiping.ui.consts.AppConst;
import cn.com.cylalix.bleswiping.ui.listener.HttpReqListener;
import cn.com.cylalix.bleswiping.ui.listener.RequestListener;
import cn.com.cylalix.bleswiping.utils.LogUtil;

import com.androidcat.utilities.log.Logger;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class RestManager {
    private static final String TAG = "RestManager";

    public RestManager() {

    }

    /**
     * Declaring the charset makes OkHttp encode the JSON string as UTF-8.
     */
    private static final MediaType JSON = MediaType
            .parse("application/json; charset=utf-8");

    /**
     * Every code goes to the same AppConst.SERVER_HOST URL; the code only labels the reply and the
     * start notification.
     */
    public static void request(int code, Object obj, RequestListener listener) {
        Log.i(TAG, "Enter request:" + code);
        String sUrl = AppConst.SERVER_HOST;
        restPost(code, sUrl, obj, listener);
    }

    public static boolean restPost(final int code, final String url,
                                   Object obj, RequestListener listener) {
        ObjectMapper mapper = new ObjectMapper(new JsonFactory());
        // Fields and map entries whose value is null are dropped from the JSON, so unset optional
        // request fields are not sent at all.
        mapper.getSerializationConfig().setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        mapper.getSerializationConfig().disable(SerializationConfig.Feature.WRITE_NULL_MAP_VALUES);
        String sJson = null;
        try {
            sJson = mapper.writeValueAsString(obj);
        } catch (IOException e1) {

            // A serialization failure is only logged, and sJson stays null for the body built
            // below.
            LogUtil.e(TAG, e1.getMessage());
        }
        RequestBody body = RequestBody.create(JSON, sJson);

        Request request = new Request.Builder().url(url).post(body).build();

        Logger.d("req url:" + url);

        // A new client is built for every call, so nothing is shared between requests.
        OkHttpClient client = new OkHttpClient();
        // An HttpReqListener is told the code and URL before the call is queued.
        if(listener instanceof HttpReqListener)
            ((HttpReqListener) listener).onReqStart(code,url);
        final RequestListener listener1 = listener;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener1.response(code, null);
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                if (response.isSuccessful()) {
                    // string() reads the whole body and closes it; the else branch closes the
                    // response explicitly instead.
                    String sEntity = response.body().string();
                    listener1.response(code, sEntity);
                } else {
                    response.close();
                    listener1.response(code, null);
                }
            }
        });

        // Always returns true at this point, whatever the later outcome; success or failure is
        // reported only through the listener.
        return true;
    }

    /**
     * Follows the same callback contract as restPost, but issues a GET with no body and sends no
     * onReqStart notification.
     */
    public boolean restGet(final int code, final String url, RequestListener listener) {

        Request request = new Request.Builder().url(url).build();
        OkHttpClient client = new OkHttpClient();
        final RequestListener listener1 = listener;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener1.response(code, null);
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                if (response.isSuccessful()) {
                    String sEntity = response.body().string();
                    listener1.response(code, sEntity);
                } else {
                    response.close();
                    listener1.response(code, null);

                }
            }
        });
        return true;
    }

}

/*
 * Wraps KimClient's shared Volley queue: RequestPost builds a tagged, form-encoded POST with a
 * retry policy, while cancelAll and stop act on that same queue.
 */
package media.kim.com.allefen.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.allefen.kimsdk.kimchat.KimClient;

import java.util.Map;

import media.kim.com.allefen.listener.VolleyListenerInterface;

public class VolleyRequest {

    /**
     * Read once when the class loads, so KimClient must already hold a context before this class
     * is first used.
     */
    public static final Context context = KimClient.getInstance().getContext();
    public static final String REQUEST_ROOM_TAG_VIDEO="12345";
    public static final String REQUEST_ROOM_TAG_AUDIO="12346";

    /**
     * Volley Post请求
     *
     * @param url
     * @param requestTag
     * @param params
     * @param vollListener
     * @param requestTimeout
     */
    public static void RequestPost(String url, final String requestTag, final Map<String, String> params, VolleyListenerInterface vollListener, boolean requestTimeout) {
        // Drops pending requests that carry the same tag, so only the newest request per tag stays
        // in flight.
        cancelAll(requestTag); //唯一请求标识
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, vollListener.responseListener(), vollListener.errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setTag(requestTag);
        //超时时间5s（requestTimeout为true时2.5s），重连一次，退避系数为1
        int timeOut=5000;
        if(requestTimeout){
            timeOut=2500;
        }
        // DefaultRetryPolicy grows the single retry's timeout by the backoff multiplier: 5000 ms,
        // then 5000 + 5000 × 1.0 = 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut, 1, 1.0f));
        KimClient.getQueue(context).add(stringRequest);
    }



    /**
     * 取消所有的请求请求标识
     *
     * @param requestTag //请求标识
     */
    public static void cancelAll(String requestTag) {
        KimClient.getQueue(context).cancelAll(requestTag);
    }


    /**
     * 停止所有的请求
     */
    public static void stop(String requestTag) {
        // Stops the whole shared queue, not only the requests with the given tag.
        KimClient.getQueue(context).stop();
    }
}

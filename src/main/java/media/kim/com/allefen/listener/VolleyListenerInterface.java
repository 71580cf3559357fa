package media.kim.com.allefen.listener;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 把 Volley 的成功/失败回调转到 onMySuccess / onMyError
 */
public abstract class VolleyListenerInterface {

    public static Response.Listener<String> mListener;
    public static Response.ErrorListener mErrorListener;

    public VolleyListenerInterface(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        mListener = listener;
        mErrorListener = errorListener;
    }

    public abstract void onMySuccess(String result);

    public abstract void onMyError(VolleyError error);

    public Response.Listener<String> responseListener() {
        mListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onMySuccess(response);
            }
        };
        return mListener;
    }

    public Response.ErrorListener errorListener() {
        mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onMyError(error);
            }
        };
        return mErrorListener;
    }
}

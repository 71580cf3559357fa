/*
 * Fetches media UDP server parameters over HTTP and hands them back as a UdpData through a
 * UdpResultListener. The request posts the account id as "userid". A reply with code 200 and a
 * "data" object becomes a UdpData holding ip, port, number, time and the STUN server list, passed
 * along with true. Every other outcome reports false with a text: TIPS for an empty, malformed or
 * non-200 body, and FAIL for a network error.
 */
package media.kim.com.allefen.network;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.allefen.kimsdk.bean.UdpData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import media.kim.com.allefen.listener.UdpResultListener;
import media.kim.com.allefen.listener.VolleyListenerInterface;
import media.kim.com.allefen.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VolleyHelper {
    private static final String TAG = "media:" + VolleyHelper.class.getSimpleName();

    private static final String TIPS = "参数缺失，无法正常发起会话";
    private static final String FAIL = "房间服务请求失败，无法正常发起会话";

    public void getMediaUdpSrvParams(String requestTag, String accid, String url, final UdpResultListener listener) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", accid);
        // The trailing false selects VolleyRequest's 5-second timeout, and a new request with the
        // same requestTag cancels a pending one.
        VolleyRequest.RequestPost(url, requestTag, map, new VolleyListenerInterface(VolleyListenerInterface.mListener, VolleyListenerInterface.mErrorListener) {
            @Override
            public void onMySuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        // optInt yields 0 when "code" is missing, which falls through to the TIPS
                        // result.
                        int code = resultObj.optInt("code");
                        LogUtils.e(TAG, result);
                        if (code == 200) {
                            JSONObject dataObj = resultObj.optJSONObject("data");
                            if (dataObj != null) {
                                UdpData data = new UdpData();
                                data.setCode(code);
                                UdpData.DataBean dataBean = new UdpData.DataBean();
                                dataBean.setIp(dataObj.optString("ip"));
                                dataBean.setPort(dataObj.optInt("port"));
                                dataBean.setNumber(dataObj.optInt("number"));
                                dataBean.setTime(dataObj.optInt("time"));
                                List<UdpData.DataBean.StunlistBean> stunlist = new ArrayList<>();
                                JSONArray stunArr = dataObj.optJSONArray("stunlist");
                                // A missing "stunlist" means the loop never runs, so the bean gets
                                // an empty list rather than null.
                                for (int i = 0; stunArr != null && i < stunArr.length(); i++) {
                                    UdpData.DataBean.StunlistBean stunBean = new UdpData.DataBean.StunlistBean();
                                    JSONObject stunObj = stunArr.optJSONObject(i);
                                    // Unlike the opt calls above, getInt and getString throw
                                    // JSONException when a key is absent, and the catch below
                                    // turns that into the TIPS result.
                                    stunBean.setIndex(stunObj.getInt("index"));
                                    stunBean.setIp(stunObj.getString("ip"));
                                    stunBean.setPort(stunObj.getInt("port"));
                                    stunlist.add(stunBean);
                                }
                                dataBean.setStunlist(stunlist);
                                data.setData(dataBean);
                                listener.onUdpResult(true, data);
                                // Returning here stops the failure report below from also firing
                                // after a success.
                                return;
                            }
                        }
                        listener.onUdpResult(false, TIPS);
                    } catch (JSONException e) {
                        listener.onUdpResult(false, TIPS);
                    }
                } else {
                    listener.onUdpResult(false, TIPS);
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                listener.onUdpResult(false, FAIL);
            }
        }, false);
    }
}

/*
 * Builds and reads the JSON text messages of a media signalling exchange. The reader methods parse
 * a message string and pull out one field, logging and returning a fixed fallback (-1 or an empty
 * string) when the text is not valid JSON. The builder methods put a type code, which is either
 * fixed or given by the caller, together with user ids and media parameters into a new JSONObject
 * and return its text. They return an empty string if a put fails. No state is shared, and the
 * private constructor throws, so the class is only used through its static methods.
 */
package media.kim.com.allefen.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    private static final String TAG = "JsonUtil";

    private JsonUtil() {
        throw new IllegalStateException("Utility class");
    }


    /**
     * @param content 请求的什么数据类型
     * @return 解析失败时返回 -1
     */
    public static int getRecValueByType(String msg, String content) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // optInt yields 0 for a missing or non-numeric key, so -1 only marks a message that is
            // not valid JSON. A caller cannot tell a missing key from a real 0.
            return jsonObject.optInt(content);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return -1;
    }

    /**
     * Works like getRecValueByType but reads a long through optLong: a missing key gives 0, and
     * unparsable text gives -1.
     */
    public static long getRecLValueByType(String msg, String content) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            return jsonObject.optLong(content);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
            return -1;
        }
    }

    /**
     * optString returns an empty string for a missing key, so a missing key and an unparsable
     * message both come back as "".
     */
    public static String getStrValueByKey(String msg, String key) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            return jsonObject.optString(key);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * Returns the first element of the array under key as a string. A missing key, a non-array
     * value or an empty array each throw JSONException inside getJSONArray or getString(0), which
     * ends in the empty-string fallback.
     */
    public static String getArrayValueByKey(String msg, String key) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            return jsonArray.getString(0);
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }

    // 请求音频 Type=2
    public static String getReqAudio(String currentUserId, String userId, int sample, int channels, int bitdeep,
                                     String udpSrvIP, int udpSrvPort, String roomid, int number) {
        // sample, channels and bitdeep are nested under audioinfo rather than put at the top
        // level. A reader can therefore fetch all three at once with getMediaInfo(msg,
        // "audioinfo", "sample", "channels", "bitdeep").
        JSONObject object = new JSONObject();
        JSONObject audioInfo = new JSONObject();
        try {
            audioInfo.put("sample", sample);
            audioInfo.put("channels", channels);
            audioInfo.put("bitdeep", bitdeep);

            object.put("type", 2);
            object.put("currentuserid", currentUserId);
            object.put("userid", userId);
            object.put("audioinfo", audioInfo);
            object.put("udpSrvIP", udpSrvIP);
            object.put("udpSrvPort", udpSrvPort);
            object.put("roomid", roomid);
            object.put("number", number);
            return object.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }

    // 回应音频 Type=5
    public static String getAnswerAndio(int status, String currentUserId, String userId, int sample, int channels, int bitdeep,
                                        String roomid, int number) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", 5);
            object.put("currentuserid", currentUserId);
            object.put("userid", userId);
            object.put("status", status);
            object.put("roomid", roomid);
            object.put("number", number);
            // audioinfo is attached only when status is 0. Any other status sends just the ids,
            // status, room id and number, and the sample, channels and bitdeep arguments are
            // ignored.
            if (status == 0) {
                JSONObject audioInfo = new JSONObject();
                audioInfo.put("sample", sample);
                audioInfo.put("channels", channels);
                audioInfo.put("bitdeep", bitdeep);
                object.put("audioinfo", audioInfo);
            }
            return object.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }

    // 请求视频 Type=6
    public static String getReqVideo(String currentUserId, String userId, int sample, int width, int height, int dsample, int channels,
                                     int bitdeep, String udpSrvIP, int udpSrvPort, String roomid, int number) {
        JSONObject object = new JSONObject();
        JSONObject videoInfo = new JSONObject();
        JSONObject audioInfo = new JSONObject();
        try {
            videoInfo.put("sample", sample);
            videoInfo.put("width", width);
            videoInfo.put("height", height);

            // The audio sample value comes from dsample, while sample goes to videoinfo, so both
            // nested objects use the key "sample" for different values.
            audioInfo.put("sample", dsample);
            audioInfo.put("channels", channels);
            audioInfo.put("bitdeep", bitdeep);

            object.put("type", 6);
            object.put("currentuserid", currentUserId);
            object.put("userid", userId);
            object.put("udpSrvIP", udpSrvIP);
            object.put("udpSrvPort", udpSrvPort);
            object.put("roomid", roomid);
            object.put("number", number);
            object.put("videoinfo", videoInfo);
            object.put("audioinfo", audioInfo);

            return object.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }

    // 回应视频 Type=9
    public static String getAnswerVideo(int status, String currentUserId, String userId, int sample, int width, int height,
                                        int dsample, int channels, int bitdeep, String roomid, int number) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", 9);
            object.put("currentuserid", currentUserId);
            object.put("userid", userId);
            object.put("status", status);
            object.put("roomid", roomid);
            object.put("number", number);
            // status 为 0 时附带音视频信息
            if (status == 0) {
                // The keys mirror getReqVideo, so one reader can handle both the request and the
                // answer.
                JSONObject videoInfo = new JSONObject();
                videoInfo.put("sample", sample);
                videoInfo.put("width", width);
                videoInfo.put("height", height);
                JSONObject audioInfo = new JSONObject();
                audioInfo.put("sample", dsample);
                audioInfo.put("channels", channels);
                audioInfo.put("bitdeep", bitdeep);
                object.put("videoinfo", videoInfo);
                object.put("audioinfo", audioInfo);
            }
            return object.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * The type code is left to the caller, and mediatype is passed through unchanged. No room id
     * or number is included, unlike in the request and answer builders.
     */
    public static String getOver(int type, String currentUserId, String userId, int mediaType) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("currentuserid", currentUserId);
            object.put("userid", userId);
            object.put("mediatype", mediaType);
            return object.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * Smallest message: only the caller's type code and the two user ids.
     */
    public static String getSimple(int type, String currentUserId, String userId) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("currentuserid", currentUserId);
            object.put("userid", userId);
            return object.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * Reads three integer fields from the nested object named content and returns them in argument
     * order. For example, {"videoinfo":{"sample":15,"width":640,"height":480}} with content
     * "videoinfo" and keys sample, width, height gives {15, 640, 480}. A null or empty msg returns
     * null before parsing, and missing inner keys read as 0.
     */
    public static int[] getMediaInfo(String msg, String content, String one, String two, String three) {
        if (TextUtils.isEmpty(msg)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // optJSONObject returns null when the key is absent or not an object. The dereference
            // on the next line then throws NullPointerException, which the generic catch turns
            // into a null result.
            JSONObject info = jsonObject.optJSONObject(content);
            return new int[]{info.optInt(one), info.optInt(two), info.optInt(three)};
        } catch (JSONException je) {
            LogUtils.e(TAG, je.getMessage());
        } catch (Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Unlike the other builders, this one carries a WebSocket server address and port, a timestamp
     * and a remote id instead of the user id pair. The type code comes from the caller.
     */
    public static String recConnectSignal(int type, String socketIP, int socketPort, long timestamp, String remoteId) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("webSocketSrvIP", socketIP);
            object.put("webSocketSrvPort", socketPort);
            object.put("timestamp", timestamp);
            object.put("remoteid", remoteId);
            return object.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }


    /**
     * Type 31 carries the session info as a plain string value, not as a nested object.
     */
    public static String sendSession(String currentUserId, String userId, String sessionInfo) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", 31);
            object.put("currentuserid", currentUserId);
            object.put("userid", userId);
            object.put("sessioninfo", sessionInfo);
            return object.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * Type 33 reply with status fixed to 0; no other status can be sent through this method.
     */
    public static String answerSessiom(String currentUserId, String userId) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", 33);
            object.put("currentuserid", currentUserId);
            object.put("userid", userId);
            object.put("status", 0);
            return object.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }


    /**
     * Type 41 carries only the two user ids; answerNetwork below is the matching type 43 reply
     * with status 0.
     */
    public static String sendNetWork(String currentUserId, String userId) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", 41);
            object.put("currentuserid", currentUserId);
            object.put("userid", userId);
            return object.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }

    public static String answerNetwork(String currentUserId, String userId) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", 43);
            object.put("currentuserid", currentUserId);
            object.put("userid", userId);
            object.put("status", 0);
            return object.toString();
        } catch (JSONException e) {
            LogUtils.e(TAG, e.getMessage());
            return "";
        }
    }
}

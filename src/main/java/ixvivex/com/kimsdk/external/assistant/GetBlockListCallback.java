/*
 * Success delivers user ids and group ids as two separate string lists; failure gives a code and a
 * message.
 */
package ixvivex.com.kimsdk.external.assistant;

import java.util.List;

public interface GetBlockListCallback {
    void onSuccess(List<String> userIdList, List<String> groupIdList);
    void onError(int code, String errMessage);
}

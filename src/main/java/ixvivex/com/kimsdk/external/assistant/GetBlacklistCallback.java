/*
 * Asynchronous result: a list of string ids on success, or an error code and message.
 */
package ixvivex.com.kimsdk.external.assistant;

import java.util.List;

public interface GetBlacklistCallback {
    void onSuccess(List<String> blacklist);
    void onError(int errorCode, String errorMsg);
}

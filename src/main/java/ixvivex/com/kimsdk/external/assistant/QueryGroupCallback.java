/*
 * Reports, for the given group id, whether it exists as a boolean.
 */
package ixvivex.com.kimsdk.external.assistant;

public interface QueryGroupCallback {
    void onResult(String groupId, boolean exist);
}

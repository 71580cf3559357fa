package ixvivex.com.kimsdk.external.assistant;

/**
 * Along with a result code, it passes the current user id as a long and an error message.
 */
public interface LoginCallback {

     void operationComplete(int code,long userId,String errorMsg);
}

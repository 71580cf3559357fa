package ixvivex.com.kimsdk.external.assistant;

/**
 * Along with a type code, it passes the current user id as a long and a token string.
 */
public interface LoginCallback {

     void operationComplete(int type,long currentid,String token);
}

package ixvivex.com.kimsdk.external.assistant;

public interface SendMsgCallback {


     /**
      * Passes two ids, iMid and offlineMsgID, along with the result code and a message.
      */
     void operationComplete(int result, long iMid, long offlineMsgID, String message);
}

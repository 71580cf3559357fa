package ixvivex.com.kimsdk.external.assistant;

public interface SendMsgCallback {


     /**
      * Passes the server msgId and receive time, along with the result code and a message.
      */
     void operationComplete(int result, long msgId, long serviceRecvTime, String message);
}

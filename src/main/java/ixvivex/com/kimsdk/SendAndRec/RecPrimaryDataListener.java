/*
 * Callback for an InnerMessage as it first arrives; concrete MessageOp subclasses must supply it.
 */
package ixvivex.com.kimsdk.SendAndRec;

import ixvivex.com.kimsdk.protocol.message.InnerMessage;

/**
 * 最初接受的消息的接口
 * 由MessageOp实现，并在其构造时设置到ConnectHelper中
 */

public interface RecPrimaryDataListener {

    void onPrimaryDataReceived(InnerMessage message);
}

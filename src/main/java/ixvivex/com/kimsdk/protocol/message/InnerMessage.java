/*
 * Common view of a message: its id, its protocol head and its protobuf body.
 */
package ixvivex.com.kimsdk.protocol.message;

import com.google.protobuf.MessageLite;

import ixvivex.com.kimsdk.protocol.Head;

public interface InnerMessage {

    long msgId();

    Head head();

    MessageLite body();
}

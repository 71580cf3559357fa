/*
 * Serializes outgoing protobuf messages and runs them through the native RSA encryption, and runs
 * received bodies through the native decryption, using keys read from stored parameters. Both
 * directions skip the native call for the two key-command message pairs, and decryption also skips
 * it when no decode key is stored.
 */
package ixvivex.com.kimsdk.encryption;

import com.google.protobuf.MessageLite;

import ixvivex.com.kimsdk.protocol.Head;
import ixvivex.com.kimsdk.protocol.HeadInfo.MsgCommand;
import ixvivex.com.kimsdk.utils.ImStoreParamUtils;
import ixvivex.com.kimsdk.utils.LogUtils;
import ixvivex.com.kimsdk.utils.TypeConversion;

public class EncryptUtil {

    /**
     * Passed as the first argument to both native calls.
     */
    public static final int doublekey = 1; //是否需要双密钥
    public static final int encrypt_method = 1; //加密方法
    public static final int encrypt_scale = 1; //加密梯度
    public static final int iteration_num = 1; //迭代次数
    public static final String apptype = "KIM"; //使用的应用名称
    public static final String TAG = "EncryptUtil";

    /**
     *
     * @return  返回加密后的消息
     */
    public static byte[] encryptMessage(Head head, MessageLite defMessage) {
        int cmd = head.getMsg_cmd();
        //指令 89 和 91 不加密
        if (cmd == MsgCommand.KeyInfo || cmd == MsgCommand.kGetTheKey) {
            return defMessage.toByteArray();
        }
        short[] encryptKey = ImStoreParamUtils.getEncryptKey();

        byte[] body = defMessage.toByteArray();

        LogUtils.fileLogd(TAG, "encryptMessage 发送 加密前 长度: " + (body == null ? 0 : body.length));
        LogUtils.fileLogd(TAG, "encryptMessage--encryptKey: " + (encryptKey == null ? "null" : "set"));

        // The serialized body is replaced by the native output, which is logged as hex.
        body = EncryptJni.RsaToBeEncrypt(doublekey, encryptKey, body);

        LogUtils.fileLogd(TAG, "encryptMessage 发送 加密后: " + TypeConversion.bytesToHexString(body));
        return body;
    }


    /**
     *
     * @return  返回解密后的消息
     */
    public static byte[] decryptMessage(Head head, byte[] receiveMessageBody) {
        //指令 90 和 92 不解密
        int cmd = head.getMsg_cmd();
        // Replies to the two key commands come back as the same array, untouched.
        if (cmd == MsgCommand.KeyInfoReply || cmd == MsgCommand.kGetTheKeyReply) {
            return receiveMessageBody;
        }

        short[] decodeKey = ImStoreParamUtils.getDecodeKey();
        LogUtils.fileLogd(TAG, "decryptMessage decodeKey: " + (decodeKey == null ? "null" : "set"));
        // With no stored decode key, the body is returned exactly as received.
        if (decodeKey == null) {
            return receiveMessageBody;
        }
        byte[] body = EncryptJni.RsaToBeDecrypt(doublekey, decodeKey, receiveMessageBody);
        return body;
    }

}

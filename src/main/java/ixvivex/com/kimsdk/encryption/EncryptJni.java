package ixvivex.com.kimsdk.encryption;

public class EncryptJni {

    static {
        System.loadLibrary("AndroidJNIRsa785");
    }

    /**
     *
     * @param doublekey  是否使用双密钥
     * @param key  密钥
     * @param inPutContent  待加密数据内容
     * @return  返回给定参数的RSA加密输出
     */
    public static native byte[] RsaToBeEncrypt(int doublekey, short[] key, byte[] inPutContent);

    /**
     *
     * @param doublekey  是否使用双密钥
     * @param key  密钥
     * @param inPutContent  待解密数据内容
     * @return  返回给定参数的RSA解密输出
     */
    public static native byte[] RsaToBeDecrypt(int doublekey, short[] key, byte[] inPutContent);

}

/*
 * Holds one long constant, 1, for the user id field of login heads.
 */
package ixvivex.com.kimsdk.protocol.HeadInfo;

public class HeadOtherInfo {

    /**
     * 客户端登录时，上传的userid
     **/
    public static final long Init_Userid = 1L;

}

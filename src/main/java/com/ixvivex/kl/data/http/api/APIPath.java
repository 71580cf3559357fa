/*
 * Server endpoints in one place: relative paths grouped by feature in nested interfaces, an
 * absolute base URL with file endpoints built on it, and host and port pairs. The relative paths
 * have no leading slash and serve as Retrofit @POST values in CollectService and DynamicService,
 * so they resolve against the Retrofit base URL. Interface fields are implicitly public static
 * final, so concatenations such as BASE_IMACT + "login" stay compile-time constants, which
 * annotation values require.
 */
package com.ixvivex.kl.data.http.api;

public interface APIPath {


    /**
     * Account, password, phone number and security question paths, all built on BASE_IMACT: LOGIN
     * resolves to "im-act/login" and RESET_PASSWD to "im-act/passwd/reset".
     */
    interface User {
        /**
         * The trailing slash is needed because each path appends a bare name; without it LOGIN
         * would become "im-actlogin".
         */
        String BASE_IMACT = "im-act/";

        /**
         * 注册用户信息提交
         */
        String SUBMIT_REGISTER_USER_INFO = BASE_IMACT + "register";
        /**
         * 个人资料
         */
        String SUBMIT_COMPAT_USER_INFO = BASE_IMACT + "addition";
        /**
         * 登录接口
         */
        String LOGIN = BASE_IMACT + "login";
        /**
         * 退出
         */
        String LOGOUT = BASE_IMACT + "logout";
        /**
         * 修改用户信息.
         */
        String UPDATE_USER = BASE_IMACT + "update";
        /**
         * 账号信息查询
         */
        String QUERY_VERIFYMODE = BASE_IMACT + "queryInfo";
        /**
         * 验证方式更新接口
         */
        String UPDATE_VERIFYMODE = BASE_IMACT + "updateVerifyMode";
        /**
         * 密码重置接口
         */
        String RESET_PASSWD = BASE_IMACT + "passwd/reset";
        /**
         * 校验密码
         */
        String VERIFY_PASSWD = BASE_IMACT + "passwd/verify";
        /**
         * 密码更新接口
         */
        String UPDATE_PASSWD = BASE_IMACT + "passwd/update";
        /**
         * 原手机号校验
         */
        String UPDATE_MOBILENOQ = BASE_IMACT + "updMobileQ";
        /**
         * 新手机号提交
         */
        String UPDATE_MOBILENOV = BASE_IMACT + "updMobileV";
        /**
         * 特定密码校验
         */
        String VERIFY_SPEC_PASSWD = BASE_IMACT + "passwd/verifySpec";

        /**
         * 密保问题设置
         */
        String SECURITY_ADD = BASE_IMACT + "setSecurityQuestion";
        /**
         * 密保问题获取
         */
        String SECURITY_QUERY = BASE_IMACT + "querySecurityQuestion";

        /**
         *密保问题校验
         */
        String CHK_SECURITY_QUERY = BASE_IMACT + "chkSecurityQuestion";

        /**
         * ID查询
         */
        String QUERYID = BASE_IMACT + "queryID";
        /**
         * ID修改
         */
        String UPDATEPERSON_ID = BASE_IMACT + "updateID";
    }

    /**
     * Code and captcha paths, all built on BASE_APPLY, so CAPTCHA_CODE resolves to
     * "apply/captchaCode".
     */
    interface VerifyCode {
        /**
         * 验证码
         */
        String BASE_APPLY = "apply/";

        /**
         *验证码获取
         */
        String VERIFY_CODE = BASE_APPLY + "verifyCode";

        /**
         *随机码获取
         */
        String RANDOMCODE = BASE_APPLY + "randomCode";

        /**
         *验证码校验
         */
        String CHK_VERIFY_CODE = BASE_APPLY + "chkVerifyCode";

        /**
         *登录前修改密码验证码获取
         */
        String PSWVERIFY_CODE = BASE_APPLY + "passwdVerifyCode";

        /**
         * 发送短信验证码
         */
        String GET_REGISTER_CODE = BASE_APPLY + "registerCode";

        /**
         * 校验短信验证码
         */
        String CHK_GET_REGISTER_CODE = BASE_APPLY + "chkRegisterCode";

        /**
         * 图形验证码
         */
        String CAPTCHA_CODE = BASE_APPLY + "captchaCode";

        /**
         * 图形验证码校验
         */
        String CHK_CAPTCHA_CODE = BASE_APPLY + "chkCaptchaCode";

        /**
         * Built on BASE_APPLY like its neighbors, so changing that prefix moves this path too.
         */
        String PUBLICTK = BASE_APPLY + "publicTK";
    }

    /**
     * Written as full literals rather than from a prefix, so moving "im-service/collect/" means
     * editing each string.
     */
    interface Collect {
        /**
         * 添加个人收藏
         */
        String ADD_COLLECT = "im-service/collect/save";
        /**
         * 查询个人收藏列表
         */
        String QUERY_COLLECT_LIST = "im-service/collect/query";
        /**
         * 根据id删除用户收藏
         */

        String DELETE_COLLECT_BY_ID = "im-service/collect/delete";
    }

    /**
     * Most paths sit under "im-service/expPkg/", but the last three use "im-service/collect/", the
     * same segment as the Collect group.
     */
    interface Expression {
        /**
         * 查询首页的表情推荐
         */
        String QUERY_EXPRESSION_RECOMMEND = "im-service/expPkg/queryRecommend";
        /**
         * 查询想要下载的表情包
         */
        String QUERY_EXPRESSION_STORE = "im-service/expPkg/query";
        /**
         * 根据id查询出想要下载的信息
         */
        String QUERY_EXPRESSION_INFO = "im-service/expPkg/findById";
        /**
         * 查询我现在的表情
         */
        String QUERY_USER_EXP = "im-service/expPkg/queryExp";
        /**
         * 根据text查询我的表情
         */
        String QUERY_EXPRESSION_BY_TEXT = "im-service/expPkg/queryLike";
        /**
         * 保存用户表情
         */
        String SAVE_USER_EXPRESSION = "im-service/expPkg/save";
        /**
         * 删除用户表情
         */
        String DELETE_USER_EXPRESSION = "im-service/expPkg/delete";
        /**
         * 查询用户下载的表情包
         */
        String QUERY_USER_DOWNLOAD = "im-service/expPkg/queryDownload";
        /**
         * 查询用户的未下载的收藏表情
         */
        String QUERY_USER_COLLECT_EXP = "im-service/collect/queryExp";
        /**
         * 保存用户的未下载的收藏表情到自己表情库
         */
        String SAVE_USER_EXP = "im-service/collect/saveExp";
        /**
         * 删除未下完的表情，在收藏内部删除
         */
        String DEL_USER_COLLECT_EXP = "im-service/collect/deleteExp";

    }


    /**
     * 群组模块
     */
    interface Group {
        /**
         * 更新群组成员信息
         */
        String UPDATE_GROUP_INFO = "im-chat/group/member/update";
        /**
         * 查询群组信息
         */
        String QUERY_GROUP_INFO = "im-chat/group/query";

        /**
         * 查询管理员
         */
        String QUERY_GROUP_ADMIN_BY_NO = "im-chat/group/queryAdm";
        /**
         * 根据群号查询群组
         */
        String QUERY_GROUP_INFO_BY_NO = "im-chat/group/queryByNo";

        /**
         * Group-level paths sit under "im-chat/group/", membership under "im-chat/group/member/"
         * and notices under "im-chat/group/notice/"; this one differs from QUERY_GROUP_INFO_BY_NO
         * only in its last segment.
         */
        String QUERY_GROUP_INFO_FOR_OWNER = "im-chat/group/queryByNoForOwner";

        /**
         * Sits at the group level as "im-chat/group/queryAll", whereas QUERY_MULTI_GROUP_MEMBERS
         * uses the member segment.
         */
        String QUERY_ALL_GROUPS_AND_MEMBERS = "im-chat/group/queryAll";
        /**
         * 根据文本搜索群组
         */
        String SEARCH_GROUP_BY_TEXT = "im-chat/group/search";

        /**
         * Shares the "im-chat/group/" prefix with SEARCH_GROUP_BY_TEXT; only the last segment
         * differs.
         */
        String SEARCH_NEARBY_GROUP_BY_TEXT = "im-chat/group/nearby";

        String QUERY_GROUP_BY_PROFESSION = "im-chat/group/queryByProfession";

        String UPDATE_GROUP = "im-chat/group/update";

        String DELETE_GROUP = "im-chat/group/delete";
        /**
         * 查询多个群组成员
         */
        String QUERY_MULTI_GROUP_MEMBERS = "im-chat/group/member/querys";

        String CREATE_GROUP = "im-chat/group/add";
        /**
         * 查询群组公告
         */
        String QUERY_GROUP_NOTICE = "im-chat/group/notice/query";
        /**
         * 根据id查询群组公告
         */
        String QUERY_GROUP_NOTICE_BY_ID = "im-chat/group/notice/queryById";
        /**
         * 添加群公告
         */
        String ADD_GROUP_NOTICE = "im-chat/group/notice/add";
        /**
         * 删除群公告
         */
        String DELETE_GROUP_NOTICE = "im-chat/group/notice/delete";
        /**
         * 加入群
         */
        String JOIN_GROUP = "im-chat/group/member/join";
        /**
         * 邀请加入群
         */
        String INVITE_JOIN_GROUP = "im-chat/group/member/invite";

        /**
         * This and the next three paths change membership, so they share the "member/" segment
         * with JOIN_GROUP and INVITE_JOIN_GROUP.
         */
        String APPROVE_JOIN_GROUP = "im-chat/group/member/approve";

        String UPDATE_ROLE_GROUP = "im-chat/group/member/updateRole";

        String REMOVE_GROUP_MEMBER = "im-chat/group/member/remove";

        String QUIT_GROUP = "im-chat/group/member/quit";
    }

    /**
     * Friend paths span three prefixes: "im-chat/" for friends and contacts, "im-act/" for account
     * lookups and "im-cnts/" for contact matching. QUERY_ACCOUNT_BY_CODE holds the same string as
     * User.QUERY_VERIFYMODE, so both name one endpoint.
     */
    interface Friend {
        /**
         * 添加好友
         */
        String ADD_FRIEND = "im-chat/friend/add";


        /**
         * Pairs with ADD_FRIEND and DELETE_FRIEND on "im-chat/friend/".
         */
        String UPDATE_FRIEND = "im-chat/friend/update";
        /**
         * 删除好友
         */
        String DELETE_FRIEND = "im-chat/friend/delete";
        /**
         * 添加好友分组
         */
        String ADD_FRIEND_GROUP = "im-chat/friend/addGroup";


        /**
         * Friend-group paths end in "Group" on the same "im-chat/friend/" prefix, not under
         * "im-chat/group/".
         */
        String UPDATE_FRIEND_GROUP = "im-chat/friend/updateGroup";
        /**
         * 删除好友分组
         */
        String DELETE_FRIEND_GROUP = "im-chat/friend/deleteGroup";
        /**
         * 查询好友列表
         */
        String QUERY_CONTACTS = "im-chat/queryContacts";

        /**
         * 全文搜索
         */
        String SEARCH_ACCOUNT = "im-act/search";
        /**
         * 手机号匹配的账号
         */
        String QUERY_ACCOUNT_BY_CODE = "im-act/queryInfo";
        /**
         * 匹配的联系人
         */
        String QUERY_PERSON_BY_CODE = "im-act/queryPerson";
        /**
         * 匹配的联系人模糊搜索
         */
        String QUERY_MATCH_ACCOUNT = "im-cnts/query";
        /**
         * 手机匹配前请求服务器匹配
         */
        String MOBILE_MATCH_ACCOUNT = "im-cnts/match";
    }

    /**
     * BASE_NEARBY is declared below, but both paths here are literals that repeat its "nearby/"
     * text rather than use it.
     */
    interface Nearby {
        /**
         * 搜索附近的人
         */
        String NEARBY_QUERY = "nearby/user/query";
        /**
         * 保存当前位置
         */
        String NEARBY_SAVE = "nearby/user/find";

        /**
         * 模块地址
         */
        String BASE_NEARBY = "nearby/";
    }


    /**
     * MATE_* paths sit under "mate/mate/" and the caller paths under "mate/caller/", which matches
     * BASE_CALLER; all are written as literals.
     */
    interface Mate {
        /**
         * 查找我的同城约
         */
        String MATE_QUERY = "mate/mate/query";
        /**
         * 发布同城约
         */
        String MATE_PUBLISH = "mate/mate/save";
        /**
         * 删除同城约
         */
        String MATE_DELETE = "mate/mate/delete";
        /**
         * 谁查询我，用来计算请求个数
         */
        String WHO_QUER_ME = "mate/caller/whoQueryMe";
        /**
         * 我查询谁
         */
        String ME_QUER_WHO = "mate/caller/meQueryWho";
        /**
         * 查找人个数
         */
        String QUERY_CALLER = "mate/caller/queryCallerAmount";
        /**
         * 我查询他
         */
        String SAVE_CALLER = "mate/caller/saveCaller";

        /**
         * 我查询所有
         */
        String MATE_SCREENALL = "mate/screen/all";

        /**
         * 模块地址
         */
        String BASE_MATE = "mate/";

        /**
         * 模块地址
         */
        String BASE_CALLER = "mate/caller/";
    }

    /**
     * Two prefixes meet here: "health-shoes/" for sync and "health-act/" for device binding and
     * account data; HEALTH_ACTIVATE belongs to the second despite its place beside HEALTH_SYNC.
     */
    interface Health {
        /**
         * 模块地址
         */
        String BASE_HEALTHSHOES = "health-shoes/";
        /**
         * 同步跑鞋信息及状态
         */
        String HEALTH_SYNC = "health-shoes/sync";
        /**
         * 设备激活
         */
        String HEALTH_ACTIVATE = "health-act/activate";


        /**
         * 模块地址（用户手机和设备绑定关系）
         */
        String BASE_HEALTHACt = "health-act/";

        /**
         * 注册
         */
        String HEALTH_REGISTER = "health-act/register";
        /**
         * 查询
         */
        String HEALTH_QUERY = "health-act/query";
        /**
         * 绑定激活设备
         */
        String HEALTH_BINDING = "health-act/binding";
        /**
         * 解除绑定设备
         */
        String HEALTH_UNBINDING = "health-act/unbinding";

        /**
         * 更新信息
         */
        String HEALTH_UPDATE = "health-act/update";
        /**
         * 更新鞋子名字
         */
        String HEALTH_UPDATENAME = "health-act/updateDeviceName";
    }

    /**
     * 版本
     */
    interface Version {
        /**
         * VERSION_QUERY resolves to "app-svr/version/query"; VersionQueryManager does not use it
         * and posts to its own absolute URL.
         */
        String BASE_APP_SVR = "app-svr/";
        /**
         * 版本查询
         */
        String VERSION_QUERY = BASE_APP_SVR + "version/query";
        /**
         * 反馈提交
         */
        String FEEDBACK_SUBMIT = BASE_APP_SVR + "feedback/submit";

    }

    /**
     * APISERVICE
     */
    String BASE_URL = "https://im.service.example:7443/api/";
    String IMAGE_DOWNLOAD_URL = BASE_URL + "fs/get/";
    /**
     * Like IMAGE_DOWNLOAD_URL it ends in a slash, giving ".../api/thumbnail/" plus whatever is
     * appended.
     */
    String IMAGE_THUMB_DOWNLOAD_URL = BASE_URL + "thumbnail/";
    /**
     * 返回文件id整体上传
     */
    String FILE_UPLOAD_URL = BASE_URL + "fs/put/";
    /**
     * 文件分段上传
     */
    String FILES_UPLOAD_URL = BASE_URL + "fs/puts/";
    /**
     * 文件分块上传
     */
    String UPLOAD_URL = BASE_URL + "filesystem/uploadfiles";
    /**
     * 文件下载
     */
    String DOWNLOAD_URL = BASE_URL + "filesystem/downloadfile/%s";

    /**
     * Bare host names with separate int ports, not URLs; each host constant is followed by its own
     * port.
     */
    String IM_MEDIA_P2P_IP = "stun.service.example";
    int IM_MEDIA_P2P_PORT = 3478;
    String IM_MEDIA_DISPATCHER_IP = "schedule.service.example";
    int IM_MEDIA_DISPATCHER_PORT = 9003;
    String IM_SDK_IP = "api.service.example";
    int IM_SDK_PORT = 9000;


    /***
     * 推荐服务
     */
    String RECOMMEND_URL = "http://172.16.0.68:8050/";

    //动态
    interface Dynamic {
            // 模块地址
            String BASE_IMDYNM = "im-dynm/";
            /**
             * Sub-prefixes built on BASE_IMDYNM, so BASE_IMDYNM_CMMT is "im-dynm/cmmt/" and the
             * comment paths extend it.
             */
            String BASE_IMDYNM_CMMT = BASE_IMDYNM + "cmmt/";
            /**
             * BASE_IMDYNM_LIKE is "im-dynm/like/", the base for the two like paths.
             */
            String BASE_IMDYNM_LIKE = BASE_IMDYNM + "like/";

            // 动态相关接口
            String DYNM_QUERY = BASE_IMDYNM + "query";  //动态查询
            String DYNM_QUERY_MINE = BASE_IMDYNM + "mine";  //个人动态查询
            String DYNM_ADD = BASE_IMDYNM + "add";  //添加动态
            String DYNM_FWD = BASE_IMDYNM + "fwd";  //转发动态
            String DYNM_DEL = BASE_IMDYNM + "del";  //删除动态

            // 动态评论相关接口
            String DYNM_CMMT_ADD = BASE_IMDYNM_CMMT + "add";  //添加评论
            /**
             * Resolves to "im-dynm/cmmt/del", mirroring DYNM_CMMT_ADD.
             */
            String DYNM_CMMT_DEL = BASE_IMDYNM_CMMT + "del";  //删除评论


            // 动态点赞相关接口
            String DYNM_LIKE_ADD = BASE_IMDYNM_LIKE + "add";  //添加点赞
            /**
             * Resolves to "im-dynm/like/del"; the three delete paths differ only in their prefix.
             */
            String DYNM_LIKE_DEL = BASE_IMDYNM_LIKE + "del";  //删除点赞
        }
}

/*
 * Gathers string keys, small integer type codes and three process-wide boolean flags as static
 * fields on one class, with no methods and no behaviour of its own. Fields marked final are
 * compile-time constants that Java copies into each class that reads them, so changing one means
 * recompiling those readers. The non-final fields are read at run time, and any code may reassign
 * them, which changes the value for every later reader in the process. USER_INFO and ISLOGIN take
 * their values from UserDefault when this class is initialized.
 */
package com.ixvivex.kl.personalhomepage.model;

import com.ixvivex.kuliaobase.user.UserDefault;

/**
 * Every member is static, so the fields are read through the class name and an instance would
 * carry no state.
 */
public class PreferenceModel
{

    public static String DEVICE_ID="device_id";

    public static String DEVICE_UUID="device_uuid";

    /**
     * Copied once when this class is initialized, so a later reassignment of UserDefault.USER_INFO
     * is not seen here, and reassigning this field does not change UserDefault; ISLOGIN behaves
     * the same way.
     */
    public static String USER_INFO = UserDefault.USER_INFO;

    public static String ISLOGIN = UserDefault.IS_LOGIN;

    public static String IS_DYNAMICREAD="isDynamicNoticeRead";

    public static String GESTURE_CODE ="gesturecode";

    public static String IS_OPEN_GESTURE ="isopenGesture";

    public static String IS_SYNCHRONOUS_SIGNATURE ="isSynchronousSignature";

    /**
     * Holds the same text as EXTRA_USER_ID, so a value stored under one key is found under the
     * other as long as neither field is reassigned.
     */
    public static String USERID ="userId";

    public static String IS_AUTO_UPDATE="isAutoUpdate";

    public static String IS_POST_MARRIAGE="isPostMarriage";

    public static String STATUSDES ="statusDescription";

    public static String TOKEN ="token";

    //用户昵称，用于显示
    public static String NICKNAME ="username";

    //用户手机号码
    public static String NUMBER ="number";

    public static String PASSWORD ="password";

    public static String LEVEL ="level";

    public static String BASICURL ="basicurl";

    public static String PHOTO ="photo";

    public static String VERSION ="version";

    public static String REF_TIME ="refreshTime";

    /**
     * Non-final, so neither this nor CHAT_BG_TYPE can be used as a switch case label; their codes,
     * 1 and 2, differ, so one int can tell them apart.
     */
    public static int INFO_BG_TYPE =1;

    public static int CHAT_BG_TYPE =2;

    public static String CHAT_BG_INFO ="chatBg";

    public static String TOPPER ="topper";

    public static String REMAID ="remaid";

    public static String MES_TOP ="mes_name";

    public static String MES_REMIND ="mes_remind";

    public static String SDF ="sdf";

    public static String SEX ="sex";

    public static String LONGITUDE ="longitude";

    public static String LATITUDE ="latitude";

    public static String MOBILE ="mobile";

    public static final String PRE_REG_MD5="PRE_REG_MD5_PLACEHOLDER";

    public static String IS_HAVE_SECURITY ="ishaveSecurity";

    /**
     * 好友添加认证
     */
    public static String FRIEND_AUTHENTICATION_TYPE = "friendAuthenticationType";

    /**
     * 话题圈权限类型
     */
    public static String DYNAMIC_PERMITION_TYPE = "dynamicPermitionType";

    /** 上次查看通知的时间 */
    public static String LAST_CHECK_NOTICE_TIME = "lastCheckNoticeTime";

    public static String CURRENT_LOGIN_TIME_IN_MILLS = "currentLoginTimeInMills";

    public static String EQUIPMENT_LOCK_STATUS = "equipmentLockStatus";

    public static String COUNTDOWN_REMAINING_MILLS = "countdownRemainingMills";

    public static String FRIST_SHOULD_GET_EMOJI = "get_emoji";

    public static final String GUIDE_VERSION = "guideversion";

    public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
    public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    public static final String MESSAGE_ATTR_IS_BIG_EXPRESSION = "em_is_big_expression";
    public static final String GROUP_USERNAME = "item_groups";
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    /**
     * The three chat type codes run 1, 2 and 3 and are final, so unlike INFO_BG_TYPE they can
     * serve as switch case labels.
     */
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_ROOM = 3;
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final String EXTRA_USER_ID = "userId";
    public static final String MESSAGE_ATTR_EXPRESSION_URL = "em_expression_url";
    public static final String MESSAGE_ATTR_EXPRESSION_PACKAGE_ID = "em_expression_package_id";
    public static final String MESSAGE_ATTR_EXPRESSION_PACKAGE_IMG_ID = "em_expression_package_img_id";
    public static final String MESSAGE_ATTR_TXT_WITH_LINK = "txt_with_link";
    public static final String MESSAGE_ATTR_TIP = "only_tip";
    public static final String MESSAGE_ATTR_REVOKE = "revoke";
    public static final String MESSAGE_ATTR_CREATE_GROUP = "create_group_success";
    public static final String MESSAGE_ATTR_FROM_SYSTEM = "from_system";
    public static final String MESSAGE_ATTR_GREET = "greet";
    public static final String MESSAGE_ATTR_TRANSFER_GROUP = "transferGroup";
    public static final String MESSAGE_ATTR_TRANSFER_GROUP_CONTENT = "transferGroup_Content";

    public static final String REGION_CODE ="regionCode";

    public static final String REGION_NAME ="regionName";

    public static final String CITY_CODE ="cityCode";

    public static final String IS_SELECT_FOR_AREA ="isSelectForArea";

    public static final String HOUSE_INFO_TYPE="houseInfoType";

    public static final int HOUSE_INFO_ICON =1;

    public static final int HOUSE_INFO_DETAIL =2;

    public static final String HOUSE_INFO_ID="houseInfoId";

    public static final String HOUSE_INFO_RECORD="houseInfoRecord";

    public static final String HOUSE_INFO_COLLECT_RECORD="collectRecord";

    public static final String HOUSE_INFO_APPLY_RECORD="applyRecord";

    public static final String HOUSE_INFO_COLLECT="houseInfoCollect";

    /**
     * Show and cancel reuse 1 and 2, the same numbers as HOUSE_INFO_ICON and HOUSE_INFO_DETAIL, so
     * a stored int alone does not tell which pair it belongs to.
     */
    public static final int HOUSE_INFO_COLLECT_SHOW =1;

    public static final int HOUSE_INFO_COLLECT_CANCLE =2;

    /**
     * The text has no trailing space, so joining it to a token needs an explicit separator.
     */
    public static final String BEARER = "Bearer";

    /**
     * These three flags are plain static fields that are not stored anywhere, so each starts false
     * when the class is initialized in a new process and then holds whatever the last writer set.
     */
    public static boolean EXIT_METHOD = false;

    public static boolean EXIT_SYNC_HEALTH = false;

    public static boolean IS_INIT_HEALTHY = false;


}

/*
 * Constant keys for locally stored values. RetrofitUtils, for one, reads the token under
 * SP_USER_TOKEN_KEY through MySpUtils. Changing the text of a key strands any value already saved
 * under the old text.
 */
package drabelio.sino.jane.com.drabelio.common;

/**
 * 本地保存的键
 */
public class MySpKey {
    public static final String SP_USER_ALL_INFO_KEY = "sp_user_all_info";  // 登录用户的资料
    public static final String SP_USER_PHONE_KEY = "sp_user_phone";        // 登录手机号
    public static final String SP_USER_PSW_KEY = "sp_user_psw";            // 登录密码
    public static final String SP_FREQUENCY_KEY = "sp_frequency";          // 登录失败次数
    public static final String SP_USER_TOKEN_KEY = "sp_user_token";        // token
    public static final String SP_USER_ID_KEY = "sp_user_id";              // 用户 id
    public static final String LAST_TIME = "last_time";                    // 上次清除缓存的时间
    public static final String HTTP_TIME = "http_time";                    // 上次获取任务列表的时间
    public static final String LOGOUT = "logout";                          // 退出登录
}

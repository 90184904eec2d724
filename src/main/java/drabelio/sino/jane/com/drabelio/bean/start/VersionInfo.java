/*
 * Latest-release info from the server: an int version number, the download address, a publish date
 * string and an int appLogout flag.
 */
package drabelio.sino.jane.com.drabelio.bean.start;

/**
 * 最新版本信息
 */
public class VersionInfo {
    /**
     * 版本号
     */
    private int appVersion;
    /**
     * 下载地址
     */
    private String appDwurl;
    /**
     * 发布时间
     */
    private String appPubdate;
    private int appLogout;

    public int getAppVersion() {
        return appVersion;
    }

    public String getAppDwurl() {
        return appDwurl;
    }

    public String getAppPubdate() {
        return appPubdate;
    }

    public int getAppLogout() {
        return appLogout;
    }
}

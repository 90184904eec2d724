/*
 * Response payload mapping a task link to an app jump: a string state flag and the scheme to open.
 */
package drabelio.sino.jane.com.drabelio.bean.main;

/**
 * 任务链接对应的 app 跳转
 */
public class SchemeBean {
    /**
     * 1: 可跳转 app
     */
    private String analyseState;
    private String scheme;

    public String getAnalyseState() {
        return analyseState;
    }

    public String getScheme() {
        return scheme;
    }
}

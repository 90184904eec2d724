/*
 * Password-change response whose status and message are both strings; the status is not an int.
 */
package drabelio.sino.jane.com.drabelio.bean.mine;

/**
 * 修改密码结果
 */
public class ResetPswBean {
    /**
     * 0: 原密码错误
     */
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Top-level response for sending a phone-change code: status and message, a success flag, and the
 * id of the code sent, all strings.
 */
package drabelio.sino.jane.com.drabelio.bean.mine;

/**
 * 更换手机号的验证码发送结果
 */
public class PhoneCodeBean {
    private String status;
    private String message;
    /**
     * 发送成功时为 OK
     */
    private String success;
    /**
     * 验证码 id
     */
    private String id;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getSuccess() {
        return success;
    }

    public String getId() {
        return id;
    }
}

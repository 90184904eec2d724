/*
 * Response for sending a password-recovery code. It holds status, message, a success flag and the
 * code id, plus a phone id and a person id. All values are strings and read-only.
 */
package drabelio.sino.jane.com.drabelio.bean.start;

/**
 * 找回密码的验证码发送结果
 */
public class CodeBean {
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
    private String phoneId;
    private String personInfoId;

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

    public String getPhoneId() {
        return phoneId;
    }

    public String getPersonInfoId() {
        return personInfoId;
    }
}

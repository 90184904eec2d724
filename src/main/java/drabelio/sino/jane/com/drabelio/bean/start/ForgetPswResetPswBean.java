/*
 * Minimal response with an int status and a message. Api uses it for five endpoints that return
 * nothing else.
 */
package drabelio.sino.jane.com.drabelio.bean.start;

/**
 * 只有状态和信息的返回
 */
public class ForgetPswResetPswBean {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

/*
 * Problem-report response with an int status and a message, outside the generic envelope.
 */
package drabelio.sino.jane.com.drabelio.bean.mine;

/**
 * 问题反馈结果
 */
public class ProblemBean {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}

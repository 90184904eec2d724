/*
 * Generic response envelope filled by Gson: a status code, a message, a typed data payload and an
 * optional token, all exposed through getters only.
 */
package drabelio.sino.jane.com.drabelio.bean;

/**
 * 接口返回的通用结构
 */
public class BaseBean<T> {
    /**
     * 状态: 1 成功, -2 登录失效
     */
    private int status;
    private String message;
    private T data;
    /**
     * 登录时返回的 token
     */
    private String token;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public String getToken() {
        return token;
    }
}

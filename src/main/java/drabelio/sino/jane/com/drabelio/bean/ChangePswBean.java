/*
 * Response payload that tells whether the password has expired, as a string flag.
 */
package drabelio.sino.jane.com.drabelio.bean;

/**
 * 密码是否过期
 */
public class ChangePswBean {
    /**
     * 1: 过期, 0: 未过期
     */
    private String passwordState;

    public String getPasswordState() {
        return passwordState;
    }
}

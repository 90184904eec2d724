/*
 * Login response payload: a state and a message, the count of failed password attempts, an id and
 * the user's profile as a LoginEntityBean.
 */
package drabelio.sino.jane.com.drabelio.bean.start;

/**
 * 登录结果
 */
public class LoginInfoBean {
    /**
     * 4: 成功
     */
    private String loginState;
    private String loginMessage;
    /**
     * 密码错误次数
     */
    private int frequency;
    private String id;
    private LoginEntityBean loginEntity;

    public String getLoginState() {
        return loginState;
    }

    public String getLoginMessage() {
        return loginMessage;
    }

    public int getFrequency() {
        return frequency;
    }

    /**
     * frequency is the only field that can be changed after parsing.
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public String getId() {
        return id;
    }

    public LoginEntityBean getLoginEntity() {
        return loginEntity;
    }
}

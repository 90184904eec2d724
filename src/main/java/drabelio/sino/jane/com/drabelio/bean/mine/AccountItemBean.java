/*
 * One bound account from the server: its record id, its account type code and the account value
 * itself, all read-only.
 */
package drabelio.sino.jane.com.drabelio.bean.mine;

/**
 * 绑定的账号
 */
public class AccountItemBean {
    private String accountInfoId;
    private String accountTypeCode;
    private String account;

    public String getAccountInfoId() {
        return accountInfoId;
    }

    public String getAccountTypeCode() {
        return accountTypeCode;
    }

    public String getAccount() {
        return account;
    }
}

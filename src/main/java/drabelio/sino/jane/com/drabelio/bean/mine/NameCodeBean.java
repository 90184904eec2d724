/*
 * Name and code pair for one entry of a pick list. When the list holds accounts, the account id is
 * set separately after construction.
 */
package drabelio.sino.jane.com.drabelio.bean.mine;

/**
 * 名称与编码 (选择列表的一项)
 */
public class NameCodeBean {
    private String typeName;
    private String typeCode;
    /**
     * 账号 id (列表为账号时)
     */
    private String accountInfoId;

    public NameCodeBean(String typeName, String typeCode) {
        this.typeName = typeName;
        this.typeCode = typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getAccountInfoId() {
        return accountInfoId;
    }

    /**
     * The account id stays null unless this is called, because the constructor takes only the name
     * and the code.
     */
    public void setAccountInfoId(String accountInfoId) {
        this.accountInfoId = accountInfoId;
    }
}

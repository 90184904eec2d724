/*
 * Points summary from the server, with the total, yearly and monthly figures kept as strings
 * rather than numbers.
 */
package drabelio.sino.jane.com.drabelio.bean.mine;

/**
 * 积分
 */
public class IntegralBean {
    private String totalIntegral;
    private String yearIntegral;
    private String monthIntegral;

    public String getTotalIntegral() {
        return totalIntegral;
    }

    public String getYearIntegral() {
        return yearIntegral;
    }

    public String getMonthIntegral() {
        return monthIntegral;
    }
}

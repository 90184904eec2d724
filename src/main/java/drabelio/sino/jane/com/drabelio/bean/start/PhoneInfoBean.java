package drabelio.sino.jane.com.drabelio.bean.start;

/**
 * 设备信息上报结果 (内容不使用)
 */
public class PhoneInfoBean {
}

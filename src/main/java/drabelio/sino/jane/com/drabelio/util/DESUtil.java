package drabelio.sino.jane.com.drabelio.util;

/**
 * RSA 的密钥字符串以 DES 加密保存, 在这里不解密 (DEVELOPERS.md)
 */
public class DESUtil {

    /**
     * 不解密: 总是抛出异常, 由 RSA 自己的 catch 处理
     */
    public static String decrypt(String data, String key) {
        throw new UnsupportedOperationException("DES key strings are not decoded here");
    }
}

package drabelio.sino.jane.com.drabelio.http;

/**
 * 网络请求的另一个单例, 与 RetrofitUtils 相同的设置
 */
public class RetrofitUtils1 {
    private static RetrofitUtils1 instance;
    private final Api api = RetrofitUtils.createApi();

    public static synchronized RetrofitUtils1 getInstance() {
        if (instance == null) {
            instance = new RetrofitUtils1();
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }
}

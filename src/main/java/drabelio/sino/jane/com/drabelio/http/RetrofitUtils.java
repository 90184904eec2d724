/*
 * Builds one Retrofit Api the first time it is needed and hands it out through a synchronized
 * singleton. The client adds the saved login token as a header on every request. The token is read
 * from local storage each time, so a token saved after login takes effect without rebuilding the
 * client.
 */
package drabelio.sino.jane.com.drabelio.http;

import java.io.IOException;

import drabelio.sino.jane.com.drabelio.base.MyAppConfig;
import drabelio.sino.jane.com.drabelio.common.MySpKey;
import drabelio.sino.jane.com.drabelio.util.MySpUtils;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络请求 (单例), 第一次使用时创建
 */
public class RetrofitUtils {
    private static RetrofitUtils instance;
    /**
     * Created once in the constructor. The base URL is read at that moment, so later changes to
     * SERVER_URL do not affect this instance.
     */
    private final Api api;

    private RetrofitUtils() {
        api = createApi();
    }

    /**
     * synchronized stops concurrent first callers from creating two instances.
     */
    public static synchronized RetrofitUtils getInstance() {
        if (instance == null) {
            instance = new RetrofitUtils();
        }
        return instance;
    }

    public Api getApi() {
        return api;
    }

    /**
     * 创建接口, 每个请求在头部 token 中带上保存的登录凭证
     */
    static Api createApi() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // header replaces any token header already on the request instead of
                        // adding a second one.
                        Request request = chain.request().newBuilder()
                                .header("token", MySpUtils.getInstance().get(MySpKey.SP_USER_TOKEN_KEY))
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        return new Retrofit.Builder()
                .baseUrl(MyAppConfig.SERVER_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }
}

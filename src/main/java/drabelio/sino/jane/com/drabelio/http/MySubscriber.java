/*
 * Base RxJava observer whose subclasses supply only onNext. Subscribe and complete do nothing. Any
 * error dismisses the shared progress dialog and shows a generic network-error toast.
 */
package drabelio.sino.jane.com.drabelio.http;

import drabelio.sino.jane.com.drabelio.base.MyApplication;
import drabelio.sino.jane.com.drabelio.util.AndroidUtils;
import drabelio.sino.jane.com.drabelio.util.DialogUtil;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 请求的观察者: 只需实现 onNext, 请求失败时关闭进度框并提示
 */
public abstract class MySubscriber<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        DialogUtil.cancelProgressDialog();
        // Uses the application context, so the toast does not depend on the screen that started
        // the request.
        AndroidUtils.Toast(MyApplication.getContext(), "网络异常,请稍后重试");
    }

    @Override
    public void onComplete() {
    }
}

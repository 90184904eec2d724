/*
 * Retrofit service interface. Every call is a POST whose body the caller builds, and each call
 * returns an RxJava Observable that sends the request when subscribed. Most endpoints wrap their
 * result in BaseBean. Several return a flat status bean instead, and Gson maps that bean directly
 * onto the top-level JSON.
 */
package drabelio.sino.jane.com.drabelio.http;

import java.util.List;

import drabelio.sino.jane.com.drabelio.bean.BaseBean;
import drabelio.sino.jane.com.drabelio.bean.ChangePswBean;
import drabelio.sino.jane.com.drabelio.bean.main.SchemeBean;
import drabelio.sino.jane.com.drabelio.bean.main.TaskFeedbackImgBean;
import drabelio.sino.jane.com.drabelio.bean.main.TaskItemBean;
import drabelio.sino.jane.com.drabelio.bean.main.TaskSaveFeedbackBean;
import drabelio.sino.jane.com.drabelio.bean.mine.AccountItemBean;
import drabelio.sino.jane.com.drabelio.bean.mine.ImageResultBean;
import drabelio.sino.jane.com.drabelio.bean.mine.IntegralBean;
import drabelio.sino.jane.com.drabelio.bean.mine.PhoneCodeBean;
import drabelio.sino.jane.com.drabelio.bean.mine.ProblemBean;
import drabelio.sino.jane.com.drabelio.bean.mine.ResetPswBean;
import drabelio.sino.jane.com.drabelio.bean.start.CodeBean;
import drabelio.sino.jane.com.drabelio.bean.start.ForgetPswResetPswBean;
import drabelio.sino.jane.com.drabelio.bean.start.LoginInfoBean;
import drabelio.sino.jane.com.drabelio.bean.start.PhoneInfoBean;
import drabelio.sino.jane.com.drabelio.bean.start.VersionInfo;
import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 服务器接口: 每个请求以表单 (或 multipart) 提交到 SERVER_URL + 方法名
 */
public interface Api {

    // 登录, 验证码, 找回密码

    @POST("login")
    Observable<BaseBean<LoginInfoBean>> login(@Body RequestBody body);

    /**
     * getCheckNum, erifySMSCode and forgetPswReset return the flat ForgetPswResetPswBean, whose
     * status is an int read without the envelope.
     */
    @POST("getCheckNum")
    Observable<ForgetPswResetPswBean> getCheckNum(@Body RequestBody body);

    /**
     * Returns a flat CodeBean whose string success field tells whether the code was sent.
     */
    @POST("getForgetPswGetCode")
    Observable<CodeBean> getForgetPswGetCode(@Body RequestBody body);

    @POST("erifySMSCode")
    Observable<ForgetPswResetPswBean> erifySMSCode(@Body RequestBody body);

    @POST("forgetPswReset")
    Observable<ForgetPswResetPswBean> forgetPswReset(@Body RequestBody body);

    /**
     * The only endpoint that takes no argument.
     */
    @POST("version")
    Observable<BaseBean<VersionInfo>> version();

    // 任务

    @POST("taskList")
    Observable<BaseBean<List<TaskItemBean>>> taskList(@Body RequestBody body);

    /**
     * A task status change answers with the flat int-status bean, not with BaseBean.
     */
    @POST("taskUpdateStatus")
    Observable<ForgetPswResetPswBean> taskUpdateStatus(@Body RequestBody body);

    /**
     * data arrives as raw JSON text, and JsonUtils later parses it into a TaskDetailBean.
     */
    @POST("taskDetail")
    Observable<BaseBean<String>> taskDetail(@Body RequestBody body);

    /**
     * Resolves a task link to a SchemeBean.
     */
    @POST("getSkipByUrl")
    Observable<BaseBean<SchemeBean>> getSkipByUrl(@Body RequestBody body);

    /**
     * Returns the stored image address in a TaskFeedbackImgBean.
     */
    @POST("uplodeFeedbackImg")
    Observable<BaseBean<TaskFeedbackImgBean>> uplodeFeedbackImg(@Body RequestBody body);

    /**
     * saveFeedback returns a TaskSaveFeedbackBean, while saveFeedbackStatus returns only a string
     * in data.
     */
    @POST("saveFeedback")
    Observable<BaseBean<TaskSaveFeedbackBean>> saveFeedback(@Body RequestBody body);

    @POST("saveFeedbackStatus")
    Observable<BaseBean<String>> saveFeedbackStatus(@Body RequestBody body);

    @POST("getPersonIntegral")
    Observable<BaseBean<IntegralBean>> getPersonIntegral(@Body RequestBody body);

    // 个人信息, 账号

    @POST("changePsw")
    Observable<BaseBean<ChangePswBean>> changePsw(@Body RequestBody body);

    /**
     * PhoneInfoBean has no fields, so the response body is parsed and then discarded.
     */
    @POST("getPhoneInfo")
    Observable<PhoneInfoBean> getPhoneInfo(@Body RequestBody body);

    /**
     * Returns a flat ResetPswBean whose status is a string.
     */
    @POST("updatePsw")
    Observable<ResetPswBean> updatePsw(@Body RequestBody body);

    @POST("updatePersonState")
    Observable<BaseBean<String>> updatePersonState(@Body RequestBody body);

    @POST("uplode")
    Observable<BaseBean<ImageResultBean>> uplode(@Body RequestBody body);

    /**
     * accountList and accountByType share the same result type, a list of AccountItemBean.
     */
    @POST("accountList")
    Observable<BaseBean<List<AccountItemBean>>> accountList(@Body RequestBody body);

    @POST("accountByType")
    Observable<BaseBean<List<AccountItemBean>>> accountByType(@Body RequestBody body);

    @POST("accountAdd")
    Observable<BaseBean<String>> accountAdd(@Body RequestBody body);

    @POST("accountDelete")
    Observable<BaseBean<String>> accountDelete(@Body RequestBody body);

    /**
     * The phone-change code comes back as a flat PhoneCodeBean, parallel to getForgetPswGetCode.
     */
    @POST("editPhoneNumCode")
    Observable<PhoneCodeBean> editPhoneNumCode(@Body RequestBody body);

    @POST("changePhoneNum")
    Observable<ForgetPswResetPswBean> changePhoneNum(@Body RequestBody body);

    /**
     * Returns a flat ProblemBean with an int status.
     */
    @POST("appProblemFeedback")
    Observable<ProblemBean> appProblemFeedback(@Body RequestBody body);
}

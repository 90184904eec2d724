package drabelio.sino.jane.com.drabelio.http;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import drabelio.sino.jane.com.drabelio.bean.main.TaskDetailBean;

/**
 * 任务详情的解析: 接口返回的 data 是 json 文本, 详情在其 result 字段中
 */
public class JsonUtils {

    /**
     * @return result 字段的 json 文本, 没有时为 null
     */
    public static String getTastDetailResult(String data) {
        try {
            JsonElement result = JsonParser.parseString(data).getAsJsonObject().get("result");
            return result == null ? null : result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析任务详情, 时间格式为 yyyy-MM-dd HH:mm:ss; json 为 null 时返回 null
     */
    public static TaskDetailBean getTastDetail(String json) {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create()
                .fromJson(json, TaskDetailBean.class);
    }
}

/*
 * Read-only task detail model filled from JSON: title, requirements, link, time window, publisher
 * and attachments. Its time fields are Date objects, so the JSON parser needs a matching date
 * format.
 */
package drabelio.sino.jane.com.drabelio.bean.main;

import java.util.ArrayList;
import java.util.Date;

/**
 * 任务详情
 */
public class TaskDetailBean {
    private String taskTitle;
    /**
     * 任务要求
     */
    private String taskRequest;
    private String taskUrl;
    private Date startTime;
    private Date endTime;
    /**
     * 发布人
     */
    private String disposalName;
    /**
     * 发布时间
     */
    private Date disposalTime;
    /**
     * 附件
     */
    private ArrayList<TaskFileBean> fileInfoEntityList;

    public String getTaskTitle() {
        return taskTitle;
    }

    public String getTaskRequest() {
        return taskRequest;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public String getDisposalName() {
        return disposalName;
    }

    public Date getDisposalTime() {
        return disposalTime;
    }

    /**
     * Returns null rather than an empty list when the JSON has no attachment list.
     */
    public ArrayList<TaskFileBean> getFileInfoEntityList() {
        return fileInfoEntityList;
    }
}

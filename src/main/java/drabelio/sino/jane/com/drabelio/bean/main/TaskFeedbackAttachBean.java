/*
 * Serializable wrapper around one feedback image address, so that lists of these can travel inside
 * a TaskFeedbackBean.
 */
package drabelio.sino.jane.com.drabelio.bean.main;

import java.io.Serializable;

/**
 * 反馈图片
 */
public class TaskFeedbackAttachBean implements Serializable {
    /**
     * 图片地址
     */
    private String attachPosition;

    public TaskFeedbackAttachBean(String attachPosition) {
        this.attachPosition = attachPosition;
    }

    public String getAttachPosition() {
        return attachPosition;
    }
}

/*
 * Upload result payload carrying the stored address of one feedback image.
 */
package drabelio.sino.jane.com.drabelio.bean.main;

/**
 * 反馈图片上传结果
 */
public class TaskFeedbackImgBean {
    /**
     * 图片地址
     */
    private String image;

    public String getImage() {
        return image;
    }
}

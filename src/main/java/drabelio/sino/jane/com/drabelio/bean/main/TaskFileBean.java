/*
 * One task attachment as read from JSON: a display name, a download URL and a type string, all
 * read-only.
 */
package drabelio.sino.jane.com.drabelio.bean.main;

/**
 * 任务附件
 */
public class TaskFileBean {
    private String fileName;
    private String fileUrl;
    private String fileType;

    public String getFileName() {
        return fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileType() {
        return fileType;
    }
}

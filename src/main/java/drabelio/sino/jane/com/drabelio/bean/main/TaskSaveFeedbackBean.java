/*
 * Carries one feedback submission as String properties: identifiers, description text, times,
 * attachment and feedback data kept as text, and account details. Each getter turns a null field
 * into "" and each setter stores its argument unchanged, so reads never return null but cannot
 * tell an unset field from an empty one.
 */
package drabelio.sino.jane.com.drabelio.bean.main;

/**
 * This class has no toString, equals or hashCode. Printing an instance therefore shows Object's
 * default class name and hash code, and equality is identity.
 */
public class TaskSaveFeedbackBean {
    /**
     * 反馈ID
     */
    private String feedbackId;
    /**
     * 描述
     */
    private String feedbackDesc;
    /**
     * 反馈时间
     */
    private String feedTime;
    /**
     * 关联的任务信息
     */
    private String personTaskRelId;

    /**
     * attachList and attachListJson are independent fields. Setting one neither fills nor clears
     * the other.
     */
    private String attachList;

    private String attachListJson;

    /**
     * 反馈信息保存的json
     */
    private String taskFeedBackListJson;

    /**
     * The account fields read back as "" when never set, so a caller copying them elsewhere gets
     * empty text rather than null.
     */
    private String accountId;
    private String accountName;
    private String accounType;
    /**
     * 提交时间
     */
    private String subTime;

    public String getFeedbackId() {
        if(feedbackId == null){
            return "";
        }
        return feedbackId;
    }

    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    /**
     * An unset description returns "", so code that checks for missing text must test isEmpty(),
     * not null.
     */
    public String getFeedbackDesc() {

        if(feedbackDesc == null){
            return "";
        }
        return feedbackDesc;
    }

    public void setFeedbackDesc(String feedbackDesc) {
        this.feedbackDesc = feedbackDesc;
    }

    public String getFeedTime() {
        if(feedTime == null){
            return "";
        }
        return feedTime;
    }

    public void setFeedTime(String feedTime) {
        this.feedTime = feedTime;
    }

    public String getPersonTaskRelId() {
        if(personTaskRelId == null){
            return "";
        }
        return personTaskRelId;
    }

    public void setPersonTaskRelId(String personTaskRelId) {
        this.personTaskRelId = personTaskRelId;
    }

    public String getAttachList() {
        if(attachList == null){
            return "";
        }
        return attachList;
    }

    public void setAttachList(String attachList) {
        this.attachList = attachList;
    }

    public String getAttachListJson() {
        if(attachListJson == null){
            return "";
        }
        return attachListJson;
    }

    public void setAttachListJson(String attachListJson) {
        this.attachListJson = attachListJson;
    }

    public String getTaskFeedBackListJson() {
        if(taskFeedBackListJson == null){
            return "";
        }
        return taskFeedBackListJson;
    }

    public void setTaskFeedBackListJson(String taskFeedBackListJson) {
        this.taskFeedBackListJson = taskFeedBackListJson;
    }

    public String getAccountId() {
        if(accountId == null){
            return "";
        }
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        if(accountName == null){
            return "";
        }
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Spelled getAccounType/setAccounType as declared; code that finds accessors by name must
     * match this exact spelling.
     */
    public String getAccounType() {
        if(accounType == null){
            return "";
        }
        return accounType;
    }

    public void setAccounType(String accounType) {
        this.accounType = accounType;
    }

    /**
     * subTime and feedTime are separate fields, and neither is filled in automatically, so each
     * reads "" until its own setter runs.
     */
    public String getSubTime() {
        if(subTime == null){
            return "";
        }
        return subTime;
    }

    public void setSubTime(String subTime) {
        this.subTime = subTime;
    }
}

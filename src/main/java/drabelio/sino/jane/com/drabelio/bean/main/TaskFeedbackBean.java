/*
 * Mutable feedback record built up through setters, passed between screens as a Serializable and
 * later turned into JSON. Every field, including the nested attachment list, must stay
 * serializable for this to work.
 */
package drabelio.sino.jane.com.drabelio.bean.main;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条任务反馈, 以 Intent 传递, 提交时转成 json
 */
public class TaskFeedbackBean implements Serializable {
    private String accountName;
    /**
     * 账号类型
     */
    private String accounType;
    /**
     * 反馈图片
     */
    private ArrayList<TaskFeedbackAttachBean> attachList;
    private String accountInfoId;
    private String feedbackDesc;
    /**
     * personTaskRelId and feedbackSource have setters but no getters, so their values only leave
     * the object through serialization.
     */
    private String personTaskRelId;
    /**
     * 反馈来源
     */
    private String feedbackSource;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccounType() {
        return accounType;
    }

    public void setAccounType(String accounType) {
        this.accounType = accounType;
    }

    /**
     * Declared as ArrayList, a Serializable type, rather than as List.
     */
    public ArrayList<TaskFeedbackAttachBean> getAttachList() {
        return attachList;
    }

    /**
     * Stores the list by reference, so later changes made by the caller show up here.
     */
    public void setAttachList(ArrayList<TaskFeedbackAttachBean> attachList) {
        this.attachList = attachList;
    }

    public String getAccountInfoId() {
        return accountInfoId;
    }

    public void setAccountInfoId(String accountInfoId) {
        this.accountInfoId = accountInfoId;
    }

    public String getFeedbackDesc() {
        return feedbackDesc;
    }

    public void setFeedbackDesc(String feedbackDesc) {
        this.feedbackDesc = feedbackDesc;
    }

    public void setPersonTaskRelId(String personTaskRelId) {
        this.personTaskRelId = personTaskRelId;
    }

    public void setFeedbackSource(String feedbackSource) {
        this.feedbackSource = feedbackSource;
    }
}

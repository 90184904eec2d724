/*
 * Holds one task record as plain String properties that other code fills and reads; it does no
 * parsing, validation or computation. Each getter turns an unset (null) field into the empty
 * string, and each setter stores its argument as given, null included. Getters and setters share
 * only the private fields, so they may be called in any order, and a getter called before its
 * setter just yields "". toString reads the raw fields rather than the getters, so it can show
 * null where a getter would give "".
 */
package drabelio.sino.jane.com.drabelio.bean.main;

/**
 * There is no explicit constructor, so the default no-argument one leaves every field null until a
 * setter runs. There is no equals or hashCode either, so two instances holding the same values are
 * still unequal under equals and behave as different keys in hash-based collections.
 */
public class TaskItemBean {
    /**
     * Every field is a String, even those whose names speak of scores, times, lengths or lists.
     * Any numeric, date or collection handling has to happen in the code that fills or reads the
     * bean.
     */
    private String feedbackId;
    private String persontaskrelId;
    private String taskId;
    private String taskTitle;
    private String personinfoId;
    /**
     * Scores are kept as text exactly as set. A caller that parses them as numbers must handle ""
     * itself, because an unset score reads back as "", and Integer.parseInt("") throws
     * NumberFormatException.
     */
    private String scoreA;
    private String scoreB;
    private String scoreC;
    private String scoreFinal;
    private String scoreFinalA;
    /**
     * Result, status and state fields such as this one are free text. No set of allowed values is
     * enforced here, so any string, including "" or null, is accepted by the setter.
     */
    private String persontaskResult;
    private String finshTime;
    private String organAllName;
    private String parentOrganId;
    /**
     * A single String despite the plural name; it is stored and returned unchanged, with no
     * conversion to a number.
     */
    private String lengths;
    /**
     * The attachment name, id and position are separate fields with no link kept between them, so
     * setting one leaves the others as they were.
     */
    private String attachName;
    private String attachId;
    private String attachPosition;
    /**
     * One String rather than a list. Any separator inside it is whatever the producer wrote, and
     * this class never splits or checks it.
     */
    private String organIds;
    private String oName;
    private String acceptanceTime;
    private String organCode;
    private String dispatchTime;
    private String persontaskStatus;
    private String organName;
    private String organId;
    /**
     * startTime, endTime, endTimeLower and endTimeTop are independent text fields. Nothing here
     * checks that one time comes before another or that the values share a format.
     */
    private String startTime;
    private String endTime;
    private String endTimeLower;
    private String endTimeTop;
    private String image;
    /**
     * The scoretop/scorelower and scoretopa/scorelowera pairs are likewise unchecked. For example,
     * setScorelower("90") followed by setScoretop("10") is accepted silently, and both getters
     * return those values unchanged.
     */
    private String scoretopa;
    private String scorelowera;
    private String scoretop;
    private String scorelower;
    private String feedbackDescription;
    private String personTaskAssessment;
    private String feedbackState;
    private String disposalTime;
    private String disposalName;
    private String taskState;
    /**
     * orderType and keyWord are stored without trimming or case folding. As a result "abc " and
     * "abc" stay distinct values, and an empty keyword reads the same as one never set.
     */
    private String orderType;
    private String keyWord;
    private String feedbackDesc;
    /**
     * accountLists, feedbackList, attachList and accountList each hold one text value, not a Java
     * collection. Splitting or decoding them is left to callers, and an unset one reads as ""
     * rather than as an empty list.
     */
    private String accountLists;
    private String feedbackList;
    private String attachList;
    private String feedbackTime;
    /**
     * order and prop are plain text as well; the bean gives them no meaning and no allowed values.
     */
    private String order;
    private String prop;
    private String accountList;
    private String name;
    private String contentWay;
    
    

    /**
     * Every getter below follows this pattern. A null field reads as "", and any other value,
     * including "" or whitespace, is returned unchanged, so callers can call String methods on the
     * result without a null check. Example: after setFeedbackId(null), getFeedbackId() returns ""
     * while toString shows feedbackId='null'.
     */
    public String getFeedbackId() {
        if(feedbackId == null){
            return "";
        }
        return feedbackId;
    }

    /**
     * Every setter follows this pattern. The argument is stored without trimming or checks, a
     * later call overwrites an earlier one, and passing null returns the field to the unset state
     * that its getter reports as "".
     */
    public void setFeedbackId(String feedbackId) {
        this.feedbackId = feedbackId;
    }

    public String getPersontaskrelId() {
        if(persontaskrelId == null){
            return "";
        }
        return persontaskrelId;
    }

    public void setPersontaskrelId(String persontaskrelId) {
        this.persontaskrelId = persontaskrelId;
    }

    public String getTaskId() {
        if(taskId == null){
            return "";
        }
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskTitle() {
        if(taskTitle == null){
            return "";
        }
        return taskTitle;
    }

    public void setTaskTitle(String taskTitle) {
        this.taskTitle = taskTitle;
    }

    public String getPersoninfoId() {
        if(personinfoId == null){
            return "";
        }
        return personinfoId;
    }

    public void setPersoninfoId(String personinfoId) {
        this.personinfoId = personinfoId;
    }

    public String getScoreA() {
        if(scoreA == null){
            return "";
        }
        return scoreA;
    }

    public void setScoreA(String scoreA) {
        this.scoreA = scoreA;
    }

    public String getScoreB() {
        if(scoreB == null){
            return "";
        }
        return scoreB;
    }

    public void setScoreB(String scoreB) {
        this.scoreB = scoreB;
    }

    public String getScoreC() {
        if(scoreC == null){
            return "";
        }
        return scoreC;
    }

    public void setScoreC(String scoreC) {
        this.scoreC = scoreC;
    }

    public String getScoreFinal() {
        if(scoreFinal == null){
            return "";
        }
        return scoreFinal;
    }

    public void setScoreFinal(String scoreFinal) {
        this.scoreFinal = scoreFinal;
    }

    public String getScoreFinalA() {
        if(scoreFinalA == null){
            return "";
        }
        return scoreFinalA;
    }

    public void setScoreFinalA(String scoreFinalA) {
        this.scoreFinalA = scoreFinalA;
    }

    /**
     * Since null and "" both come back as "", callers cannot tell from this getter whether the
     * result was never set or was set to empty text.
     */
    public String getPersontaskResult() {
        if(persontaskResult == null){
            return "";
        }
        return persontaskResult;
    }

    public void setPersontaskResult(String persontaskResult) {
        this.persontaskResult = persontaskResult;
    }

    public String getFinshTime() {
        if(finshTime == null){
            return "";
        }
        return finshTime;
    }

    public void setFinshTime(String finshTime) {
        this.finshTime = finshTime;
    }

    public String getOrganAllName() {
        if(organAllName == null){
            return "";
        }
        return organAllName;
    }

    public void setOrganAllName(String organAllName) {
        this.organAllName = organAllName;
    }

    public String getParentOrganId() {
        if(parentOrganId == null){
            return "";
        }
        return parentOrganId;
    }

    public void setParentOrganId(String parentOrganId) {
        this.parentOrganId = parentOrganId;
    }

    public String getLengths() {
        if(lengths == null){
            return "";
        }
        return lengths;
    }

    public void setLengths(String lengths) {
        this.lengths = lengths;
    }

    public String getAttachName() {
        if(attachName == null){
            return "";
        }
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public String getAttachId() {
        if(attachId == null){
            return "";
        }
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getAttachPosition() {
        if(attachPosition == null){
            return "";
        }
        return attachPosition;
    }

    public void setAttachPosition(String attachPosition) {
        this.attachPosition = attachPosition;
    }

    public String getOrganIds() {
        if(organIds == null){
            return "";
        }
        return organIds;
    }

    public void setOrganIds(String organIds) {
        this.organIds = organIds;
    }

    /**
     * Spelled getoName/setoName, with a lowercase letter after get and set, unlike the other
     * accessors. Code that finds accessors by name must use exactly this spelling.
     */
    public String getoName() {
        if(oName == null){
            return "";
        }
        return oName;
    }

    public void setoName(String oName) {
        this.oName = oName;
    }

    public String getAcceptanceTime() {
        if(acceptanceTime == null){
            return "";
        }
        return acceptanceTime;
    }

    public void setAcceptanceTime(String acceptanceTime) {
        this.acceptanceTime = acceptanceTime;
    }

    public String getOrganCode() {
        if(organCode == null){
            return "";
        }
        return organCode;
    }

    public void setOrganCode(String organCode) {
        this.organCode = organCode;
    }

    public String getDispatchTime() {
        if(dispatchTime == null){
            return "";
        }
        return dispatchTime;
    }

    public void setDispatchTime(String dispatchTime) {
        this.dispatchTime = dispatchTime;
    }

    public String getPersontaskStatus() {
        if(persontaskStatus == null){
            return "";
        }
        return persontaskStatus;
    }

    public void setPersontaskStatus(String persontaskStatus) {
        this.persontaskStatus = persontaskStatus;
    }

    public String getOrganName() {
        if(organName == null){
            return "";
        }
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getOrganId() {
        if(organId == null){
            return "";
        }
        return organId;
    }

    public void setOrganId(String organId) {
        this.organId = organId;
    }

    public String getStartTime() {
        if(startTime == null){
            return "";
        }
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        if(endTime == null){
            return "";
        }
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTimeLower() {
        if(endTimeLower == null){
            return "";
        }
        return endTimeLower;
    }

    public void setEndTimeLower(String endTimeLower) {
        this.endTimeLower = endTimeLower;
    }

    public String getEndTimeTop() {
        if(endTimeTop == null){
            return "";
        }
        return endTimeTop;
    }

    public void setEndTimeTop(String endTimeTop) {
        this.endTimeTop = endTimeTop;
    }

    public String getImage() {
        if(image == null){
            return "";
        }
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getScoretopa() {
        if(scoretopa == null){
            return "";
        }
        return scoretopa;
    }

    public void setScoretopa(String scoretopa) {
        this.scoretopa = scoretopa;
    }

    public String getScorelowera() {
        if(scorelowera == null){
            return "";
        }
        return scorelowera;
    }

    public void setScorelowera(String scorelowera) {
        this.scorelowera = scorelowera;
    }

    public String getScoretop() {
        if(scoretop == null){
            return "";
        }
        return scoretop;
    }

    public void setScoretop(String scoretop) {
        this.scoretop = scoretop;
    }

    public String getScorelower() {
        if(scorelower == null){
            return "";
        }
        return scorelower;
    }

    public void setScorelower(String scorelower) {
        this.scorelower = scorelower;
    }

    public String getFeedbackDescription() {
        if(feedbackDescription == null){
            return "";
        }
        return feedbackDescription;
    }

    public void setFeedbackDescription(String feedbackDescription) {
        this.feedbackDescription = feedbackDescription;
    }

    /**
     * Assessment, description and feedback fields behave like the rest: free text, with null read
     * as "" and no length limit applied here.
     */
    public String getPersonTaskAssessment() {
        if(personTaskAssessment == null){
            return "";
        }
        return personTaskAssessment;
    }

    public void setPersonTaskAssessment(String personTaskAssessment) {
        this.personTaskAssessment = personTaskAssessment;
    }

    public String getFeedbackState() {
        if(feedbackState == null){
            return "";
        }
        return feedbackState;
    }

    public void setFeedbackState(String feedbackState) {
        this.feedbackState = feedbackState;
    }

    public String getDisposalTime() {
        if(disposalTime == null){
            return "";
        }
        return disposalTime;
    }

    public void setDisposalTime(String disposalTime) {
        this.disposalTime = disposalTime;
    }

    public String getDisposalName() {
        if(disposalName == null){
            return "";
        }
        return disposalName;
    }

    public void setDisposalName(String disposalName) {
        this.disposalName = disposalName;
    }

    public String getTaskState() {
        if(taskState == null){
            return "";
        }
        return taskState;
    }

    public void setTaskState(String taskState) {
        this.taskState = taskState;
    }

    public String getOrderType() {
        if(orderType == null){
            return "";
        }
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getKeyWord() {
        if(keyWord == null){
            return "";
        }
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getFeedbackDesc() {
        if(feedbackDesc == null){
            return "";
        }
        return feedbackDesc;
    }

    public void setFeedbackDesc(String feedbackDesc) {
        this.feedbackDesc = feedbackDesc;
    }

    public String getAccountLists() {
        if(accountLists == null){
            return "";
        }
        return accountLists;
    }

    public void setAccountLists(String accountLists) {
        this.accountLists = accountLists;
    }

    public String getFeedbackList() {
        if(feedbackList == null){
            return "";
        }
        return feedbackList;
    }

    public void setFeedbackList(String feedbackList) {
        this.feedbackList = feedbackList;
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

    public String getFeedbackTime() {
        if(feedbackTime == null){
            return "";
        }
        return feedbackTime;
    }

    public void setFeedbackTime(String feedbackTime) {
        this.feedbackTime = feedbackTime;
    }

    public String getOrder() {
        if(order == null){
            return "";
        }
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getProp() {
        if(prop == null){
            return "";
        }
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    public String getAccountList() {
        if(accountList == null){
            return "";
        }
        return accountList;
    }

    public void setAccountList(String accountList) {
        this.accountList = accountList;
    }

    /**
     * name follows the same null-to-empty rule. Nothing ties it to organName, oName, disposalName
     * or taskTitle; each is set on its own.
     */
    public String getName() {
        if(name == null){
            return "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * contentWay is the last accessor pair and follows the same pattern as the others: null reads
     * as "", and the setter stores its argument unchanged.
     */
    public String getContentWay() {
        if(contentWay == null){
            return "";
        }
        return contentWay;
    }

    public void setContentWay(String contentWay) {
        this.contentWay = contentWay;
    }

    /**
     * Concatenates the raw fields, not the getters, so an unset field prints as taskId='null' and
     * an empty one as taskId=''. This is the only method here whose output tells the two cases
     * apart. Values are inserted without escaping, so a value containing a quote character makes
     * the output ambiguous; the result is meant for reading, not for parsing back.
     */
    @Override
    public String toString() {
        return "TaskItemBean{" +
                "feedbackId='" + feedbackId + '\'' +
                ", persontaskrelId='" + persontaskrelId + '\'' +
                ", taskId='" + taskId + '\'' +
                ", taskTitle='" + taskTitle + '\'' +
                ", personinfoId='" + personinfoId + '\'' +
                ", scoreA='" + scoreA + '\'' +
                ", scoreB='" + scoreB + '\'' +
                ", scoreC='" + scoreC + '\'' +
                ", scoreFinal='" + scoreFinal + '\'' +
                ", scoreFinalA='" + scoreFinalA + '\'' +
                ", persontaskResult='" + persontaskResult + '\'' +
                ", finshTime='" + finshTime + '\'' +
                ", organAllName='" + organAllName + '\'' +
                ", parentOrganId='" + parentOrganId + '\'' +
                ", lengths='" + lengths + '\'' +
                ", attachName='" + attachName + '\'' +
                ", attachId='" + attachId + '\'' +
                ", attachPosition='" + attachPosition + '\'' +
                ", organIds='" + organIds + '\'' +
                ", oName='" + oName + '\'' +
                ", acceptanceTime='" + acceptanceTime + '\'' +
                ", organCode='" + organCode + '\'' +
                ", dispatchTime='" + dispatchTime + '\'' +
                ", persontaskStatus='" + persontaskStatus + '\'' +
                ", organName='" + organName + '\'' +
                ", organId='" + organId + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", endTimeLower='" + endTimeLower + '\'' +
                ", endTimeTop='" + endTimeTop + '\'' +
                ", image='" + image + '\'' +
                ", scoretopa='" + scoretopa + '\'' +
                ", scorelowera='" + scorelowera + '\'' +
                ", scoretop='" + scoretop + '\'' +
                ", scorelower='" + scorelower + '\'' +
                ", feedbackDescription='" + feedbackDescription + '\'' +
                ", personTaskAssessment='" + personTaskAssessment + '\'' +
                ", feedbackState='" + feedbackState + '\'' +
                ", disposalTime='" + disposalTime + '\'' +
                ", disposalName='" + disposalName + '\'' +
                ", taskState='" + taskState + '\'' +
                ", orderType='" + orderType + '\'' +
                ", keyWord='" + keyWord + '\'' +
                ", feedbackDesc='" + feedbackDesc + '\'' +
                ", accountLists='" + accountLists + '\'' +
                ", feedbackList='" + feedbackList + '\'' +
                ", attachList='" + attachList + '\'' +
                ", feedbackTime='" + feedbackTime + '\'' +
                ", order='" + order + '\'' +
                ", prop='" + prop + '\'' +
                ", accountList='" + accountList + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}

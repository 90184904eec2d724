/*
 * Profile of the logged-in user, declared Serializable. Most fields have setters so that profile
 * screens can edit this copy in place. The person id, the organisation id and code, mail and the
 * two account-number fields have only getters, so only deserialization sets them.
 */
package drabelio.sino.jane.com.drabelio.bean.start;

import java.io.Serializable;

/**
 * 登录用户的资料, 保存在本地
 */
public class LoginEntityBean implements Serializable {
    private String personInfoId;
    private String name;
    private String organId;
    private String organCode;
    /**
     * 空: 需改初始密码, 1/2: 待完善资料, 3: 待确认账号, 4: 正常
     */
    private String personState;
    private String birth;
    private String classes;
    private String gender;
    private String identityCard;
    /**
     * 头像
     */
    private String imageAddress;
    private String mail;
    private String major;
    private String nation;
    private String politics;
    private String position;
    private String qqNum;
    private String speciality;
    private String unit;
    private String wxtAccount;

    /**
     * Has no setter; the server response fixes the user's id.
     */
    public String getPersonInfoId() {
        return personInfoId;
    }

    public String getName() {
        return name;
    }

    /**
     * Setters change only this in-memory copy. Nothing here writes the change back to storage or
     * to the server.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Organisation id and code have no setters either.
     */
    public String getOrganId() {
        return organId;
    }

    public String getOrganCode() {
        return organCode;
    }

    public String getPersonState() {
        return personState;
    }

    /**
     * State values are strings such as "3" or "4", so compare them with equals, never with ==.
     */
    public void setPersonState(String personState) {
        this.personState = personState;
    }

    public String getBirth() {
        return birth;
    }

    /**
     * birth is a plain string, not a Date, so its format is whatever the server sends.
     */
    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getClasses() {
        return classes;
    }

    public void setClasses(String classes) {
        this.classes = classes;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getImageAddress() {
        return imageAddress;
    }

    public void setImageAddress(String imageAddress) {
        this.imageAddress = imageAddress;
    }

    public String getMail() {
        return mail;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getPolitics() {
        return politics;
    }

    public void setPolitics(String politics) {
        this.politics = politics;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * qqNum and wxtAccount are read-only here.
     */
    public String getQqNum() {
        return qqNum;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getWxtAccount() {
        return wxtAccount;
    }
}

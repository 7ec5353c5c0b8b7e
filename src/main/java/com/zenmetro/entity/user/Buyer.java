/*
 * Keeps the current buyer's profile as one process-wide object that getInstance hands out. Given a
 * Buyer, setBuyer copies its fields into that shared object in place, so references taken earlier
 * see the new values. Given null, it swaps in a fresh empty object, so earlier references keep the
 * old data. The private constructor stops outside code from calling new; the rest is plain field
 * access.
 */
package com.zenmetro.entity.user;

public class Buyer {
    /**
     * Shared instance returned by getInstance; created when the class loads and only ever replaced
     * by another new Buyer, so it is never null.
     */
    private static Buyer buyer = new Buyer();

    /**
     * Boxed Long, so it is null until set, and unboxing it to a long before then throws
     * NullPointerException.
     */
    private Long buyID;
    private String telNum;
    private String realName;
    private String userName;
    private String gender;
    private String birthday;
    private String markAdd;
    private String emailAddress;
    private String collShopIDs;
    private String collProductIDs;
    private String password;
    private String identificationType;
    private String identificationNum;
    private String region;

    /**
     * Returns whatever object the static field holds at call time; a reference kept across a
     * setBuyer(null) call goes stale.
     */
    public static Buyer getInstance() {
        return buyer;
    }
    private Buyer() {}

    @Override
    public String toString() {
        // Lists every field except birthday.
        return "Buyer [buyID=" + buyID + ", telNum=" + telNum + ", realName=" + realName + ", userName="
                + userName + ", gender=" + gender + ", markAdd=" + markAdd + ", emailAddress="
                + emailAddress + ", collShopIDs=" + collShopIDs + ", collProductIDs=" + collProductIDs
                + ", password=" + password + ", identificationType=" + identificationType
                + ", identificationNum=" + identificationNum + ", region=" + region + "]";
    }

    /**
     * Copies field by field instead of replacing the shared object, so its identity stays the
     * same. region is not copied and keeps the value the shared object already had.
     */
    public static void setBuyer(Buyer buyerJson) {
        if (buyerJson != null) {
            buyer.setBuyID(buyerJson.getBuyID());
            buyer.setTelNum(buyerJson.getTelNum());
            buyer.setRealName(buyerJson.getRealName());
            buyer.setUserName(buyerJson.getUserName());
            buyer.setGender(buyerJson.getGender());
            buyer.setMarkAdd(buyerJson.getMarkAdd());
            buyer.setEmailAddress(buyerJson.getEmailAddress());
            buyer.setCollShopIDs(buyerJson.getCollShopIDs());
            buyer.setCollProductIDs(buyerJson.getCollProductIDs());
            buyer.setPassword(buyerJson.getPassword());
            buyer.setIdentificationType(buyerJson.getIdentificationType());
            buyer.setIdentificationNum(buyerJson.getIdentificationNum());
            buyer.setBirthday(buyerJson.getBirthday());
        } else {
            // Replaces rather than clears: callers still holding the old object from getInstance
            // keep its values, and only later getInstance calls see the empty one.
            buyer = new Buyer();
        }
    }

    public Long getBuyID() {
        return buyID;
    }
    public void setBuyID(Long buyID) {
        this.buyID = buyID;
    }
    public String getTelNum() {
        return telNum;
    }
    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }
    public String getRealName() {
        return realName;
    }
    public void setRealName(String realName) {
        this.realName = realName;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public String getBirthday() {
        return birthday;
    }
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    public String getMarkAdd() {
        return markAdd;
    }
    public void setMarkAdd(String markAdd) {
        this.markAdd = markAdd;
    }
    public String getEmailAddress() {
        return emailAddress;
    }
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
    public String getCollShopIDs() {
        return collShopIDs;
    }
    public void setCollShopIDs(String collShopIDs) {
        this.collShopIDs = collShopIDs;
    }
    public String getCollProductIDs() {
        return collProductIDs;
    }
    public void setCollProductIDs(String collProductIDs) {
        this.collProductIDs = collProductIDs;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getIdentificationType() {
        return identificationType;
    }
    public void setIdentificationType(String identificationType) {
        this.identificationType = identificationType;
    }
    public String getIdentificationNum() {
        return identificationNum;
    }
    public void setIdentificationNum(String identificationNum) {
        this.identificationNum = identificationNum;
    }
    public String getRegion() {
        return region;
    }
    public void setRegion(String region) {
        this.region = region;
    }
}

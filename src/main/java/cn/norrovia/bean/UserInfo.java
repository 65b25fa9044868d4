/*
 * Mutable bean filled field by field through setters. uid has a setter but no getter, so only
 * toString reads it back.
 */
package cn.norrovia.bean;

/**
 * The channel account of the logged-in player.
 */
public class UserInfo {

    private String uid;
    private String nickName;
    /**
     * A plain int with no range check; it stays 0 until setGender is called.
     */
    private int gender;
    private String avatarUrl;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    @Override
    public String toString() {
        // Unset string fields print as the text null, because string concatenation turns a null
        // reference into that text.
        return "UserInfo{uid='" + uid + "', nickName='" + nickName + "', gender=" + gender + ", avatarUrl='" + avatarUrl + "'}";
    }
}

/*
 * Plain data holder for the login result carried inside ApiResponse: the login id and type, device
 * type, tag, token name and value, and several timeouts. Each field has a getter and a setter, and
 * toString prints them all.
 */
package com.example.myapplication.model;

public class LoginEntity {
    /**
     * The field is named isLogin, but its accessors are isLogin() and setLogin(). A mapper that
     * reads fields would use the key isLogin, while one that reads bean properties would use
     * login.
     */
    private boolean isLogin;
    private String loginDeviceType;
    /**
     * Declared as Object, so it holds whatever type the deserializer produced; callers must check
     * or cast it before use.
     */
    private Object loginId;
    private String loginType;
    /**
     * Like the other long timeouts, this stays 0 when the response omits it, because a primitive
     * cannot hold null.
     */
    private long sessionTimeout;
    private String tag;
    private long tokenActiveTimeout;

    private String tokenName;
    private long tokenSessionTimeout;
    private long tokenTimeout;
    private String tokenValue;

    public String getLoginDeviceType() {
        return loginDeviceType;
    }

    public Object getLoginId() {
        return loginId;
    }

    public String getLoginType() {
        return loginType;
    }

    public long getSessionTimeout() {
        return sessionTimeout;
    }

    public String getTag() {
        return tag;
    }

    public long getTokenActiveTimeout() {
        return tokenActiveTimeout;
    }

    public String getTokenName() {
        return tokenName;
    }

    public long getTokenSessionTimeout() {
        return tokenSessionTimeout;
    }

    public long getTokenTimeout() {
        return tokenTimeout;
    }

    /**
     * Returns null until a setter or the deserializer fills it; no default token is supplied.
     */
    public String getTokenValue() {
        return tokenValue;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public void setLoginDeviceType(String loginDeviceType) {
        this.loginDeviceType = loginDeviceType;
    }

    public void setLoginId(Object loginId) {
        this.loginId = loginId;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setSessionTimeout(long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTokenActiveTimeout(long tokenActiveTimeout) {
        this.tokenActiveTimeout = tokenActiveTimeout;
    }

    public void setTokenName(String tokenName) {
        this.tokenName = tokenName;
    }

    public void setTokenSessionTimeout(long tokenSessionTimeout) {
        this.tokenSessionTimeout = tokenSessionTimeout;
    }

    public void setTokenTimeout(long tokenTimeout) {
        this.tokenTimeout = tokenTimeout;
    }

    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }

    @Override
    public String toString() {
        // Labels the object Login, not LoginEntity. String fields are wrapped in single quotes, so
        // a null string prints as 'null'. loginId and the numbers are printed bare.
        return "Login{" +
                "isLogin=" + isLogin +
                ", loginDeviceType='" + loginDeviceType + '\'' +
                ", loginId=" + loginId +
                ", loginType='" + loginType + '\'' +
                ", sessionTimeout=" + sessionTimeout +
                ", tag='" + tag + '\'' +
                ", tokenActiveTimeout=" + tokenActiveTimeout +
                ", tokenName='" + tokenName + '\'' +
                ", tokenSessionTimeout=" + tokenSessionTimeout +
                ", tokenTimeout=" + tokenTimeout +
                ", tokenValue='" + tokenValue + '\'' +
                '}';
    }
}

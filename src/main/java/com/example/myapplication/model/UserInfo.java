/*
 * Data holder for one user in the PageResult returned by the user list call, with account, name,
 * department name, mobile, user code and user id, all as strings.
 */
package com.example.myapplication.model;

public class UserInfo {
    private String account;
    private String name;
    /**
     * Holds the department name, while the list query filters by deptId, so no field here can be
     * passed back as that filter.
     */
    private String deptName;
    private String mobile;
    private String userCode;
    private String userId;

    /**
     * Leaves every field null until a setter runs, which lets code that builds objects empty, such
     * as a deserializer, fill them in afterwards.
     */
    public UserInfo(){}

    /**
     * Arguments follow the field declaration order (account, name, deptName, mobile, userCode,
     * userId), not the alphabetical order of the accessors below.
     */
    public UserInfo(String account, String name, String deptName, String mobile, String userCode, String userId) {
        this.account = account;
        this.name = name;
        this.deptName = deptName;
        this.mobile = mobile;
        this.userCode = userCode;
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

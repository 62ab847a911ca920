package com.jaltatia.ipc.bean;

/**
 * One account of the cloud login history: the username and the password saved with it.
 */
public class UserBean {
    private String mUsername;
    private String mPassword;

    public UserBean(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }
}

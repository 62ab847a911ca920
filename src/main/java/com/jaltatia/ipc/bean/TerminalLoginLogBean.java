package com.jaltatia.ipc.bean;

/**
 * One entry of the account's login history: the terminal that logged in and when.
 */
public class TerminalLoginLogBean {
    public String terminalName;
    public String loginTime;

    public TerminalLoginLogBean(String terminalName, String loginTime) {
        this.terminalName = terminalName;
        this.loginTime = loginTime;
    }
}

package com.jaltatia.ipc.bean;

/**
 * One entry of the account's login history on other terminals. Nothing reads its fields yet.
 */
public class TerminalLoginLogBean {
}

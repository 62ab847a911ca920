/*
 * Carries one agreement's version code, URL and notes as public fields.
 */
package com.jaltatia.ipc.entity;

public class AgreementEntryBean {

    public int versionCode;
    public String agreementUrl;
    public String notes;
}

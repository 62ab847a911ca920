/*
 * Holds two agreement entries, one for the user agreement and one for privacy.
 */
package com.jaltatia.ipc.entity;

public class AgreementBean {

    public AgreementEntryBean userAgreement;
    public AgreementEntryBean privacyAgreement;

}

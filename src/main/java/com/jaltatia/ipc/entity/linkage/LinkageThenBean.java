/*
 * Holds the result part of a linkage rule: the actions to run in actionList and those in failList,
 * both nullable and Serializable together with their elements.
 */
package com.jaltatia.ipc.entity.linkage;

import java.io.Serializable;
import java.util.ArrayList;

public class LinkageThenBean implements Serializable {
    public ArrayList<LinkageActionBean> actionList;
    public ArrayList<LinkageActionBean> failList;

    @Override
    public String toString() {
        return "LinkageThenBean{"
                + "\nactionList=" + actionList
                + "\n, failList=" + failList
                + "\n}";
    }
}

/*
 * Serializable holder for a response with upper-case keys: STATE, MSG, SIGNATURE, ADAPTER, MODE
 * and a DATAS table. Each field has a plain getter and setter with no conversion; MSG is an int
 * while the others are strings.
 */
package com.belrilix.raltafen.bean;

import java.io.Serializable;
import java.util.List;

public class WyMarker implements Serializable {
    private String STATE;
    private int MSG;
    private String SIGNATURE;
    private String ADAPTER;

    public String getSTATE() {
        return STATE;
    }

    public void setSTATE(String value) {
        this.STATE = value;
    }

    public int getMSG() {
        return MSG;
    }

    public void setMSG(int value) {
        this.MSG = value;
    }

    public String getSIGNATURE() {
        return SIGNATURE;
    }

    public void setSIGNATURE(String value) {
        this.SIGNATURE = value;
    }

    public String getADAPTER() {
        return ADAPTER;
    }

    public void setADAPTER(String value) {
        this.ADAPTER = value;
    }

    private String MODE;

    public String getMODE() {
        return MODE;
    }

    public void setMODE(String value) {
        this.MODE = value;
    }

    /**
     * Rows of string cells; the getter returns the stored list itself, so edits through it change
     * this bean. The lists must be serializable for the bean to serialize.
     */
    private List<List<String>> DATAS;

    public List<List<String>> getDATAS() {
        return DATAS;
    }

    public void setDATAS(List<List<String>> value) {
        this.DATAS = value;
    }
}

/*
 * Holds one snapshot of Dolby settings. The constructor fills it once and the getters only read
 * it. ReportData.reportForALL maps each raw value into its payload.
 */
package com.huawei.imedia.dolby.report;

public class ReportDataEntry {
    private int mState;

    private boolean mIsOpen;

    private int mModel;

    private int mIeq;

    private boolean mGeq;

    public ReportDataEntry(int state, boolean isOpen, int model, int ieq, boolean geq) {
        this.mState = state;
        this.mIsOpen = isOpen;
        this.mModel = model;
        this.mIeq = ieq;
        this.mGeq = geq;
    }

    public int getState() {
        return mState;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public int getModel() {
        return mModel;
    }

    public int getIeq() {
        return mIeq;
    }

    public boolean isGeq() {
        return mGeq;
    }

}

package com.belrilix.raltafen.ui.activity.transaction.wallet.finance;

/**
 * One day of financing-fee records (zj/rzlist), built by CapitalRecordLoader; CapitalView sums
 * the charges.
 */
public class CapitalRecord {
    /** MM月dd日 */
    public String date;
    /** 融资金额 */
    public double amount;
    /** 融资费用 */
    public double charge;

    public CapitalRecord(String date, double amount, double charge) {
        this.date = date;
        this.amount = amount;
        this.charge = charge;
    }
}

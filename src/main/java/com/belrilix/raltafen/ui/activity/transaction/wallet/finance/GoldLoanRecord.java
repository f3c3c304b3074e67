/*
 * One row of the goods-loan list: date, ware id, lot count and charge. The charge is kept as text
 * and only parsed to a number when GoldLoanView sums the month total.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.finance;

public class GoldLoanRecord {
    public String date;
    public String wareId;
    public int num;
    public String charge;

    public GoldLoanRecord(String date, String wareId, int num, String charge) {
        this.date = date;
        this.wareId = wareId;
        this.num = num;
        this.charge = charge;
    }
}

package com.belrilix.raltafen.ui.activity.transaction.wallet.stop;

/**
 * One take-profit/stop-loss order of adapter 011020, filled by StopOrderListRequest and shown by
 * StopOrderAdapter. All values are the server's strings.
 */
public class StopOrderItem {
    /** 单号, sent as SERIALNO when the order is cancelled */
    public String billNo;
    public String wareId;
    /** 止损价, "0" when not set */
    public String downPrice;
    /** 止盈价, "0" when not set */
    public String upPrice;
    /** 委托日期, sent as FDATE when the order is cancelled */
    public String fDate;
    public String num;
    public String contNum;
    public String setTime;
    /** 商品编号, sent as WAREID when the order is cancelled */
    public String commodityId;
    public String cancelTime;
    /** "N" active (cancellable), "Y" triggered, "C" cancelled */
    public String state;
}

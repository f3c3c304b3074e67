package com.belrilix.raltafen.ui.activity.transaction.wallet.order;

/**
 * Row model for one history entrust order, filled by OrderHistoryQuery (today) and
 * CommissionLoader (earlier days); showDate decides whether the row shows its date cell.
 */
public class CommissionRecord {
    public boolean showDate = false;
    public String date;
    /** "买" or "卖" */
    public String direction;
    /** ware name followed by its id */
    public String ware;
    /** 委托量 */
    public String num;
    /** 成交量 */
    public String contNum;
    /** 委托价, "市价" for a market order */
    public String price;
    public String time;
    /** "未触发", "已成交" or "已撤单" */
    public String status;
}

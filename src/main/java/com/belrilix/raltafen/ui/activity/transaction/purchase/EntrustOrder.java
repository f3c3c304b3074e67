package com.belrilix.raltafen.ui.activity.transaction.purchase;

/**
 * One of today's entrust orders of adapter 011011, filled by PendingOrderQuery and shown by
 * EntrustAdapter. All values are display strings.
 */
public class EntrustOrder {
    /** "A" open, "B" partly filled (both cancellable), "C" filled */
    public String status;
    public String date;
    /** "B" buy, anything else sell */
    public String buyOrSale;
    public String wareId;
    /** ware name followed by its id */
    public String wareName;
    /** 委托价, "市价" for a market order */
    public String price;
    /** 预扣保证金 */
    public String bailMoney;
    /** 委托量 */
    public String num;
    /** 成交量 */
    public String contNum;
    public String time;
    /** 流水号, sent as SERIALNO when the order is cancelled */
    public String serialNo;
}

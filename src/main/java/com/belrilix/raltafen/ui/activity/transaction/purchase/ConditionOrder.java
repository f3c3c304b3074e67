package com.belrilix.raltafen.ui.activity.transaction.purchase;

/**
 * One condition order of adapter 011021, filled by ConditionOrderListRequest and shown by
 * ConditionAdapter. All values are the server's strings.
 */
public class ConditionOrder {
    /** 委托日期, sent back as FDATE when the order is cancelled */
    public String fDate;
    /** "N" waiting for its trigger (cancellable), "Y" triggered; "C" (cancelled) is never listed */
    public String state;
    public String billNo;
    /** 流水号, sent back as SERIALNO when the order is cancelled */
    public String serialNo;
    /** "B" buy, anything else sell */
    public String buyOrSale;
    public String wareId;
    /** 委托价 */
    public String price;
    /** 触发价 */
    public String touchPrice;
    /** "A": triggers when the market price is at or above touchPrice, "B": at or below */
    public String condition;
    /** 委托量 */
    public String num;
    /** 成交量 */
    public String contNum;
    /** 设置时间, HHmmss */
    public String setTime;
}

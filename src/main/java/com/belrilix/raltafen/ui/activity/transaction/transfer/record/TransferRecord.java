package com.belrilix.raltafen.ui.activity.transaction.transfer.record;

/**
 * One transfer record of adapter 013002, filled by TransferRecordQuery and shown by RecordAdapter.
 */
public class TransferRecord {
    /** 转账时间 */
    public String date;
    /** "转入" or "转出" */
    public String type;
    /** 转账金额, the server's string */
    public String amount;
    /** "成功", "处理中" or "失败" */
    public String status;
}

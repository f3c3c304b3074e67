/*
 * Fills a message record from server JSON in the same order as PsMessageAtEntry, but the nested
 * party comes from "receiverInfo" into a ReceiverInfo. The strings come first, then "deail" goes
 * through BillShowEntity.fromJson, then the receiver, then "detailUrl". The first exception is
 * printed and ends parsing, so every field after it keeps its previous value.
 */
package com.belrilix.raltafen.bean;

import org.json.JSONObject;

public class PsMessageAtEntry2 implements IEntity {
    public String id;
    public String content;
    public String add_time;
    public String status;
    public String pcontent;
    public BillShowEntity billShowEntity;
    public String detailUri;
    public ReceiverInfo receiverInfo;
    /**
     * fromJson never assigns this, so it stays "" unless a caller sets it directly.
     */
    public String jumper_name = "";

    @Override
    public void fromJson(JSONObject jsonObject) {
        try {
            id = jsonObject.getString("id");
            content = jsonObject.getString("content");
            add_time = jsonObject.getString("add_time");
            status = jsonObject.getString("status");
            pcontent = jsonObject.getString("pcontent");
            JSONObject josn = jsonObject.getJSONObject("deail");
            if (josn != null) {
                billShowEntity = new BillShowEntity();
                billShowEntity.fromJson(josn);
            }
            josn = jsonObject.getJSONObject("receiverInfo");
            if (josn != null) {
                receiverInfo = new ReceiverInfo();
                receiverInfo.id = josn.getString("id");
                receiverInfo.member = josn.getString("member");
            }
            detailUri = jsonObject.getString("detailUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ReceiverInfo {
        public String id;
        /**
         * Keeps "" when reading "id" or "member" throws after the ReceiverInfo is created.
         */
        public String member = "";
    }
}

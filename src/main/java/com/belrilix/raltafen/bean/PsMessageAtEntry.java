/*
 * Copies one message record out of a server JSON object. The plain strings are read first, then
 * the "deail" object is handed to BillShowEntity.fromJson, then "sendInfo" fills a SendInfo, and
 * "detailUrl" is read last. A missing or wrongly typed key throws, and the catch prints it.
 * fromJson then returns with the earlier fields set and the later ones left as they were.
 */
package com.belrilix.raltafen.bean;

import org.json.JSONObject;

public class PsMessageAtEntry implements IEntity {
    public String id;
    public String content;
    public String add_time;
    public String status;
    public String pcontent;
    public BillShowEntity billShowEntity;
    public String detailUri;
    public SendInfo sendInfo;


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
            josn = jsonObject.getJSONObject("sendInfo");
            if (josn != null) {
                sendInfo = new SendInfo();
                sendInfo.id = josn.getString("id");
                sendInfo.member = josn.getString("member");
            }
            // Read after both nested objects, so a failure in either leaves detailUri unset.
            detailUri = jsonObject.getString("detailUrl");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class SendInfo {
        /**
         * Stays "" if parsing stops after the SendInfo is created but before "member" is read.
         */
        public String member = "";
        public String id;
    }
}

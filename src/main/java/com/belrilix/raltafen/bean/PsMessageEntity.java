/*
 * Builds the message-centre summary from an "item" object that holds three sections: message, deal
 * and system. Each section becomes one MessageItem with an unread count and a preview of its
 * latest entry. fromJson calls parse once per section with insertion indexes 0, 1 and 2 in that
 * order, so each add lands at the end and the list keeps that order. list is assigned only after
 * all three sections parse, so a JSONException from any section leaves it unchanged.
 */
package com.belrilix.raltafen.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PsMessageEntity implements IEntity {
    public List<MessageItem> list;

    @Override
    public void fromJson(JSONObject jo) {
        List<MessageItem> messageItems = new ArrayList<MessageItem>();
        try {
            JSONObject json = jo.getJSONObject("item");
            parse(0, messageItems, 0, "message", json);// 站内系统消息
            parse(1, messageItems, 1, "deal", json); // 交易消息
            parse(1, messageItems, 2, "system", json);
            list = messageItems;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * state picks the shape of "last": 0 reads add_time/send_id/content/username, any other value
     * reads msg/addTime. size is the index given to List.add, so it must be at most items.size().
     * Out-of-order calls throw IndexOutOfBoundsException, and fromJson's catch does not handle
     * that.
     */
    public void parse(int state, List<MessageItem> items, int size, String sectionKey, JSONObject object) throws JSONException {
        JSONObject section = object.getJSONObject(sectionKey);
        int count = section.getInt("count"); // 消息未读数
        Object objLast = section.get("last");
        JSONObject lastJson;
        // When "last" is a string, there is no object to read, and the placeholder below is used
        // whatever the string's text.
        if (objLast instanceof String) {
            lastJson = null;
        } else {
            lastJson = section.getJSONObject("last");
        }
        MessageItem.MessageItemItem last;

        if (lastJson != null) {
            if (state == 0) {
                // In this branch msg and addTime both hold the literal "msg"; the real data goes
                // into the underscore fields.
                last = new MessageItem.MessageItemItem("msg", "msg");
                last.setAdd_time(lastJson.getString("add_time"));
                last.setSend_id(lastJson.getString("send_id"));
                last.setContent(lastJson.getString("content"));
                last.setUsername(lastJson.getString("username"));
            } else {
                String msg0 = lastJson.getString("msg");
                String time = lastJson.getString("addTime");
                last = new MessageItem.MessageItemItem(msg0, time);
            }
        } else {
            // These are the literal text "null", not null references.
            last = new MessageItem.MessageItemItem("null", "null");
        }
        // Example: a deal section {"count":3,"last":{"msg":"hi","addTime":"t1"}} puts
        // MessageItem(3, item with msg "hi", addTime "t1") at index 1.
        items.add(size, new MessageItem(count, last));
    }

    public static class MessageItem {
        public MessageItem(int count, MessageItemItem last) {
            this.count = count;
            this.last = last;
        }

        public MessageItemItem last;
        public int count;

        public static class MessageItemItem {
            public String msg;
            public String addTime;

            public String add_time;
            public String send_id;
            public String content;
            public String username;

            public void setMsg(String msg) {
                this.msg = msg;
            }

            public void setAddTime(String addTime) {
                this.addTime = addTime;
            }

            public void setSend_id(String send_id) {
                this.send_id = send_id;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setAdd_time(String add_time) {
                this.add_time = add_time;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public MessageItemItem(String msg, String addTime) {
                this.msg = msg;
                this.addTime = addTime;
            }
        }
    }
}

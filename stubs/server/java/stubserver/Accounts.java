/*
 * Stands in for the member side of the app's servers (Envelope A): registration, login and
 * profile on service.example (member/*), the password reset on api.service.example
 * (member/resetpwd), the SMS codes of api.appserver.example (sms/getcode), account opening and
 * trade/fund passwords on api.trading.example (csrpme/zstgetsigncode, zstopenaccount, opensetpwd,
 * resetpwd, app/ybankinfo, ip/get), red packets and the message centre (redbag/*, pushmsg/*),
 * and the IP lookup of ip.taobao.com.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Store.Deal;
import stubserver.Store.Member;
import stubserver.Store.Notice;
import stubserver.Store.RedBag;
import stubserver.Store.Transfer;
import stubserver.StubServer.Part;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.StubServer.err;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.put;

final class Accounts {

    static final String[] PUSH_KEYS = {"trade_push", "opening_push", "market_push", "circles_push", "info_ring_push"};

    private final Store st;

    Accounts(Store st) {
        this.st = st;
    }

    /** Handles the routes of this area; null when r is not one of them. */
    Resp route(String r, Req q) {
        switch (r) {
            case "sms/getcode":
                return Resp.json(smsCode(q));
            case "member/register":
                return Resp.json(register(q));
            case "member/chkintroducer":
                return Resp.json(find(q.p("introducer")) != null ? ok() : err(14010, "推荐人不存在"));
            case "member/login":
                return Resp.json(login(q));
            case "member/resetpwd":
                return Resp.json(resetLoginPwd(q));
            case "ip/get":
                return Resp.text(q.remote);
            case "app/ybankinfo":
                return Resp.json(banks(q));
            default:
                break;
        }
        if (!r.startsWith("member/") && !r.startsWith("csrpme/zst") && !r.equals("csrpme/opensetpwd")
                && !r.equals("csrpme/resetpwd") && !r.startsWith("redbag/") && !r.startsWith("pushmsg/")) {
            return null;
        }
        Member m = st.memberByToken(q.p("access_token"));
        if (m == null) return Resp.json(err(40001, "请先登录"));
        switch (r) {
            case "member/getuserinfo":
                return Resp.json(put(ok(), "info", info(m, q.base(st))));
            case "member/savenickname":
                return Resp.json(saveNickname(m, q));
            case "member/savepic":
                return Resp.json(savePic(m, q));
            case "member/updatesetting":
                return Resp.json(updateSetting(m, q));
            case "csrpme/zstgetsigncode":
                return Resp.json(signCode(m, q));
            case "csrpme/zstopenaccount":
                return Resp.json(openAccount(m, q));
            case "csrpme/opensetpwd":
                return Resp.json(setPasswords(m, q));
            case "csrpme/resetpwd":
                return Resp.json(resetTradePwd(m, q));
            case "redbag/get":
                return Resp.json(redbags(m, q));
            case "redbag/enchashment":
                return Resp.json(claim(m, q));
            case "pushmsg/getHint":
                return Resp.json(hint(m));
            case "pushmsg/get":
                return Resp.json(messages(m, q));
            default:
                return null;
        }
    }

    Member find(String who) {
        if (who == null || who.isEmpty()) return null;
        Member m = st.byMobile.get(who);
        if (m == null) m = st.byId.get(who);
        if (m == null) {
            for (Member x : st.byMobile.values()) {
                if (who.equals(x.nickname)) return x;
            }
        }
        return m;
    }

    // ---------------------------------------------------------------- registration and login

    private JSONObject smsCode(Req q) {
        String mobile = q.p("mobile").trim();
        String vtype = q.p("vtype");
        if (mobile.isEmpty()) return err(14002, "手机号码不能为空");
        boolean known = st.byMobile.containsKey(mobile);
        switch (vtype) {
            case "reg":
                if (known) return err(14001, "手机号码已经注册");
                break;
            case "chanpwd":
            case "chgnjstpwd":
            case "chgnjsbpwd":
                if (!known) return err(14003, "手机号码未注册");
                break;
            default:
                return err(14004, "验证码类型错误");
        }
        String code = st.sendSms(mobile, vtype, "您的验证码");
        return put(ok(), "code", code);
    }

    /** Creates a member (the SMS code of sms/getcode vtype=reg must match). */
    Member create(String mobile, String pass) {
        Member m = new Member();
        m.id = st.nextId();
        m.mobile = mobile;
        m.pass = pass;
        for (String k : PUSH_KEYS) m.push.put(k, "1");
        JSONArray bags = st.seed.optJSONArray("redbags");
        for (int i = 0; i < bags.length(); i++) {
            JSONObject t = bags.optJSONObject(i);
            RedBag b = new RedBag();
            b.hid = st.nextId();
            LocalDate today = LocalDate.now();
            b.data = obj("hid", b.hid, "bid", String.valueOf(i + 1), "aid", String.valueOf(i + 1),
                    "addtime", String.valueOf(Store.nowSec()),
                    "title", t.optString("title"), "txtj", t.optString("txtj"), "amount", t.optString("amount"),
                    "deposit1", t.optString("deposit1"), "tradenum", t.optString("tradenum"),
                    "sdate", today.format(Store.DASHED), "edate", today.plusDays(t.optInt("days")).format(Store.DASHED),
                    "ishave", "0", "rtype", t.optString("rtype"));
            m.redbags.add(b);
        }
        st.byMobile.put(mobile, m);
        st.byId.put(m.id, m);
        return m;
    }

    private JSONObject register(Req q) {
        String mobile = q.b("mobile").trim();
        String pass = q.b("pass");
        if (mobile.isEmpty()) return err(14002, "手机号码不能为空");
        if (st.byMobile.containsKey(mobile)) return err(14001, "手机号码已经注册");
        if (pass.length() < 6) return err(14005, "密码不能少于6位");
        String introducer = q.b("introducer").trim();
        if (!introducer.isEmpty() && find(introducer) == null) return err(14010, "推荐人不存在");
        if (!st.useSms(mobile, "reg", q.b("code"))) return err(14030, "短信验证码错误");
        Member m = create(mobile, pass);
        return ok();
    }

    private JSONObject login(Req q) {
        Member m = st.byMobile.get(q.b("mobile").trim());
        if (m == null || !m.pass.equals(q.b("pass"))) return err(14050, "手机号码或密码错误");
        String token = Store.newToken();
        st.byToken.put(token, m);
        return put(ok(), "access_token", token);
    }

    private JSONObject resetLoginPwd(Req q) {
        String mobile = q.b("mobile").trim();
        Member m = st.byMobile.get(mobile);
        if (m == null) return err(14003, "手机号码未注册");
        String pwd = q.b("pwd");
        if (!pwd.equals(q.b("pwd2"))) return err(14006, "两次输入的密码不一致");
        if (pwd.length() < 6) return err(14005, "密码不能少于6位");
        if (!st.useSms(mobile, "chanpwd", q.b("code"))) return err(14030, "验证码不正确");
        m.pass = pwd;
        System.out.println("[stub sms] to " + mobile + ": 您的登录密码已重置");
        return ok();
    }

    static JSONObject info(Member m, String base) {
        JSONObject o = obj("id", m.id, "email", m.email, "pic", Content.abs(base, m.pic),
                "member", m.nickname,
                "csrpmeid", m.traderId, "bankcardid", m.bankcardid, "bank", m.bank, "truename", m.truename,
                "idcard", m.idcard, "qytype", m.qytype, "firmbankno", m.firmbankno,
                "csrpmeisopen", m.open ? "1" : "0", "signok", m.signed ? "1" : "0");
        for (String k : PUSH_KEYS) put(o, k, m.push.get(k));
        return o;
    }

    private JSONObject saveNickname(Member m, Req q) {
        String nick = q.b("nickname").trim();
        if (nick.isEmpty() || nick.contains("*")) return err(15051, "昵称不合法");
        if (nick.equals(m.nickname)) return err(15052, "昵称未修改");
        for (Member x : st.byMobile.values()) {
            if (x != m && nick.equals(x.nickname)) return err(15053, "昵称已被使用");
        }
        m.nickname = nick;
        return ok();
    }

    private JSONObject savePic(Member m, Req q) {
        Part img = q.parts.get("img");
        if (img == null) {
            for (Part p : q.parts.values()) {
                if (p.filename != null) img = p;
            }
        }
        if (img == null || img.data.length == 0) return err(15060, "没有收到图片");
        m.pic = st.saveFile(q.base(st), img.data, ".jpg");
        return put(ok(), "pic", m.pic);
    }

    private JSONObject updateSetting(Member m, Req q) {
        boolean any = false;
        for (String k : PUSH_KEYS) {
            if (q.body.has(k)) {
                String v = q.b(k);
                m.push.put(k, "1".equals(v) || "true".equals(v) ? "1" : "0");
                any = true;
            }
        }
        if (!any) return err(15070, "没有可设置的项目");
        return put(ok(), "access_token", q.p("access_token"));
    }

    // ---------------------------------------------------------------- account opening

    private JSONObject signCode(Member m, Req q) {
        if (m.signed) return err(16001, "您已开户签约");
        String idcard = q.b("idcard").trim();
        String name = q.b("truename").trim();
        String card = q.b("bankcardid").trim();
        String mobile = q.b("mobile").trim();
        if (name.isEmpty() || idcard.length() < 18) return err(16002, "请填写正确的姓名和身份证号码");
        if (card.length() < 12) return err(16003, "请填写正确的银行卡号");
        if (mobile.isEmpty()) return err(16004, "请填写银行预留手机号码");
        m.open = true;
        m.truename = name;
        m.idcard = idcard;
        String orderNo = "S" + st.nextId();
        String code = st.sendSms(mobile, "sign", "银行签约");
        st.signOrders.put(orderNo, new Object[]{m, code, mobile});
        return put(ok(), "ORDERNO", orderNo);
    }

    private JSONObject openAccount(Member m, Req q) {
        Object[] order = st.signOrders.get(q.b("ORDERNO"));
        if (order == null || order[0] != m) return err(16010, "签约订单不存在,请重新获取验证码");
        if (!order[1].equals(q.b("verifycode").trim())) return err(16011, "短信验证码不正确");
        st.signOrders.remove(q.b("ORDERNO"));
        st.smsCodes.remove(order[2] + "|sign");
        if (!q.b("truename").isEmpty()) m.truename = q.b("truename").trim();
        if (!q.b("idcard").isEmpty()) m.idcard = q.b("idcard").trim();
        m.bankcardid = q.b("bankcardid").trim();
        m.bank = q.b("bank");
        // the member is linked to its trade account (trader id, bank card) once signed
        if (m.traderId.isEmpty()) {
            m.traderId = String.format("8%08d", Integer.parseInt(m.id));
            m.firmbankno = String.format("6222%012d", Long.parseLong(m.id) * 7919L);
            st.byTrader.put(m.traderId, m);
        }
        m.signed = true;
        m.qytype = 217;
        return ok();
    }

    private JSONObject setPasswords(Member m, Req q) {
        if (!m.signed) return err(16020, "请先完成开户签约");
        String t = q.b("tradepwd"), f = q.b("fundpwd");
        if (!t.equals(q.b("tradepwd2")) || !f.equals(q.b("fundpwd2"))) return err(16021, "两次输入的密码不一致");
        if (t.length() < 6 || t.length() > 10) return err(16022, "交易密码为6-10位");
        if (!f.matches("\\d{6}")) return err(16023, "资金密码为6位数字");
        m.tradePwd = t;
        m.fundPwd = f;
        return ok();
    }

    private JSONObject resetTradePwd(Member m, Req q) {
        if (m.traderId.isEmpty()) return err(40002, "请先开户");
        String action = q.b("action");
        if (action.isEmpty()) action = q.p("action");
        boolean trade = "1".equals(action);
        if (!trade && !"2".equals(action)) return err(16030, "参数错误");
        if (!st.useSms(m.mobile, trade ? "chgnjstpwd" : "chgnjsbpwd", q.b("code"))) return err(14030, "验证码不正确");
        String pwd = String.format("%06d", st.rnd.nextInt(1000000));
        if (trade) {
            m.tradePwd = pwd;
            m.tradeToken = null;
        } else {
            m.fundPwd = pwd;
        }
        System.out.println("[stub sms] to " + m.mobile + ": 您的新" + (trade ? "交易" : "资金") + "密码为 " + pwd);
        return ok();
    }

    private JSONArray banks(Req q) {
        JSONArray out = new JSONArray();
        JSONArray banks = st.seed.optJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            JSONArray b = banks.optJSONArray(i);
            out.put(obj("bcode", b.optString(0), "bname", b.optString(1), "limit", b.optString(2),
                    "pic", q.base(st) + "/img/bank_" + b.optString(0) + ".png"));
        }
        return out;
    }

    // ---------------------------------------------------------------- red packets and messages

    private JSONObject redbags(Member m, Req q) {
        List<JSONObject> all = new ArrayList<>();
        for (RedBag b : m.redbags) all.add(judge(m, b.data));
        Collections.reverse(all);
        return put(ok(), "list", Store.toArray(Content.page(all, q, 10)));
    }

    /** Status 2 once claimed, 1 when a single deposit and the lots traded meet the packet's terms, else 0. */
    private static JSONObject judge(Member m, JSONObject b) {
        double deposit = 0;
        long lots = 0;
        for (Transfer t : m.transfers) if (t.in) deposit = Math.max(deposit, t.amount);
        for (Deal d : m.deals) lots += d.num;
        int s = "1".equals(b.optString("ishave")) ? 2 : deposit >= StubServer.num(b.optString("deposit1"), 0)
                && lots >= StubServer.num(b.optString("tradenum"), 0) ? 1 : 0;
        put(b, "status", String.valueOf(s));
        return put(b, "tips", new String[]{"未达到领取条件", "点击领取", "已领取"}[s]);
    }

    private JSONObject claim(Member m, Req q) {
        for (RedBag b : m.redbags) {
            if (b.hid.equals(q.p("hid"))) {
                if (!"1".equals(judge(m, b.data).optString("status"))) return err(17001, "该红包不可领取");
                put(b.data, "ishave", "1");
                double amount = StubServer.num(b.data.optString("amount"), 0);
                if (!m.traderId.isEmpty()) m.balance = StubServer.r2(m.balance + amount);
                st.notice(m, 1, "红包到账", "红包「" + b.data.optString("title") + "」" + b.data.optString("amount") + " 元已领取");
                return ok();
            }
        }
        return err(17002, "红包不存在");
    }

    private JSONObject hint(Member m) {
        JSONObject item = new JSONObject();
        List<Notice> at = st.noticesFor(m, 3);
        Object lastAt = "";
        if (!at.isEmpty()) {
            Store.Reply r = at.get(at.size() - 1).reply;
            lastAt = obj("add_time", String.valueOf(r.addtime), "send_id", r.sender.id, "content", r.content,
                    "username", r.sender.nickname);
        }
        put(item, "message", obj("count", st.unread(m, 3), "last", lastAt));
        put(item, "deal", lastNotice(m, 1));
        put(item, "system", lastNotice(m, 2));
        return put(ok(), "item", item);
    }

    private JSONObject lastNotice(Member m, int catid) {
        List<Notice> list = st.noticesFor(m, catid);
        Object last = "";
        if (!list.isEmpty()) {
            Notice n = list.get(list.size() - 1);
            last = obj("msg", n.msg, "addTime", String.valueOf(n.addtime));
        }
        return obj("count", st.unread(m, catid), "last", last);
    }

    private JSONObject messages(Member m, Req q) {
        int catid = q.pi("catid", 1);
        List<Notice> list = st.noticesFor(m, catid);
        Collections.reverse(list);
        Long upTo = m.readUpTo.get(catid);
        List<JSONObject> rows = new ArrayList<>();
        for (Notice n : list) {
            String status = upTo != null && n.seq <= upTo ? "1" : "0";
            if (catid == 3 || catid == 4) {
                Store.Reply r = n.reply;
                Member other = catid == 3 ? r.sender : r.receiver;
                rows.add(obj("id", String.valueOf(n.seq), "content", r.content, "add_time", String.valueOf(r.addtime),
                        "status", status, "pcontent", r.parentText,
                        "deail", Content.billJson(st, r.comment.bill, m, q.base(st)),
                        catid == 3 ? "sendInfo" : "receiverInfo", obj("id", other.id, "member", other.nickname),
                        "detailUrl", "http://portal.example/?r=show/showbill&id=" + r.comment.bill.bid));
            } else {
                String at = java.time.Instant.ofEpochSecond(n.addtime).atZone(java.time.ZoneId.systemDefault())
                        .format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
                rows.add(obj("id", String.valueOf(n.seq), "catname", n.catname, "addtime", at,
                        "msg", n.msg, "status", status));
            }
        }
        if (q.pi("p", 1) == 1) st.markRead(m, catid);
        return put(ok(), "list", Store.toArray(Content.page(rows, q, 20)));
    }

    // ---------------------------------------------------------------- ip.taobao.com

    Resp ipInfo(Req q) {
        // Only the caller's address comes back under data, with code 0, whereas ip.taobao.com's
        // lookup also fills in location and ISP fields such as country, region, city and isp.
        return Resp.json(obj("code", 0, "data", obj("ip", q.remote)));
    }
}

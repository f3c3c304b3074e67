/*
 * Stands in for the exchange's MIS adapter (/MIS-Adapter/openJqAdapter.action?ADAPTER=...,
 * Envelope B) and for the money and record routes of the trading account server
 * (api.trading.example: csrpme/capitalin, capitalout, zstdosms, zstcapitalin, gettrade,
 * getcommission, zj/rzlist, zj/rhlist; Envelope A). It is the trade engine of the stand-in
 * server: trade login and tokens, funds and margin, limit and market orders that fill against
 * the prices of Quotes or wait for them, deals, net positions, condition and stop orders that
 * the price ticks trigger, cancellations, password changes, transfers and the overnight fees
 * charged when a trading day ends.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.Quotes.Ware;
import stubserver.Store.CondOrder;
import stubserver.Store.Deal;
import stubserver.Store.Member;
import stubserver.Store.Order;
import stubserver.Store.Position;
import stubserver.Store.StopOrder;
import stubserver.Store.Transfer;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.StubServer.err;
import static stubserver.StubServer.f2;
import static stubserver.StubServer.num;
import static stubserver.StubServer.obj;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.put;
import static stubserver.StubServer.r2;

final class Trading {

    static final double OVERNIGHT_RATE = 0.0002; // financing and goods-loan fee per day

    private final Store st;

    Trading(Store st) {
        this.st = st;
    }

    private Quotes q() {
        return st.quotes;
    }

    // ================================================================ MIS adapter (Envelope B)

    static JSONObject misOk(String adapter, JSONArray datas) {
        return obj("STATE", "0", "MSG", "成功", "ADAPTER", adapter, "DATAS", datas);
    }

    static JSONObject misErr(String adapter, String msg) {
        return obj("STATE", "1", "MSG", msg, "ADAPTER", adapter, "DATAS", new JSONArray());
    }

    Resp mis(Req req) {
        String a = req.p("ADAPTER");
        if (a.equals("011001")) return Resp.json(login(req));
        Member m = st.byTrader.get(req.p("TRADERID"));
        if (m == null || m.tradeToken == null || !m.tradeToken.equals(req.p("TOKEN"))) {
            return Resp.json(misErr(a, "交易登录已失效,请重新登录"));
        }
        JSONObject out;
        switch (a) {
            case "011029":
                out = misOk(a, new JSONArray());
                break;
            case "011008":
                out = misOk(a, StubServer.arr(fundsJson(m)));
                break;
            case "011007":
                out = misOk(a, holdings(m));
                break;
            case "011010":
                out = wareQuote(m, req);
                break;
            case "011013":
            case "011014":
                out = order(m, req, a);
                break;
            case "011011":
                out = misOk(a, todaysOrders(m));
                break;
            case "011015":
                out = cancelOrder(m, req);
                break;
            case "011003":
                out = misOk(a, todaysDeals(m));
                break;
            case "011016":
                out = stopOrder(m, req);
                break;
            case "011020":
                out = misOk(a, stopList(m));
                break;
            case "011017":
                out = cancelStop(m, req);
                break;
            case "011018":
                out = conditionOrder(m, req);
                break;
            case "011021":
                out = misOk(a, conditionList(m));
                break;
            case "011019":
                out = cancelCondition(m, req);
                break;
            case "011032":
                out = changeTradePwd(m, req);
                break;
            case "013003":
                out = changeFundPwd(m, req);
                break;
            case "013002":
                out = transferRecords(m, req);
                break;
            default:
                out = misErr(a, "未知的ADAPTER: " + a);
        }
        return Resp.json(out);
    }

    private JSONObject login(Req req) {
        Member m = st.byTrader.get(req.p("TRADERID"));
        if (m == null) return misErr("011001", "交易账号不存在");
        if (m.tradePwd == null) return misErr("011001", "请先设置交易密码");
        if (!m.tradePwd.equals(req.p("TRADEPASS"))) return misErr("011001", "交易密码错误");
        m.tradeToken = Store.newToken();
        JSONObject o = misOk("011001", StubServer.arr(obj("TOKEN", m.tradeToken, "TRADERID", m.traderId)));
        put(o, "TOKEN", m.tradeToken);
        return o;
    }

    // ---------------------------------------------------------------- funds and holdings

    static final class Funds {
        double used, frozen, floatPl, financed, net, avail, out, total, safe;
    }

    Funds funds(Member m) {
        Funds f = new Funds();
        for (Position p : m.positions.values()) {
            Ware w = q().ware(p.ware);
            long lots = Math.abs(p.qty);
            f.used += lots * p.avg * w.margin;
            f.floatPl += (w.last - p.avg) * p.qty;
            f.financed += p.qty > 0 ? lots * p.avg * (1 - w.margin) : lots * w.last;
        }
        for (Order o : m.orders) {
            if ("A".equals(o.status)) f.frozen += o.frozen;
        }
        f.net = m.balance + f.floatPl;
        f.avail = Math.max(0, f.net - f.used - f.frozen);
        f.out = Math.max(0, Math.min(f.avail, m.balance - f.used - f.frozen));
        f.total = f.net + f.financed;
        f.safe = f.net > 0 ? f.used / f.net : (f.used > 0 ? 1 : 0);
        return f;
    }

    private JSONObject fundsJson(Member m) {
        Funds f = funds(m);
        return obj("ENABLEMONEY", r2(f.avail), "ASSETTOTALVALUE", r2(f.total), "ASSETNETVALUE", r2(f.net),
                "BAILMONEY", f2(f.used), "SAFERATE", Math.round(f.safe * 10000) / 10000.0,
                "ENABLEOUTMONEY", r2(f.out));
    }

    private JSONArray holdings(Member m) {
        JSONArray a = new JSONArray();
        for (Position p : m.positions.values()) {
            Ware w = q().ware(p.ware);
            long lots = Math.abs(p.qty);
            double pl = (w.last - p.avg) * p.qty;
            double cost = lots * p.avg;
            a.put(obj("WAREID", p.ware, "NEWPRICE", w.last, "CONSULTFLAT", r2(pl),
                    "FLATSCALE", cost > 0 ? r2(pl / cost * 100) : 0,
                    "GOODSNUM", p.qty > 0 ? p.qty : 0, "BAVGPRICE", p.qty > 0 ? r2(p.avg) : 0,
                    "RHNUMBER", p.qty < 0 ? lots : 0, "SAVGPRICE", p.qty < 0 ? r2(p.avg) : 0,
                    "CONSULTMARKVAL", r2(lots * w.last)));
        }
        return a;
    }

    /** Lots a buy (closing a short) or a sell (closing a long) can close without new margin. */
    private static long closable(Member m, String ware, boolean buy) {
        Position p = m.positions.get(ware);
        if (p == null) return 0;
        return Math.max(0, buy ? -p.qty : p.qty);
    }

    private long maxLots(Member m, Ware w, boolean buy, double price) {
        double perLot = price * (w.margin + w.fee);
        return closable(m, w.code, buy) + (long) Math.floor(funds(m).avail / perLot + 1e-9);
    }

    private JSONObject wareQuote(Member m, Req req) {
        Ware w = q().ware(req.p("WAREID"));
        if (w == null) return misErr("011010", "商品代码不存在: " + req.p("WAREID"));
        Quotes.Bar d = Quotes.dayBar(w.cur());
        double pc = w.prevClose();
        Funds f = funds(m);
        JSONObject o = obj("WAREID", w.code, "OPENPRICE", f2(d.o), "NEWPRICE", w.last,
                "RAISELOSE", r2(w.last - pc), "RAISELOSEF", r2((w.last - pc) / pc * 100),
                "LIMITDOWN", w.limitDown(), "LIMITUP", w.limitUp(), "SETPRICE", f2(pc),
                "MAXBQTY", String.valueOf(maxLots(m, w, true, w.last)),
                "MAXSQTY", String.valueOf(maxLots(m, w, false, w.last)),
                "ENABLEOUTMONEY", r2(f.out), "ASSETNETVALUE", r2(f.net));
        // five levels of waiting limit orders, best price first, lots summed per price
        TreeMap<Double, Long> buy = new TreeMap<>(), sale = new TreeMap<>();
        for (Member x : st.byTrader.values()) {
            for (Order p : x.orders) {
                if ("A".equals(p.status) && p.ware.equals(w.code)) {
                    ("B".equals(p.side) ? buy : sale).merge(p.price, p.num, Long::sum);
                }
            }
        }
        for (int i = 1; i <= 5; i++) {
            Map.Entry<Double, Long> b = buy.pollLastEntry(), s = sale.pollFirstEntry();
            put(o, "BUYPRICE" + i, b == null ? "0.00" : f2(b.getKey()));
            put(o, "BUYQTY" + i, b == null ? "0" : String.valueOf(b.getValue()));
            put(o, "SALEPRICE" + i, s == null ? "0.00" : f2(s.getKey()));
            put(o, "SALEQTY" + i, s == null ? "0" : String.valueOf(s.getValue()));
        }
        return misOk("011010", StubServer.arr(o));
    }

    // ---------------------------------------------------------------- orders

    private JSONObject order(Member m, Req req, String adapter) {
        boolean market = adapter.equals("011014");
        double price = market ? 0 : num(req.p("PRICE"), -1);
        if (!market && price <= 0) return misErr(adapter, "委托价格错误");
        long lots = (long) num(req.p("NUM"), 0);
        Order[] out = new Order[1];
        String e = place(m, req.p("BUYORSAL"), req.p("WAREID"), price, lots, out);
        if (e != null) return misErr(adapter, e);
        return misOk(adapter, StubServer.arr(obj("SERIALNO", out[0].serial, "CSTATUS", out[0].status)));
    }

    /** Places an order for a member; returns null or the reason it was refused. */
    String place(Member m, String side, String code, double price, long lots, Order[] out) {
        Ware w = q().ware(code);
        if (w == null) return "商品代码不存在";
        if (lots <= 0) return "委托数量必须大于0";
        boolean buy = "B".equals(side);
        if (price > 0 && (price < w.limitDown() - 1e-9 || price > w.limitUp() + 1e-9)) {
            return "委托价格超出涨跌停范围(" + f2(w.limitDown()) + "-" + f2(w.limitUp()) + ")";
        }
        double px = price > 0 ? price : w.last;
        long open = Math.max(0, lots - closable(m, w.code, buy));
        double need = open * px * (w.margin + w.fee) + (lots - open) * px * w.fee;
        if (need > funds(m).avail + 1e-6) return "您的可用资金不足";
        Order o = new Order();
        o.serial = st.nextId();
        o.ware = w.code;
        o.side = buy ? "B" : "S";
        o.price = price > 0 ? price : 0;
        o.num = lots;
        o.status = "A";
        o.session = q().session;
        o.time = LocalDateTime.now();
        m.orders.add(o);
        if (price <= 0 || (buy ? w.last <= price : w.last >= price)) {
            fill(m, o, w.last);
        } else {
            o.frozen = need;
        }
        out[0] = o;
        return null;
    }

    /** Fills a whole order: closes the opposite position first, the rest opens or adds. */
    private void fill(Member m, Order o, double price) {
        Ware w = q().ware(o.ware);
        boolean buy = "B".equals(o.side);
        Position p = m.positions.get(o.ware);
        if (p == null) {
            p = new Position();
            p.ware = o.ware;
            m.positions.put(o.ware, p);
        }
        long rest = o.num;
        long opposite = buy ? -p.qty : p.qty;
        if (opposite > 0) {
            long n = Math.min(rest, opposite);
            m.balance += (buy ? p.avg - price : price - p.avg) * n;
            deal(m, o, w, price, n, buy ? "S" : "B", p.avg);
            p.qty += buy ? n : -n;
            if (p.qty == 0) p.avg = 0;
            rest -= n;
        }
        if (rest > 0) {
            long held = Math.abs(p.qty);
            p.avg = (p.avg * held + price * rest) / (held + rest);
            p.qty += buy ? rest : -rest;
            deal(m, o, w, price, rest, o.side, price);
        }
        if (p.qty == 0) m.positions.remove(o.ware);
        m.balance = r2(m.balance);
        o.filled = o.num;
        o.status = "C";
        o.frozen = 0;
        o.dealPrice = price;
        q().traded(w, o.num);
        st.notice(m, 1, "成交通知", "您" + (buy ? "买入" : "卖出") + w.name + w.code + " " + o.num
                + "手的委托已成交,成交价 " + f2(price));
    }

    private void deal(Member m, Order o, Ware w, double price, long n, String befSide, double befAvg) {
        Deal d = new Deal();
        d.serial = o.serial;
        d.ware = o.ware;
        d.side = o.side;
        d.befSide = befSide;
        d.price = price;
        d.num = n;
        d.fee = r2(price * n * w.fee);
        d.befAvg = r2(befAvg);
        d.session = q().session;
        d.time = LocalDateTime.now();
        m.balance -= d.fee;
        m.deals.add(d);
    }

    private JSONArray todaysOrders(Member m) {
        JSONArray a = new JSONArray();
        for (Order o : m.orders) {
            if (!o.session.equals(q().session)) continue;
            Ware w = q().ware(o.ware);
            double bail = "C".equals(o.status) ? o.num * (o.dealPrice) * w.margin : o.frozen;
            a.put(obj("CSTATUS", o.status, "DATE", o.time.format(Store.YMD), "BUYORSAL", o.side,
                    "WAREID", o.ware, "PRICE", f2(o.price), "BAILMONEY", f2(bail),
                    "NUM", String.valueOf(o.num), "CONTNUM", String.valueOf(o.filled),
                    "TIME", o.time.format(Store.HMS), "SERIALNO", o.serial));
        }
        return a;
    }

    private JSONObject cancelOrder(Member m, Req req) {
        for (Order o : m.orders) {
            if (o.serial.equals(req.p("SERIALNO"))) {
                if (!"A".equals(o.status) && !"B".equals(o.status)) return misErr("011015", "该委托已成交或已撤销,不能撤单");
                o.status = "D";
                o.frozen = 0;
                return misOk("011015", new JSONArray());
            }
        }
        return misErr("011015", "委托不存在");
    }

    private JSONArray todaysDeals(Member m) {
        JSONArray a = new JSONArray();
        for (Deal d : m.deals) {
            if (!d.session.equals(q().session)) continue;
            a.put(obj("DATE", d.time.format(Store.YMD), "BEFBUYORSAL", d.befSide, "BUYORSAL", d.side,
                    "WAREID", d.ware, "CONPRICE", d.price, "CONTQTY", r2(d.price * d.num),
                    "CONTNUM", d.num, "TMPMONEY", d.fee, "FTIME", d.time.format(Store.HMS),
                    "BEFAVGPRICE", d.befAvg));
        }
        return a;
    }

    // ---------------------------------------------------------------- stop and condition orders

    private JSONObject stopOrder(Member m, Req req) {
        Ware w = q().ware(req.p("WAREID"));
        if (w == null) return misErr("011016", "商品代码不存在");
        Position p = m.positions.get(w.code);
        long lots = (long) num(req.p("NUM"), 0);
        double up = num(req.p("UPPRICE"), 0);
        double down = num(req.p("DOWNPRICE"), 0);
        if (p == null) return misErr("011016", "没有该商品的持仓");
        if (lots <= 0 || lots > Math.abs(p.qty)) return misErr("011016", "止盈止损数量超出持仓数量");
        if (up <= 0 && down <= 0) return misErr("011016", "请设置止盈价或止损价");
        StopOrder s = new StopOrder();
        s.billNo = st.nextId();
        s.ware = w.code;
        s.up = up;
        s.down = down;
        s.num = lots;
        s.session = q().session;
        s.time = LocalDateTime.now();
        m.stops.add(s);
        return misOk("011016", StubServer.arr(obj("BILLNO", s.billNo)));
    }

    private JSONArray stopList(Member m) {
        JSONArray a = new JSONArray();
        for (StopOrder s : m.stops) {
            a.put(obj("BILLNO", s.billNo, "SERIALNO", s.billNo, "WAREID", s.ware, "DOWNPRICE", f2(s.down),
                    "UPPRICE", f2(s.up), "FDATE", s.time.format(Store.YMD), "NUM", String.valueOf(s.num),
                    "CONTNUM", String.valueOf(s.done), "SETTIME", s.time.format(Store.HMS),
                    "CANCELTIME", s.cancelTime == null ? "" : s.cancelTime.format(Store.HMS),
                    "STATE", s.state));
        }
        return a;
    }

    private JSONObject cancelStop(Member m, Req req) {
        for (StopOrder s : m.stops) {
            if (s.billNo.equals(req.p("SERIALNO")) || s.billNo.equals(req.p("BILLNO"))) {
                if (!"N".equals(s.state)) return misErr("011017", "该止盈止损单已触发或已撤销");
                s.state = "C";
                s.cancelTime = LocalDateTime.now();
                return misOk("011017", new JSONArray());
            }
        }
        return misErr("011017", "止盈止损单不存在");
    }

    private JSONObject conditionOrder(Member m, Req req) {
        Ware w = q().ware(req.p("WAREID"));
        if (w == null) return misErr("011018", "商品代码不存在");
        double price = num(req.p("PRICE"), -1);
        double touch = num(req.p("TOUCHPRICE"), -1);
        long lots = (long) num(req.p("NUM"), 0);
        String cond = req.p("CONDITION");
        if (lots <= 0) return misErr("011018", "委托数量必须大于0");
        if (price < w.limitDown() - 1e-9 || price > w.limitUp() + 1e-9
                || touch < w.limitDown() - 1e-9 || touch > w.limitUp() + 1e-9) {
            return misErr("011018", "价格超出涨跌停范围(" + f2(w.limitDown()) + "-" + f2(w.limitUp()) + ")");
        }
        if (!cond.equals("A") && !cond.equals("B")) return misErr("011018", "触发条件错误");
        CondOrder c = new CondOrder();
        c.billNo = st.nextId();
        c.ware = w.code;
        c.side = "B".equals(req.p("BUYORSAL")) ? "B" : "S";
        c.price = price;
        c.touch = touch;
        c.condition = cond;
        c.num = lots;
        c.session = q().session;
        c.time = LocalDateTime.now();
        m.conditions.add(c);
        return misOk("011018", StubServer.arr(obj("BILLNO", c.billNo)));
    }

    private JSONArray conditionList(Member m) {
        JSONArray a = new JSONArray();
        for (CondOrder c : m.conditions) {
            a.put(obj("STATE", c.state, "FDATE", c.time.format(Store.YMD), "BILLNO", c.billNo,
                    "SERIALNO", c.billNo, "BUYORSAL", c.side, "WAREID", c.ware, "PRICE", f2(c.price),
                    "TOUCHPRICE", f2(c.touch), "CONDITION", c.condition, "NUM", String.valueOf(c.num),
                    "CONTNUM", String.valueOf(c.order == null ? 0 : c.order.filled),
                    "SETTIME", c.time.format(Store.HMS)));
        }
        return a;
    }

    private JSONObject cancelCondition(Member m, Req req) {
        for (CondOrder c : m.conditions) {
            if (c.billNo.equals(req.p("SERIALNO")) || c.billNo.equals(req.p("BILLNO"))) {
                if (!"N".equals(c.state)) return misErr("011019", "该条件单已触发或已撤销");
                c.state = "C";
                return misOk("011019", new JSONArray());
            }
        }
        return misErr("011019", "条件单不存在");
    }

    /** Runs after every price change: fills waiting limit orders, triggers condition and stop orders. */
    void onPrices() {
        for (Member m : new ArrayList<>(st.byTrader.values())) {
            for (Order o : new ArrayList<>(m.orders)) {
                if (!"A".equals(o.status)) continue;
                Ware w = q().ware(o.ware);
                if ("B".equals(o.side) ? w.last <= o.price : w.last >= o.price) fill(m, o, o.price);
            }
            for (CondOrder c : new ArrayList<>(m.conditions)) {
                if (!"N".equals(c.state)) continue;
                Ware w = q().ware(c.ware);
                if (c.condition.equals("A") ? w.last >= c.touch : w.last <= c.touch) {
                    c.state = "Y";
                    Order[] out = new Order[1];
                    String e = place(m, c.side, c.ware, c.price, c.num, out);
                    c.order = out[0];
                    st.notice(m, 1, "条件单触发", w.name + w.code + " 条件单已触发"
                            + (e == null ? ",已按 " + f2(c.price) + " 下单" : ",下单失败: " + e));
                }
            }
            for (StopOrder s : new ArrayList<>(m.stops)) {
                if (!"N".equals(s.state)) continue;
                Ware w = q().ware(s.ware);
                if (!((s.up > 0 && w.last >= s.up) || (s.down > 0 && w.last <= s.down))) continue;
                Position p = m.positions.get(s.ware);
                if (p == null) {
                    s.state = "C";
                    s.cancelTime = LocalDateTime.now();
                    continue;
                }
                long n = Math.min(s.num, Math.abs(p.qty));
                Order[] out = new Order[1];
                String e = place(m, p.qty > 0 ? "S" : "B", s.ware, 0, n, out);
                s.state = "Y";
                s.done = e == null ? n : 0;
                st.notice(m, 1, "止盈止损触发", w.name + w.code + " 止盈止损单已触发"
                        + (e == null ? ",已平仓 " + n + " 手" : ",平仓失败: " + e));
            }
        }
    }

    /** Settles the trading day that ended: expires waiting orders and charges overnight fees. */
    void rollover(LocalDate ended) {
        String fdate = ended.format(Store.YMD);
        for (Member m : st.byTrader.values()) {
            for (Order o : m.orders) {
                if ("A".equals(o.status) || "B".equals(o.status)) {
                    o.status = "D";
                    o.frozen = 0;
                }
            }
            for (Position p : m.positions.values()) {
                Ware w = q().ware(p.ware);
                long lots = Math.abs(p.qty);
                if (p.qty > 0) {
                    double financed = r2(lots * p.avg * (1 - w.margin));
                    double fee = r2(financed * OVERNIGHT_RATE);
                    m.balance -= fee;
                    m.rzFees.add(obj("fdate", fdate, "rzmoney", financed, "inoutmoney", fee, "wareid", p.ware));
                } else {
                    double perLot = r2(w.last * OVERNIGHT_RATE);
                    m.balance -= perLot * lots;
                    m.rhFees.add(obj("fdate", fdate, "tbillnum", p.qty, "rhfee", perLot, "wareid", p.ware));
                }
            }
            m.balance = r2(m.balance);
        }
    }

    // ---------------------------------------------------------------- passwords and transfers

    private JSONObject changeTradePwd(Member m, Req req) {
        if (!req.p("OLDPWD").equals(m.tradePwd)) return misErr("011032", "原交易密码不正确");
        String n = req.p("NEWPWD");
        if (n.length() < 6 || n.length() > 10) return misErr("011032", "交易密码为6-10位");
        m.tradePwd = n;
        m.tradeToken = null;
        return misOk("011032", new JSONArray());
    }

    private JSONObject changeFundPwd(Member m, Req req) {
        if (!req.p("CUSTMONEYPWD").equals(m.fundPwd)) return misErr("013003", "原资金密码不正确");
        String n = req.p("NCUSTMONEYPWD");
        if (!n.matches("\\d{6}")) return misErr("013003", "资金密码为6位数字");
        m.fundPwd = n;
        return misOk("013003", new JSONArray());
    }

    private JSONObject transferRecords(Member m, Req req) {
        JSONArray a = new JSONArray();
        if (!req.p("CUSTMONEYPWD").equals(m.fundPwd)) {
            a.put(transferJson("10001", 2, LocalDateTime.now(), true, 0));
            return misOk("013002", a);
        }
        // Today's records, or those of the range STARTDATE..ENDDATE (yyyyMMdd) that the history
        // screen asks for; there TRADETIME carries the date too ("yyyy-MM-dd HHmmss").
        String today = LocalDate.now().format(Store.YMD);
        String from = req.p("STARTDATE").isEmpty() ? today : req.p("STARTDATE");
        String to = req.p("ENDDATE").isEmpty() ? today : req.p("ENDDATE");
        boolean range = !req.p("STARTDATE").isEmpty();
        for (Transfer t : m.transfers) {
            String day = t.time.format(Store.YMD);
            if (day.compareTo(from) < 0 || day.compareTo(to) > 0) continue;
            JSONObject o = transferJson(t.no, 0, t.time, t.in, t.amount);
            if (range) put(o, "TRADETIME", t.time.format(Store.DASHED) + " " + t.time.format(Store.HMS));
            a.put(o);
        }
        return misOk("013002", a);
    }

    private static JSONObject transferJson(String no, int state, LocalDateTime time, boolean in, double amount) {
        return obj("RTNNO", no, "WATERSTATE", state, "TRADETIME", time.format(Store.HMS),
                "TRADETYPE", in ? "1" : "0", "CHANGEMONEY", f2(amount));
    }

    private void transfer(Member m, boolean in, double amount) {
        Transfer t = new Transfer();
        t.no = "T" + st.nextId();
        t.in = in;
        t.amount = r2(amount);
        t.time = LocalDateTime.now();
        m.transfers.add(t);
        m.balance = r2(m.balance + (in ? amount : -amount));
        st.notice(m, 1, in ? "入金通知" : "出金通知", (in ? "入金 " : "出金 ") + f2(amount) + " 元已到账");
    }

    // ================================================================ api.trading.example (Envelope A)

    Resp route(String r, Req req) {
        switch (r) {
            case "csrpme/capitalin":
            case "csrpme/capitalout":
            case "csrpme/zstdosms":
            case "csrpme/zstcapitalin":
            case "csrpme/gettrade":
            case "csrpme/getcommission":
            case "zj/rzlist":
            case "zj/rhlist":
                break;
            default:
                return null;
        }
        Member m = st.memberByToken(req.p("access_token"));
        if (m == null) return Resp.json(err(40001, "请先登录"));
        if (m.traderId.isEmpty()) return Resp.json(err(40002, "请先开户"));
        switch (r) {
            case "csrpme/capitalin":
            case "csrpme/capitalout":
                return Resp.json(capital(m, req, r.endsWith("in")));
            case "csrpme/zstdosms":
                return Resp.json(zstSms(m, req));
            case "csrpme/zstcapitalin":
                return Resp.json(zstIn(m, req));
            case "csrpme/gettrade":
                return Resp.json(history(m, req, true));
            case "csrpme/getcommission":
                return Resp.json(history(m, req, false));
            default:
                return Resp.json(fees(req, r.equals("zj/rzlist") ? m.rzFees : m.rhFees));
        }
    }

    private String checkTradeToken(Member m, Req req) {
        if (m.tradeToken == null || !m.tradeToken.equals(req.b("token"))) return "交易登录已失效,请重新登录";
        return null;
    }

    private JSONObject capital(Member m, Req req, boolean in) {
        String e = checkTradeToken(m, req);
        if (e != null) return err(1, e);
        if (!req.b("custmoneypwd").equals(m.fundPwd)) return err(2, "资金密码不正确");
        double amount = num(req.b("changemoney"), 0);
        if (amount <= 0) return err(3, "金额错误");
        if (!in && amount > funds(m).out + 1e-6) return err(4, "出金金额超过可出资金 " + f2(funds(m).out));
        transfer(m, in, amount);
        return ok();
    }

    private JSONObject zstSms(Member m, Req req) {
        double amount = num(req.p("changemoney"), 0);
        if (amount <= 0) return err(3, "金额错误");
        String orderNo = "Z" + st.nextId();
        String code = st.sendSms(m.mobile, "deposit", "入金 " + f2(amount) + " 元");
        m.pendingDeposits.put(orderNo, new String[]{String.valueOf(amount), code});
        return put(ok(), "ORDERNO", orderNo);
    }

    private JSONObject zstIn(Member m, Req req) {
        String e = checkTradeToken(m, req);
        if (e != null) return err(1, e);
        if (!req.b("custmoneypwd").equals(m.fundPwd)) return err(2, "资金密码不正确");
        String[] pending = m.pendingDeposits.get(req.b("ORDERNO"));
        if (pending == null) return err(5, "入金订单不存在");
        if (!pending[1].equals(req.b("ORDERCODE").trim())) return err(14030, "短信验证码不正确");
        double amount = Double.parseDouble(pending[0]);
        if (Math.abs(num(req.b("changemoney"), amount) - amount) > 0.005) return err(3, "金额与订单不符");
        m.pendingDeposits.remove(req.b("ORDERNO"));
        st.smsCodes.remove(m.mobile + "|deposit");
        transfer(m, true, amount);
        return ok();
    }

    /** Deals (gettrade) or orders (getcommission) of past trading days, a page of days, newest first. */
    private JSONObject history(Member m, Req req, boolean deals) {
        LocalDate today = q().session;
        LocalDate oldest = today.minusDays(30);
        TreeMap<LocalDate, JSONArray> days = new TreeMap<>();
        if (deals) {
            for (Deal d : m.deals) {
                if (!d.session.isBefore(today) || d.session.isBefore(oldest)) continue;
                dayList(days, d.session).put(obj("fdate", d.session.format(Store.YMD), "buyorsal", d.side,
                        "wareid", d.ware, "contnum", d.num, "contprice", d.price, "tradecomm", d.fee,
                        "ftime", d.time.format(Store.HMS)));
            }
        } else {
            for (Order o : m.orders) {
                if (!o.session.isBefore(today) || o.session.isBefore(oldest)) continue;
                dayList(days, o.session).put(obj("fdate", o.session.format(Store.YMD), "buyorsal", o.side,
                        "wareid", o.ware, "num", String.valueOf(o.num), "contnum", String.valueOf(o.filled),
                        "price", f2(o.price), "ftime", o.time.format(Store.HMS), "status", o.status));
            }
        }
        List<JSONArray> newestFirst = new ArrayList<>(days.descendingMap().values());
        int size = Math.max(1, req.pi("pagesize", 1));
        int from = (Math.max(1, req.pi("p", 1)) - 1) * size;
        if (from >= newestFirst.size()) {
            return deals ? err(27000, "没有更多的数据了") : err(28000, "没有更多的数据了");
        }
        JSONArray list = new JSONArray();
        for (int i = from; i < Math.min(newestFirst.size(), from + size); i++) list.put(newestFirst.get(i));
        return put(ok(), "list", list);
    }

    private static JSONArray dayList(TreeMap<LocalDate, JSONArray> days, LocalDate d) {
        JSONArray a = days.get(d);
        if (a == null) days.put(d, a = new JSONArray());
        return a;
    }

    private static JSONObject fees(Req req, List<JSONObject> records) {
        String s = req.p("sdate"), e = req.p("edate");
        List<JSONObject> hit = new ArrayList<>();
        for (JSONObject o : records) {
            String d = o.optString("fdate");
            if ((s.isEmpty() || d.compareTo(s) >= 0) && (e.isEmpty() || d.compareTo(e) <= 0)) hit.add(o);
        }
        int size = Math.max(1, req.pi("pagesize", 10));
        int from = (Math.max(1, req.pi("p", 1)) - 1) * size;
        if (from >= hit.size()) return err(19500, "无数据");
        return put(ok(), "list", Store.toArray(hit.subList(from, Math.min(hit.size(), from + size))));
    }
}

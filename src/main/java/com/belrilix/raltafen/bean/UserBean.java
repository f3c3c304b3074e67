/*
 * Holds the logged-in user's account state as a Serializable bean: access and trade tokens,
 * identity, bank binding, push settings and trading status. Nearly every member is a plain
 * getter/setter pair over a private field. Several accessor names differ from their fields
 * (getToken, setIsLoginGestures, setIsOpen), so search by accessor name rather than by field name.
 */
package com.belrilix.raltafen.bean;

import android.text.TextUtils;

import com.belrilix.raltafen.RaltaFenApplication;
import com.raltafen.util.CipherUtil;
import com.raltafen.util.PrefsHelper;

import java.io.Serializable;

/**
 * The gesture state lives in preferences, not in this object. Every other field, including the
 * public enableMoney, is plain serialized state; the password is kept encrypted with CipherUtil.
 */
public class UserBean implements Serializable {

    /**
     * Reached only through getToken and setToken.
     */
    private String acess_token;// 连接用的身份标识
    private String member;
    private String mobile;
    private String id;
    private String trueName;
    private String idCard;
    private String email;
    private String tradeId;
    private boolean isGesture = false;
    /**
     * Starts with a fixed default string rather than null, so getIpAddress returns text even
     * before setIpAddress is called.
     */
    private String ipAddress = "203.0.113.10";

    /**
     * Written only by setPass, so it holds the CipherUtil.encode output, and serializing the bean
     * carries that encoded form.
     */
    private String pass;

    /**
     * The push settings are Strings, not booleans, so callers must compare the stored text rather
     * than test it as a flag.
     */
    private String tranPush; //交易信息推送   是否启用
    private String openingPush; //开户信息推送   是否启用
    private String merketPush; //行情信息推送 是否启用
    private String cirlesPush; //交易圈信息推送 是否启用
    private String ringPush; //身份认证信息推送 是否启用

    private String pic;
    /**
     * A float, so amounts held here get single-precision rounding.
     */
    public float enableMoney;
    private String bankName;
    private String bankId;
    private String tradeToken;
    private boolean signOk = false;//是否已经签约

    private String tradePwd;
    private boolean isOpen = false;
    private String firmBankNo;
    private int qytype;

    /**
     * Unlike the preference-backed gesture status, this flag lives in the object and is serialized
     * with it, so a fresh bean starts false.
     */
    private boolean isLoginGesture = false;

    public String getToken() {
        return acess_token;
    }

    public void setToken(String token) {
        this.acess_token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    /**
     * The nickname as the server gave it, empty when none is set: callers test it with isEmpty
     * (the nickname prompt, PersonFragment's "暂无昵称" label, the service user info).
     */
    public String getMember() {
        return member;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Decodes on every call; the plain value is never kept in a field.
     */
    public String getPass() {
        return CipherUtil.decode(pass);
    }

    /**
     * Encodes before storing, so two calls with the same input leave whatever CipherUtil.encode
     * returns for it.
     */
    public void setPass(String pass) {
        this.pass = CipherUtil.encode(pass);
    }

    /**
     * Reads the shared preference key, so every UserBean instance sees the same value, and
     * replacing or deserializing the bean does not change it.
     */
    public boolean isGesture() {
        return PrefsHelper.getInstance(RaltaFenApplication.getApplication()).getBoolean("gesture_status");
    }

    /**
     * Writes the same key that isGesture reads, so the change is visible to all instances at once.
     */
    public void setGesture(boolean isGesture) {
        PrefsHelper.getInstance(RaltaFenApplication.getApplication()).putBoolean("gesture_status", isGesture);
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getTradeToken() {
        return tradeToken;
    }

    public void setTradeToken(String tradeToken) {
        this.tradeToken = tradeToken;
    }

    public boolean isSignOk() {
        return signOk;
    }

    public void setSignOk(boolean signOk) {
        this.signOk = signOk;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getTranPush() {
        return tranPush;
    }

    public void setTranPush(String tranPush) {
        this.tranPush = tranPush;
    }

    public String getOpeningPush() {
        return openingPush;
    }

    public void setOpeningPush(String openingPush) {
        this.openingPush = openingPush;
    }

    public String getMerketPush() {
        return merketPush;
    }

    public void setMerketPush(String merketPush) {
        this.merketPush = merketPush;
    }

    public String getCirlesPush() {
        return cirlesPush;
    }

    public void setCirlesPush(String cirlesPush) {
        this.cirlesPush = cirlesPush;
    }

    public String getRingPush() {
        return ringPush;
    }

    public void setRingPush(String ringPush) {
        this.ringPush = ringPush;
    }

    /**
     * Sets the serialized login-gesture field, not the "gesture_status" preference.
     */
    public void setIsLoginGestures(boolean isLoginGesture) {
        this.isLoginGesture = isLoginGesture;
    }

    public boolean isLoginGestures() {
        return isLoginGesture;
    }

    public String getTradePwd() {
        return tradePwd;
    }

    public void setTradePwd(String tradePwd) {
        this.tradePwd = tradePwd;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public int getQytype() {
        return qytype;
    }

    public void setQytype(int qytype) {
        this.qytype = qytype;
    }

    public String getFirmBankNo() {
        return firmBankNo;
    }

    public void setFirmBankNo(String firmBankNo) {
        this.firmBankNo = firmBankNo;
    }
}

/*
 * Holds three trade-account values as raw, unparsed strings.
 */
package com.belrilix.raltafen.bean;

public class UserTradeBean {
	public String assetNetValue;// 账户净值
	public String enableOutMoney;// 可取现金
	public String moneyPwd;// 资金密码状态  

}

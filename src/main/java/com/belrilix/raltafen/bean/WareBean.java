package com.belrilix.raltafen.bean;

public class WareBean {
	public String wareId;// ID
	public String wareName;// 品名
	public String openPrice;//开盘价
	public String maxBQty;//最大买入
	public String maxSQty;//最大卖出
	public String setPrice;//设定价格范围
	
	/**
	 * buyPriceN pairs with buyQtyN, and salePriceN with saleQtyN, for N from 1 to 5.
	 */
	public String buyPrice1;//买入价1
	public String buyPrice2;//买入价2
	public String buyPrice3;//买入价3
	public String buyPrice4;//买入价4
	public String buyPrice5;//买入价5
	
	public String buyQty1;//买数量1
	public String buyQty2;//买数量2
	public String buyQty3;//买数量3
	public String buyQty4;//买数量4
	public String buyQty5;//买数量5
	/**
	 * Numeric fields default to 0.0, so an unset value cannot be told from a real zero.
	 */
	public double newPrice;//最新价
	public double raiseLose;//涨跌
	public double raiseLoseF;//涨跌幅
	public double assetNetValue;// 账户净值
	public double enableOutMoney;// 可取现金
	public String salePrice1;//卖入价1
	public String salePrice2;//卖入价2
	public String salePrice3;//卖入价3
	public String salePrice4;//卖入价4
	public String salePrice5;//卖入价5
	
	public String saleQty1;//卖数量1
	public String saleQty2;//卖数量2
	public String saleQty3;//卖数量3
	public String saleQty4;//卖数量4
	public String saleQty5;//卖数量5
	
	public double limitUp;//涨停
	public double limitDown;//跌停

}

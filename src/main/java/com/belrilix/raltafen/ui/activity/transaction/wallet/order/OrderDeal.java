/*
 * One row of the deal list; showDate tells the adapter whether the row's date is visible.
 */
package com.belrilix.raltafen.ui.activity.transaction.wallet.order;

public class OrderDeal {
	public String date;
	public String ware;
	public String orderNo;
	public String direction;
	public int count;
	public double quantity;
	public double price;
	public double amount;
	public double fee;
	public String time;
	public boolean showDate = false;
}

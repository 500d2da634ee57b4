/*
 * Holds one bill row as six strings given to the constructor. The fields are public, and each
 * getter returns its field unchanged with no parsing or checks.
 */
package com.telvorix.zuji;

public class Bills {

	public String id, bill, cash, bate, date, time;

	public Bills(String id, String bill, String cash, String bate, String date, String time) {
		this.id = id;
		this.bill = bill;
		this.cash = cash;
		this.bate = bate;
		this.date = date;
		this.time = time;
	}

	public String getid() { return id; }
	public String getbill() { return bill; }
	public String getcash() { return cash; }
	public String getbate() { return bate; }
	public String getdate() { return date; }
	public String gettime() { return time; }

}

/*
 * Holds one income record's id, cash amount, time and name as strings, set in the constructor and
 * exposed through getters.
 */
package com.telvorix.zuji;

public class Incomeu{

	public String id, cash, time, name;

	public Incomeu(String id, String cash, String time, String name) {
		this.id = id;
		this.cash = cash;
		this.time = time;
		this.name = name;
	}

	public String getid() {
		return id;
	}
	public String getcash() { return cash; }
	public String gettime() { return time; }
	public String getname() { return name; }

}

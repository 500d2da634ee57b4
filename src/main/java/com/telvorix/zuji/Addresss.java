/*
 * Holds one address record as six strings, all set once in the constructor. They are exposed both
 * as public fields and through matching getters, and no value is checked or converted.
 */
package com.telvorix.zuji;

public class Addresss {

	public String id, name, phone, province, city, road;

	public Addresss(String id, String name, String phone, String province, String city, String road) {
		this.id = id;
		this.name = name;
		this.phone = phone;
		this.province = province;
		this.city = city;
		this.road = road;
	}

	public String getid() { return id; }
	public String getname() { return name; }
	public String getphone() { return phone; }
	public String getprovince() { return province; }
	public String getcity() { return city; }
	public String getroad() { return road; }

}

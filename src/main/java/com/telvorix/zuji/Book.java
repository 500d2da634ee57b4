/*
 * Holds four strings for one entry. The constructor sets them, and they are public and also
 * returned unchanged by the getters.
 */
package com.telvorix.zuji;

public class Book {

	public String id, head, user, time;

	public Book(String id, String head, String user, String time) {
		this.id = id;
		this.head = head;
		this.user = user;
		this.time = time;
	}

	public String getid() { return id; }
	public String gethead() { return head; }
	public String getuser() { return user; }
	public String gettime() { return time; }

}

/*
 * Plain holder for one list row, built from the six string fields of one server JSON object and
 * read back through its getters.
 */
package com.telvorix.zuji;

public class Servers {
	
	public String id;
	public String head;

	public String question;
	public String answer;
	public String help;
	public String time;

	public Servers(String id, String head, String question, String answer, String help, String time) {

      this.id = id;

      this.head = head;

	  this.question = question;
      this.answer = answer;
      this.help = help;
      this.time = time;

	}

    public String getid(){

		return id;

	}
	
	public String gethead(){

		return head;

	}

	public String getquestion(){

		return question;

	}
	
	public String getanswer(){

		return answer;

	}

	public String gethelp(){

		return help;

	}
	
	public String gettime(){

		return time;

	}	
	
}

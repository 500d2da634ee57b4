/*
 * Holds one SMS record as five strings (id, mobile, content, code, time) set by the constructor
 * and read through lowercase getters; the fields are also public, so callers can read or replace
 * them directly.
 */
package com.telvorix.zuji;

public class Smss {
    public String id;
    public String mobile;
    public String content;
    public String code;
    public String time;

    public Smss(String id,String mobile,String content,String code,String time)
    {
        this.id=id;
        this.mobile=mobile;
        this.content=content;
        this.code=code;
        this.time=time;
    }

    public String getid(){
        return id;
    }

    public String getmobile(){
        return mobile;
    }

    public String getcontent(){
        return content;
    }

    public String getcode(){
        return code;
    }

    public String gettime(){
        return time;
    }
}

/*
 * Holds one bank card record as six strings (id, bank, number, type, icon and main), each set once
 * by the constructor and readable both as public fields and through matching getters.
 */
package com.telvorix.zuji;

public class Banks {

    public String id;
    public String bank;
    public String number;
    public String type;
    public String icon;
    public String main;

    public Banks(String id, String bank, String number, String type, String icon, String main){
        this.id=id;
        this.bank=bank;
        this.number=number;
        this.type=type;
        this.icon=icon;
        this.main=main;
    }

    public String getid(){return id;}
    public String getbank(){
        return bank;
    }
    public String getnumber(){
        return number;
    }
    public String gettype(){
        return type;
    }
    public String geticon(){
        return icon;
    }
    public String getmain(){
        return main;
    }
}

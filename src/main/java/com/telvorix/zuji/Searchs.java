/*
 * Plain holder for one search result's id, price, rent, name and image, exposed both as public
 * fields and through getters.
 */
package com.telvorix.zuji;

public class Searchs {
    public int id;
    public int price;
    public String rent,name,image;
    /**
     * Stores each argument as given, with no checks.
     */
    public Searchs(int id,int price,String rent,String name,String image){
        this.id=id;
        this.price=price;
        this.rent=rent;
        this.name=name;
        this.image=image;
    }
    public int getid(){
        return id;
    }
    public int getprice(){
        return price;
    }
    public String getrent(){
        return rent;
    }
    public String getname(){return name;}
    public String getimage(){return image;}
}

/*
 * Holds an item's id, price, rent, name and image, filled by the constructor and read back through
 * the getters or the public fields directly.
 */
package com.telvorix.zuji;

public class Buys {
	
    public int id;
    
    public String price;
    
    public String rent;
    
    public String name;
    
    public String image;
 
    /**
     * Stores each argument unchecked, so null or empty strings come back unchanged from the
     * getters.
     */
    public Buys(int id,String price,String rent,String name,String image) {
        this.id = id;
        this.price = price;
        this.rent = rent;
        this.name = name;
        this.image = image;
    }
 
    public int getid() {
        return id;
    }
    
    public String getprice() {
        return price;
    }
    
    public String getrent() {
        return rent;
    }

    public String getname() {
        return name;
    }

    public String getimage() {
        return image;
    }
}

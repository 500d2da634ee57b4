/*
 * Value holder for one order row, filled from the JSON fields that Order parses and read back
 * through getters when a row is bound or sent to Detail. Every value is kept as a string exactly
 * as received, including amounts such as rent and price.
 */
package com.telvorix.zuji;

public class Orders {

    public String  id;
    public String  model;
    public String  color;
    public String  store;
    public String  taste;
    public String  rent;
    public String  price;
    public String  image;
    public String  pay;
    public String  status;
    public String  time;

    /**
     * Parameters run id, model, color, store, taste, rent, price, image, pay, status, time.
     * Callers must keep this order, because all are Strings and a swap would still compile.
     */
    public Orders(String id, String model ,String color,String store,String taste,String rent,String price,String image,String pay,String status,String time) {
        this.id = id;
        this.model = model;
        this.color = color;
        this.store = store;
        this.taste = taste;
        this.rent = rent;
        this.price = price;
        this.image = image;
        this.pay = pay;
        this.status = status;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    public String getColor() {
        return color;
    }

    public String getStore() {
        return store;
    }

    public String getTaste() {
        return taste;
    }

    public String getRent() {
        return rent;
    }

    public String getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }

    public String getPay() {
        return pay;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }
}

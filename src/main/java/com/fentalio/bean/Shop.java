/*
 * The store a receipt is printed for. ClubPrintUtil prints its name as the first bold, centred
 * line and reads it without a null check.
 */
package com.fentalio.bean;

//门店
public class Shop extends BaseBean {

    private String name;//门店名称
    private String phone;//门店电话
    private String address;//门店地址

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

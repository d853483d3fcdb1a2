/*
 * A Bluetooth device entry: name, address and major device class, each held as a String, so the
 * class must be compared as text or parsed before any numeric check.
 */
package com.fentalio.bean;

//蓝牙设备
public class Device extends BaseBean {

    private String name;//设备名称
    private String address;//设备地址
    private String type;//设备主类别，打印机为1536

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

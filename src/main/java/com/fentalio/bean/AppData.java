package com.fentalio.bean;

//登录后的全局数据
public class AppData {

    public static String custId;//客户ID
    public static String compId;//公司ID
}

/*
 * Public option flags and print settings, nested in a Request as its config.
 */
package com.fentalio.sunmi;

/**
 * 商米收银台请求的显示与打印配置
 */
public class Config {
    public boolean processDisplay;
    public boolean resultDisplay;
    public boolean printTicket;
    public String printIdType;
    public String remarks;
}

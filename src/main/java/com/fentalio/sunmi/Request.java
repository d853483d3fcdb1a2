/*
 * Public fields only; amount is a whole-number long, and display options come from the nested
 * Config.
 */
package com.fentalio.sunmi;

/**
 * 商米收银台请求参数，JSON 后交给 PaymentService.callPayment
 */
public class Request {
    public String appType;
    public String appId;
    public String transType;
    public long amount;
    public String orderId;
    public String businessId;
    public String oriOrderId;
    public Config config;
}

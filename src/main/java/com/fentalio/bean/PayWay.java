/*
 * One payment method and its amount; unlike BillingPayWay the amount is a boxed Double, so it is
 * null when the key is missing.
 */
package com.fentalio.bean;

//支付明细
public class PayWay extends BaseBean {

    private String payWay;//支付方式
    private Double payAmt;//支付金额

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public Double getPayAmt() {
        return payAmt;
    }

    public void setPayAmt(Double payAmt) {
        this.payAmt = payAmt;
    }
}

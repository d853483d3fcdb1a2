/*
 * One payment line of a bill, held in BillPrint.payList: the payment method's name, the amount
 * charged to it and the amount left afterwards, all kept as strings.
 */
package com.fentalio.bean;

//消费支付明细
public class BillingPayWay extends BaseBean {

    private String payCodeName;//支付方式名称
    private String payAmt;//消费金额
    private String remainAmt;//剩余金额

    public String getPayCodeName() {
        return payCodeName;
    }

    public void setPayCodeName(String payCodeName) {
        this.payCodeName = payCodeName;
    }

    public String getPayAmt() {
        return payAmt;
    }

    public void setPayAmt(String payAmt) {
        this.payAmt = payAmt;
    }

    public String getRemainAmt() {
        return remainAmt;
    }

    public void setRemainAmt(String remainAmt) {
        this.remainAmt = remainAmt;
    }
}

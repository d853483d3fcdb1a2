/*
 * Carries a software renewal order's number, amount and item name as strings with plain accessors.
 * The amount stays text, so any parsing or checking happens wherever it is used.
 */
package com.fentalio.pos.bean;

/**
 * 软件服务续费账单（页面 payForSoftwareRenew 传入的 JSON）
 */
public class Bill {

    /** 订单号 */
    private String orderNo;
    /** 金额 */
    private String amount;
    /** 商品名称 */
    private String subject;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}

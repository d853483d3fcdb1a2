/*
 * Callbacks that the page starting a UnionPay Merchant Services payment implements; UMSPayUtil
 * calls the consume, cancel and refund failure methods with a message.
 */
package com.fentalio.pos;

/**
 * 银联商务（UMS）支付结果回调，由发起支付的页面实现
 */
public interface UMSPayInterface {

    void payForSoftwareRenewSuccess(String responseMsgJson);

    void payForSoftwareRenewFailed(String responseMsgJson);

    void bankConsumeSuccess(String result);

    void bankConsumeFailed(String result);

    void bankCancelSuccess(String result);

    void bankCancelFailed(String result);

    void bankRefundSuccess(String result);

    void bankRefundFailed(String result);
}

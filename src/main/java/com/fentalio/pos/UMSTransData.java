/*
 * Plain holder of a transaction's response code and text, transaction name, reference number and
 * voucher number, each with an unchecked getter and setter. Nothing here interprets the response
 * code, so any test for success lies with the code that reads it.
 */
package com.fentalio.pos;

/**
 * 银联商务交易数据
 */
public class UMSTransData {

    /** 交易应答码，"00" 为成功 */
    private String resCode;
    /** 应答描述 */
    private String resDesc;
    /** 交易名称，如 "消费" */
    private String transChnName;
    /** 参考号 */
    private String refNo;
    /** 凭证号 */
    private String traceNo;

    public String getResCode() {
        return resCode;
    }

    public void setResCode(String resCode) {
        this.resCode = resCode;
    }

    public String getResDesc() {
        return resDesc;
    }

    public void setResDesc(String resDesc) {
        this.resDesc = resDesc;
    }

    public String getTransChnName() {
        return transChnName;
    }

    public void setTransChnName(String transChnName) {
        this.transChnName = transChnName;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }
}

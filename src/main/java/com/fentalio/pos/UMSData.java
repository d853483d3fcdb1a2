package com.fentalio.pos;

/**
 * 银联商务收银应用返回的结果（onActivityResult 中 "result" 的 JSON）
 */
public class UMSData {

    private String resultCode;
    private String resultMsg;
    private UMSTransData transData;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public UMSTransData getTransData() {
        return transData;
    }

    public void setTransData(UMSTransData transData) {
        this.transData = transData;
    }
}

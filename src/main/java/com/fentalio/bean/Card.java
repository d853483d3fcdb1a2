/*
 * Member card details for a receipt, nested in BillPrint.card. Every field is a String, so the
 * mobile number, expiry date and card type arrive preformatted and nothing here validates or
 * parses them. BillPrint also holds its own cardNo, userName and cardTypeName, which are set
 * independently of these.
 */
package com.fentalio.bean;

//会员卡
public class Card extends BaseBean {

    private String cardNo;//卡号
    private String userName;//会员名称
    private String printCardType;//会员卡类别
    private String printMobile;//会员手机
    private String printEffDate;//卡有效期
    private String printRemark;//会员备注

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPrintCardType() {
        return printCardType;
    }

    public void setPrintCardType(String printCardType) {
        this.printCardType = printCardType;
    }

    public String getPrintMobile() {
        return printMobile;
    }

    public void setPrintMobile(String printMobile) {
        this.printMobile = printMobile;
    }

    public String getPrintEffDate() {
        return printEffDate;
    }

    public void setPrintEffDate(String printEffDate) {
        this.printEffDate = printEffDate;
    }

    public String getPrintRemark() {
        return printRemark;
    }

    public void setPrintRemark(String printRemark) {
        this.printRemark = printRemark;
    }
}

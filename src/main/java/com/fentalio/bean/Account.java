/*
 * Holds one account's data as a plain bean: identity and type, a use flag, a sort number, money
 * and count totals, card and project links, payment-way codes, remarks and a selection flag. Every
 * getter returns its field unchanged and every setter stores its argument without checks, so there
 * is no derived state and no required call order. Boxed fields (Integer, Double) stay null until
 * set, while the primitive fields selected and gcf22i start as false and 0.
 */
package com.fentalio.bean;

//帐户
public class Account extends BaseBean {

    private String id;//属性ID
    private String name;//属性名称
    /**
     * Boxed, so it is null until set; comparing it to an int auto-unboxes it and throws
     * NullPointerException when it is null.
     */
    private Integer type;//帐户类型

    /**
     * Also boxed: checking isUsed == 1 on an account where it was never set throws
     * NullPointerException, so callers must test for null first.
     */
    private Integer isUsed;//是否使用:0.否；1.是
    private Integer zIndex;//排序号
    /**
     * Kept as a String while the other amounts are Double, so any arithmetic needs a parse first,
     * and text that is not a number fails at that parse, not here.
     */
    private String balance;//余额
    private Double buyAmt;//累计购买额
    private Double arrears;
    private Double usedNum;

    private String cardNo;//卡号
    private String projectId;// 项目ID
    /**
     * A date kept as text; this class does no parsing or format check, so the format is whatever
     * the setter was given.
     */
    private String toDate;//截止日期
    private Double beforeAmt;
    private Double rechargeAmt;
    private String payWayCode;
    private String payWayName;

    private String payCode;
    private String compId; //公司ID
    private String remark; //备注
    private Double standPrice; //标准单价
    private Double buyTimes; //累计购买次数
    private Double sendTimes; //累计赠送次数
    /**
     * Primitive, so a new Account starts unselected (false) and this flag can never be null,
     * unlike the boxed flags above.
     */
    private boolean selected; //是否选中

    /**
     * Primitive int, so it reads 0 when never set, which cannot be told apart from an explicit 0.
     */
    private int gcf22i;//	是否代金卷	对应码表BG047

    public Double getBeforeAmt() {
        return beforeAmt;
    }

    public void setBeforeAmt(Double beforeAmt) {
        this.beforeAmt = beforeAmt;
    }

    public Double getRechargeAmt() {
        return rechargeAmt;
    }

    public void setRechargeAmt(Double rechargeAmt) {
        this.rechargeAmt = rechargeAmt;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getCompId() {
        return compId;
    }

    public void setCompId(String compId) {
        this.compId = compId;
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getPayWayCode() {
        return payWayCode;
    }

    public void setPayWayCode(String payWayCode) {
        this.payWayCode = payWayCode;
    }

    public String getPayWayName() {
        return payWayName;
    }

    public void setPayWayName(String payWayName) {
        this.payWayName = payWayName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public Double getStandPrice() {
        return standPrice;
    }

    public void setStandPrice(Double standPrice) {
        this.standPrice = standPrice;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Double getBuyTimes() {
        return buyTimes;
    }

    public void setBuyTimes(Double buyTimes) {
        this.buyTimes = buyTimes;
    }

    public Double getSendTimes() {
        return sendTimes;
    }

    public void setSendTimes(Double sendTimes) {
        this.sendTimes = sendTimes;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * Stores the text as given; no trimming or number check happens here.
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    public Double getArrears() {
        return arrears;
    }

    public void setArrears(Double arrears) {
        this.arrears = arrears;
    }

    public Double getUsedNum() {
        return usedNum;
    }

    public void setUsedNum(Double usedNum) {
        this.usedNum = usedNum;
    }

    //产品属性相关
    private Double num;//属性条目数

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getNum() {
        return num;
    }

    public void setNum(Double num) {
        this.num = num;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(Integer isUsed) {
        this.isUsed = isUsed;
    }

    public Integer getzIndex() {
        return zIndex;
    }

    public void setzIndex(Integer zIndex) {
        this.zIndex = zIndex;
    }

    public Double getBuyAmt() {
        return buyAmt;
    }

    public void setBuyAmt(Double buyAmt) {
        this.buyAmt = buyAmt;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getGcf22i() {
        return gcf22i;
    }

    public void setGcf22i(int gcf22i) {
        this.gcf22i = gcf22i;
    }
}

/*
 * Holds receipt data for printing, parsed from JSON with fastjson: ClubPrintUtil calls
 * JSON.parseObject into this type. It carries three sets of fields side by side. The first is the
 * bill itself: shop, card, service and product lines, payments and balances. The second is the
 * standard layout's top, content and other lists, and the third is the beauty layout's header,
 * grouped rows and footer. Most values are preformatted strings, nested beans or lists of them,
 * and only updateDate and createTime are Date. The two Bitmaps are kept out of JSON entirely and
 * can be filled only through their setters.
 */
package com.fentalio.bean;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

//打印小票
public class BillPrint extends BaseBean {

    /**
     * ClubPrintUtil.printBill calls getCurShop().getName() without a null check, so club printing
     * needs this object present in the JSON.
     */
    private Shop curShop;//当前门店
    private Card card;//会员卡
    /**
     * printIndex is a string even though it counts prints, so any arithmetic on it needs a parse
     * first.
     */
    private String printIndex;//打印次数
    private String linkBillingId;//消费单号
    /**
     * The creation date arrives as text, while updateDate and createTime are Date values that the
     * JSON parser converts on reading.
     */
    private String creatDateText;//预生成单日期
    private Date updateDate;//消费日期
    private String userTypeText;//客户类型
    /**
     * No field has an initializer, so a list whose key is missing from the JSON stays null;
     * ClubPrintUtil checks its lists with CommonUtil.isEmpty before using them.
     */
    private List<ServiceInfo> serviceInfos;//服务明细
    private List<ProductInfo> productInfos;//产品明细
    private List<Course> courseList;//抵扣课程
    /**
     * payList and payDetails both describe payments but with different element types:
     * BillingPayWay carries paid and remaining amounts as strings, PayWay a method and a Double
     * amount.
     */
    private List<BillingPayWay> payList;//支付明细
    /**
     * Card balances come as Account per account, Course per course item and ComboNos per package;
     * courseList above uses the same Course type for courses deducted by the bill.
     */
    private List<Account> cardAccList;//账户余额
    private List<Course> cardCourseList;//品项余额
    private List<ComboNos> cardPackageList;//套餐余额
    private String settleRemark;//结算备注
    private String printThanking;//自定义感谢语
    private String userId;//收银员
    /**
     * payCodeUrl is kept as text only; unlike the logo and signature, no image for it is stored in
     * this class.
     */
    private String payCodeUrl;//支付二维码
    /**
     * createTime, like updateDate, stays null when its key is absent from the JSON.
     */
    private Date createTime;//办卡日期
    private String dateText;//充值日期
    /**
     * billId and linkBillingId are separate fields, and nothing here ties one to the other.
     */
    private String billId;//单号
    /**
     * userName, cardNo and cardTypeName repeat values that Card also holds; the two copies are set
     * independently.
     */
    private String userName;//会员姓名
    private String cardNo;//会员卡号
    private String cardTypeName;//会员类型
    private String storeTypeText;//异动方式
    private String remark;//备注
    private List<AccountEx> accList;//账户明细
    private List<PayWay> payDetails;//支付明细
    private List<SaleEmp> saleEmpList;//销售人员
    private String title;//标题
    /**
     * ClubPrintUtil prints these three lists in this order, each after a separator line and only
     * when it is not empty.
     */
    private List<StandardPrint> topList;//标准打印：顶部
    private List<StandardPrint> contentList;//标准打印：内容
    private List<StandardPrint> otherList;//标准打印：其他
    private String subTitle;//副标题
    /**
     * Header and footer rows are PrintItem rows, as are the rows inside each PrintSub group, which
     * also carries its own column count.
     */
    private List<PrintItem> headerList;//美业打印：表头
    private List<PrintSub> subList;//美业打印：分组
    private List<PrintItem> footerList;//美业打印：页脚
    private String tips;//温馨提示
    /**
     * printLogo is only an address; the downloaded image goes in logoBitmap, which is never read
     * from JSON.
     */
    private String printLogo;//logo图片地址
    private List<String> printImages;//图片地址，第一张为会员签名
    private Bitmap logoBitmap;//下载后的logo
    private Bitmap signBitmap;//下载后的签名

    /**
     * Getters return the stored objects themselves, so a caller that changes a returned list or
     * bean changes this bill.
     */
    public Shop getCurShop() {
        return curShop;
    }

    public void setCurShop(Shop curShop) {
        this.curShop = curShop;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public String getPrintIndex() {
        return printIndex;
    }

    public void setPrintIndex(String printIndex) {
        this.printIndex = printIndex;
    }

    public String getLinkBillingId() {
        return linkBillingId;
    }

    public void setLinkBillingId(String linkBillingId) {
        this.linkBillingId = linkBillingId;
    }

    public String getCreatDateText() {
        return creatDateText;
    }

    public void setCreatDateText(String creatDateText) {
        this.creatDateText = creatDateText;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getUserTypeText() {
        return userTypeText;
    }

    public void setUserTypeText(String userTypeText) {
        this.userTypeText = userTypeText;
    }

    public List<ServiceInfo> getServiceInfos() {
        return serviceInfos;
    }

    public void setServiceInfos(List<ServiceInfo> serviceInfos) {
        this.serviceInfos = serviceInfos;
    }

    public List<ProductInfo> getProductInfos() {
        return productInfos;
    }

    public void setProductInfos(List<ProductInfo> productInfos) {
        this.productInfos = productInfos;
    }

    public List<Course> getCourseList() {
        return courseList;
    }

    public void setCourseList(List<Course> courseList) {
        this.courseList = courseList;
    }

    public List<BillingPayWay> getPayList() {
        return payList;
    }

    public void setPayList(List<BillingPayWay> payList) {
        this.payList = payList;
    }

    public List<Account> getCardAccList() {
        return cardAccList;
    }

    public void setCardAccList(List<Account> cardAccList) {
        this.cardAccList = cardAccList;
    }

    public List<Course> getCardCourseList() {
        return cardCourseList;
    }

    public void setCardCourseList(List<Course> cardCourseList) {
        this.cardCourseList = cardCourseList;
    }

    public List<ComboNos> getCardPackageList() {
        return cardPackageList;
    }

    public void setCardPackageList(List<ComboNos> cardPackageList) {
        this.cardPackageList = cardPackageList;
    }

    public String getSettleRemark() {
        return settleRemark;
    }

    public void setSettleRemark(String settleRemark) {
        this.settleRemark = settleRemark;
    }

    public String getPrintThanking() {
        return printThanking;
    }

    public void setPrintThanking(String printThanking) {
        this.printThanking = printThanking;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPayCodeUrl() {
        return payCodeUrl;
    }

    public void setPayCodeUrl(String payCodeUrl) {
        this.payCodeUrl = payCodeUrl;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public String getStoreTypeText() {
        return storeTypeText;
    }

    public void setStoreTypeText(String storeTypeText) {
        this.storeTypeText = storeTypeText;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<AccountEx> getAccList() {
        return accList;
    }

    public void setAccList(List<AccountEx> accList) {
        this.accList = accList;
    }

    public List<PayWay> getPayDetails() {
        return payDetails;
    }

    public void setPayDetails(List<PayWay> payDetails) {
        this.payDetails = payDetails;
    }

    public List<SaleEmp> getSaleEmpList() {
        return saleEmpList;
    }

    public void setSaleEmpList(List<SaleEmp> saleEmpList) {
        this.saleEmpList = saleEmpList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<StandardPrint> getTopList() {
        return topList;
    }

    public void setTopList(List<StandardPrint> topList) {
        this.topList = topList;
    }

    public List<StandardPrint> getContentList() {
        return contentList;
    }

    public void setContentList(List<StandardPrint> contentList) {
        this.contentList = contentList;
    }

    public List<StandardPrint> getOtherList() {
        return otherList;
    }

    public void setOtherList(List<StandardPrint> otherList) {
        this.otherList = otherList;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public List<PrintItem> getHeaderList() {
        return headerList;
    }

    public void setHeaderList(List<PrintItem> headerList) {
        this.headerList = headerList;
    }

    public List<PrintSub> getSubList() {
        return subList;
    }

    public void setSubList(List<PrintSub> subList) {
        this.subList = subList;
    }

    public List<PrintItem> getFooterList() {
        return footerList;
    }

    public void setFooterList(List<PrintItem> footerList) {
        this.footerList = footerList;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getPrintLogo() {
        return printLogo;
    }

    public void setPrintLogo(String printLogo) {
        this.printLogo = printLogo;
    }

    public List<String> getPrintImages() {
        return printImages;
    }

    public void setPrintImages(List<String> printImages) {
        this.printImages = printImages;
    }

    /**
     * With serialize and deserialize both false, fastjson skips this property in both directions:
     * a Bitmap never enters or leaves JSON and is set only through the setter after parsing.
     */
    @JSONField(serialize = false, deserialize = false)
    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    /**
     * Both accessors carry the same annotation, so fastjson picks up neither side of the property.
     */
    @JSONField(serialize = false, deserialize = false)
    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }

    /**
     * Kept out of JSON like logoBitmap; it holds the image behind the first printImages entry.
     */
    @JSONField(serialize = false, deserialize = false)
    public Bitmap getSignBitmap() {
        return signBitmap;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setSignBitmap(Bitmap signBitmap) {
        this.signBitmap = signBitmap;
    }
}

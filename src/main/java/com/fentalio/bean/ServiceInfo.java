/*
 * A service line of a bill, in BillPrint.serviceInfos: project name, standard and charged unit
 * price, quantity, discount and line amount, all as strings.
 */
package com.fentalio.bean;

//服务明细
public class ServiceInfo extends BaseBean {

    private String projectName;//项目名称
    private String standPrice;//标准价
    private String price;//单价
    private String quantity;//数量
    /**
     * disText and priceText arrive preformatted and are not derived here from price and quantity,
     * so these values hold whatever the source sent.
     */
    private String disText;//折扣
    private String priceText;//金额

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getStandPrice() {
        return standPrice;
    }

    public void setStandPrice(String standPrice) {
        this.standPrice = standPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDisText() {
        return disText;
    }

    public void setDisText(String disText) {
        this.disText = disText;
    }

    public String getPriceText() {
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }
}

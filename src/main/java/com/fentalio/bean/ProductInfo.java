/*
 * A product line of a bill, listed in BillPrint.productInfos. It mirrors ServiceInfo field for
 * field, with productName in place of projectName, and adds totalPrice.
 */
package com.fentalio.bean;

import java.math.BigDecimal;

//产品明细
public class ProductInfo extends BaseBean {

    private String productName;//产品名称
    private String standPrice;//标准价
    private String price;//单价
    private String quantity;//数量
    private String disText;//折扣
    private String priceText;//金额
    /**
     * totalPrice is the only BigDecimal here, while every other price, priceText included, is a
     * string. Nothing in this class keeps totalPrice in step with price times quantity.
     */
    private BigDecimal totalPrice;//总金额

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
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

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }
}

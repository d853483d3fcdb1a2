/*
 * A salesperson credited on a bill, with their performance share kept as text;
 * BillPrint.saleEmpList holds these.
 */
package com.fentalio.bean;

//销售人员
public class SaleEmp extends BaseBean {

    private String sellerName;//销售人员名称
    private String scale;//业绩比例

    public String getSellerName() {
        return sellerName;
    }

    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }
}

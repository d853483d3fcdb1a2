/*
 * Describes one general receipt: shop name and logo address, a title, header lines, grouped tables
 * and footer lines, all filled from JSON through its accessors. The logo image itself is held
 * separately in logoBitmap. Qt8PrintUtil reads every part of this bean and prints the logo only
 * when one is set.
 */
package com.fentalio.qt8;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;
import com.fentalio.bean.BaseBean;

import java.util.List;

//智慧前台8通用打印
public class BillPrint8 extends BaseBean {

    private String shopName;//门店名称
    private String shopLogo;//门店logo地址
    private String printTitle;//打印标题
    private List<String> headerList;//表头
    private List<BillPrint8GroupItem> contentList;//分组内容
    private List<String> footerList;//页脚
    private Bitmap logoBitmap;//下载后的logo

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getPrintTitle() {
        return printTitle;
    }

    public void setPrintTitle(String printTitle) {
        this.printTitle = printTitle;
    }

    public List<String> getHeaderList() {
        return headerList;
    }

    public void setHeaderList(List<String> headerList) {
        this.headerList = headerList;
    }

    public List<BillPrint8GroupItem> getContentList() {
        return contentList;
    }

    public void setContentList(List<BillPrint8GroupItem> contentList) {
        this.contentList = contentList;
    }

    public List<String> getFooterList() {
        return footerList;
    }

    public void setFooterList(List<String> footerList) {
        this.footerList = footerList;
    }

    /**
     * The bitmap is excluded from JSON in both directions, so a parsed bill starts with a null
     * bitmap and the image has to be set separately. The getter and the setter both carry the
     * annotation, so neither serialization nor parsing touches it.
     */
    @JSONField(serialize = false, deserialize = false)
    public Bitmap getLogoBitmap() {
        return logoBitmap;
    }

    @JSONField(serialize = false, deserialize = false)
    public void setLogoBitmap(Bitmap logoBitmap) {
        this.logoBitmap = logoBitmap;
    }
}

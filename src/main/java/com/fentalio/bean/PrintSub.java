/*
 * A titled group of PrintItem rows inside BillPrint.subList, carrying the number of columns per
 * row.
 */
package com.fentalio.bean;

import java.util.List;

//打印分组
public class PrintSub extends BaseBean {

    private String subTitle;//分组标题
    /**
     * rowNum is a primitive int, so a group whose JSON lacks it gets 0, outside the listed 2 to 4.
     */
    private int rowNum;//每行列数：2、3、4
    private List<PrintItem> list;//分组明细

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getRowNum() {
        return rowNum;
    }

    public void setRowNum(int rowNum) {
        this.rowNum = rowNum;
    }

    public List<PrintItem> getList() {
        return list;
    }

    public void setList(List<PrintItem> list) {
        this.list = list;
    }
}

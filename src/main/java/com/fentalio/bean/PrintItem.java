/*
 * One row of the beauty layout, used in BillPrint's header and footer lists and inside each
 * PrintSub group. A row is either a divider, marked by its type, or text cells: text0 sits on a
 * line of its own and text1 to text4 follow it. All cells are strings, and any of them may be null
 * when absent.
 */
package com.fentalio.bean;

//打印行
public class PrintItem extends BaseBean {

    private String type;//类型：line 分隔线
    private String text0;//项目名称，单独一行
    private String text1;
    private String text2;
    private String text3;
    private String text4;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText0() {
        return text0;
    }

    public void setText0(String text0) {
        this.text0 = text0;
    }

    public String getText1() {
        return text1;
    }

    public void setText1(String text1) {
        this.text1 = text1;
    }

    public String getText2() {
        return text2;
    }

    public void setText2(String text2) {
        this.text2 = text2;
    }

    public String getText3() {
        return text3;
    }

    public void setText3(String text3) {
        this.text3 = text3;
    }

    public String getText4() {
        return text4;
    }

    public void setText4(String text4) {
        this.text4 = text4;
    }
}

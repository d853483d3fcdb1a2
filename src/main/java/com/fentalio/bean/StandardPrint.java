/*
 * One name/value row of the standard layout. ClubPrintUtil prints it as the name, a space and the
 * formatted value, and adds a blank line before any subTitle row except a list's first.
 */
package com.fentalio.bean;

//标准打印行
public class StandardPrint extends BaseBean {

    private String type;//类型：subTitle 小标题
    private String name;//名称
    private String value;//值

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

/*
 * One column of a group table. printGroup reads each row's value under key, prints label as the
 * heading, and sizes the column from flex, writing "1" into a blank flex.
 */
package com.fentalio.qt8;

import com.fentalio.bean.BaseBean;

//列
public class BillPrint8Key extends BaseBean {

    private String key;//取值的key
    private String label;//列名
    private String flex;//列宽比例

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFlex() {
        return flex;
    }

    public void setFlex(String flex) {
        this.flex = flex;
    }
}

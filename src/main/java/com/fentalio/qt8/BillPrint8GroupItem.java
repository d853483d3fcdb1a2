/*
 * One titled table of a receipt. Qt8PrintUtil prints its column labels in bold, then one columns
 * row per map in list. It skips the table body when keys is empty, though the title still prints.
 */
package com.fentalio.qt8;

import com.fentalio.bean.BaseBean;

import java.util.List;
import java.util.Map;

//分组
public class BillPrint8GroupItem extends BaseBean {

    private String title;//分组标题
    private List<BillPrint8Key> keys;//列
    private List<Map<String, String>> list;//行，按列的key取值，nameText单独一行

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<BillPrint8Key> getKeys() {
        return keys;
    }

    public void setKeys(List<BillPrint8Key> keys) {
        this.keys = keys;
    }

    public List<Map<String, String>> getList() {
        return list;
    }

    public void setList(List<Map<String, String>> list) {
        this.list = list;
    }
}

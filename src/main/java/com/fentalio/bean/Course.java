/*
 * A course entry with its name, used count, remaining count and amount, and an unlimited flag.
 * BillPrint uses it both for courses deducted by a bill and for course balances left on the card.
 * The flag is a string, and nothing in this class interprets it.
 */
package com.fentalio.bean;

//课程/疗程
public class Course extends BaseBean {

    private String projectName;//品项名称
    private String quantity;//使用次数
    private String remainCnt;//剩余次数
    private String remainAmt;//剩余金额
    private String free;//是否不限次：1.是

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getRemainCnt() {
        return remainCnt;
    }

    public void setRemainCnt(String remainCnt) {
        this.remainCnt = remainCnt;
    }

    public String getRemainAmt() {
        return remainAmt;
    }

    public void setRemainAmt(String remainAmt) {
        this.remainAmt = remainAmt;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }
}

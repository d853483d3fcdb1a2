/*
 * Holds one package-number record as a plain bean, with initial and remaining face values, a
 * platform-card flag, a use flag, a type code, start and end dates and a selection flag. Setters
 * store arguments unchecked, and only two getters differ: getGte06f and getRemainamt swap a null
 * field for a default, so callers always get a value from them. Every other boxed field comes back
 * null until set.
 */
package com.fentalio.bean;

//套餐编号
public class ComboNos extends BaseBean {

    private String groupc; //工作组ID
    private String gte00c; //组ID
    private String gte01c; //对应项目ID
    private String gte02c; //对应商品ID
    private String gte03c; //套餐编号
    private Double gte04f; //初始面值
    private Double gte05f; //剩余面值
    /**
     * A String field; when unset it reads as "0" through getGte06f.
     */
    private String gte06f; //是否平台卡	对应码表BG047
    private String gte08c; //类型
    private Integer gte09i; //是否使用
    private String gte10c; //备注
    private String gte11c; //流水号
    private String gda03c; //商品名称全名

    private Double amt; //转入
    /**
     * May hold null; getRemainamt reports that as 0.
     */
    private Double remainamt; //当前剩余
    private String type;// 1：品项编码 2：服务编码 3：套餐编号
    private String valid;//过期
    /**
     * Dates are plain text; nothing here parses or compares them, so sdate and edate are not
     * checked against each other.
     */
    private String sdate; //生效日期
    private String edate; //失效日期
    /**
     * Primitive, so it starts as false.
     */
    private boolean selected; //是否选中

    public String getGroupc() {
        return groupc;
    }

    public void setGroupc(String groupc) {
        this.groupc = groupc;
    }

    public String getGte00c() {
        return gte00c;
    }

    public void setGte00c(String gte00c) {
        this.gte00c = gte00c;
    }

    public String getGte01c() {
        return gte01c;
    }

    public void setGte01c(String gte01c) {
        this.gte01c = gte01c;
    }

    public String getGte02c() {
        return gte02c;
    }

    public void setGte02c(String gte02c) {
        this.gte02c = gte02c;
    }

    public String getGte03c() {
        return gte03c;
    }

    public void setGte03c(String gte03c) {
        this.gte03c = gte03c;
    }

    public Double getGte04f() {
        return gte04f;
    }

    public void setGte04f(Double gte04f) {
        this.gte04f = gte04f;
    }

    public Double getGte05f() {
        return gte05f;
    }

    public void setGte05f(Double gte05f) {
        this.gte05f = gte05f;
    }

    public String getGte06f() {
        // Null becomes "0" so callers can compare without a null check; the stored field itself
        // stays null.
        return gte06f == null ? "0" : gte06f;
    }

    public void setGte06f(String gte06f) {
        this.gte06f = gte06f;
    }

    public String getGte08c() {
        return gte08c;
    }

    public void setGte08c(String gte08c) {
        this.gte08c = gte08c;
    }

    public Integer getGte09i() {
        return gte09i;
    }

    public void setGte09i(Integer gte09i) {
        this.gte09i = gte09i;
    }

    public String getGte10c() {
        return gte10c;
    }

    public void setGte10c(String gte10c) {
        this.gte10c = gte10c;
    }

    public String getGte11c() {
        return gte11c;
    }

    public void setGte11c(String gte11c) {
        this.gte11c = gte11c;
    }

    public String getGda03c() {
        return gda03c;
    }

    public void setGda03c(String gda03c) {
        this.gda03c = gda03c;
    }

    public Double getAmt() {
        return amt;
    }

    public void setAmt(Double amt) {
        this.amt = amt;
    }

    public Double getRemainamt() {
        // The ternary mixes int 0 and Double, so Java promotes both to double: a null field gives
        // 0.0 and a stored 12.5 gives 12.5, reboxed as Double. The null test runs before any
        // unboxing, so no NullPointerException occurs.
        return remainamt == null ? 0 : remainamt;
    }

    public void setRemainamt(Double remainamt) {
        this.remainamt = remainamt;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }

    public String getEdate() {
        return edate;
    }

    public void setEdate(String edate) {
        this.edate = edate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

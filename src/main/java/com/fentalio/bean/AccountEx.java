/*
 * An account change line for a receipt: the account's name, the change amount and the balance
 * after it, each held as a string with no parsing or checks, listed in BillPrint.accList.
 */
package com.fentalio.bean;

//账户异动
public class AccountEx extends BaseBean {

    private String name;//账户名称
    private String addAmt;//异动金额
    private String balance;//余额

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddAmt() {
        return addAmt;
    }

    public void setAddAmt(String addAmt) {
        this.addAmt = addAmt;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}

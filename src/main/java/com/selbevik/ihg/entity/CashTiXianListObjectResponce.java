/*
 * Response holding a list of CashTiXianListObject entries. The field is named data rather than
 * body, unlike most of the other response types here.
 */
package com.selbevik.ihg.entity;

import java.util.List;

public class CashTiXianListObjectResponce extends Response {
    /**
     * 提现对象列表
     */
    private List<CashTiXianListObject> data;

    public List<CashTiXianListObject> getData() {
        return data;
    }

    public void setData(List<CashTiXianListObject> data) {
        this.data = data;
    }
}

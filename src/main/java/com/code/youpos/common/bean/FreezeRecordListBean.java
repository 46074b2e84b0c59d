/*
 * Wraps a single list of FreezeRecordBean; the getter returns the stored list itself, which is
 * null until set.
 */
package com.code.youpos.common.bean;

import java.util.List;

public class FreezeRecordListBean {

    private List<FreezeRecordBean> list;

    public List<FreezeRecordBean> getList() {
        return list;
    }

    public void setList(List<FreezeRecordBean> list) {
        this.list = list;
    }
}

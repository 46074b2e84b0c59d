package com.code.youpos.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the withdrawal records.
 */
public class QueryRemitFlow {

    /** Number of pages for the requested page size. */
    private int pages;
    private List<RemitFlowList> remitFlowList = new ArrayList<>();

    public int getPages() {
        return pages;
    }

    public List<RemitFlowList> getRemitFlowList() {
        return remitFlowList;
    }
}

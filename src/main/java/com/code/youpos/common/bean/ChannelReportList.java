/*
 * Two-level response holder: a page count kept as text and a list of ProductInfo groups, each with
 * its own state, type and error message plus a sublist of ChannelReportBean entries. Getters
 * return the stored lists themselves, so edits made through them change this object, and an unset
 * list reads back as null rather than empty.
 */
package com.code.youpos.common.bean;

import java.util.List;

public class ChannelReportList {

    private String pageCount;
    private List<ProductInfo> productInfo;


    public String getPageCount() {
        return pageCount;
    }

    public List<ProductInfo> getProductInfo() {
        return productInfo;
    }

    public void setPageCount(String pageCount) {
        this.pageCount = pageCount;
    }

    public void setProductInfo(List<ProductInfo> productInfo) {
        this.productInfo = productInfo;
    }

    /**
     * An inner, non-static class, so creating one directly needs an enclosing ChannelReportList
     * instance.
     */
    public class ProductInfo{

        private String state;
        private String errorMsg;
        private List<ChannelReportBean> sublist;
        private String type;

        public String getErrorMsg() {
            return errorMsg;
        }

        public String getState() {
            return state;
        }

        public List<ChannelReportBean> getSublist() {
            return sublist;
        }

        public String getType() {
            return type;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setSublist(List<ChannelReportBean> sublist) {
            this.sublist = sublist;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}

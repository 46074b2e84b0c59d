package com.code.youpos.common.bean;

import java.io.Serializable;

/**
 * A province, city or county of the area pickers; passed back as a Serializable extra. The same
 * pair of fields serves every level.
 */
public class Area implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cityCode;
    private String cityName;

    public Area() {
    }

    public Area(String cityCode, String cityName) {
        this.cityCode = cityCode;
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}

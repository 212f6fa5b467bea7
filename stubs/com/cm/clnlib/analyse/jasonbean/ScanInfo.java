/*
 * Replacement of the outside library com.cm.clnlib (analysis module): statistics payload of one
 * security scan (sizes and counts found, scan time, how it ended), serialised with Gson.
 */
package com.cm.clnlib.analyse.jasonbean;

import java.util.List;

public class ScanInfo extends ScanInfoBean {
    private int browserSize;
    private int searchSize;
    private long shearPlateSize;
    private long garbageSize;
    private String scanTime;
    private String overType;
    private int virusSize;
    private int riskSize;
    private List<String> riskNameList;
    private List<String> riskPgList;
    private List<String> virusMD5List;
    private List<String> virusPgList;
    private String isFirstScan;

    public void setBrowserSize(int browserSize) {
        this.browserSize = browserSize;
    }

    public void setSearchSize(int searchSize) {
        this.searchSize = searchSize;
    }

    public void setShearPlateSize(long shearPlateSize) {
        this.shearPlateSize = shearPlateSize;
    }

    public void setGarbageSize(long garbageSize) {
        this.garbageSize = garbageSize;
    }

    public void setScanTime(String scanTime) {
        this.scanTime = scanTime;
    }

    public void setOverType(String overType) {
        this.overType = overType;
    }

    public void setVirusSize(int virusSize) {
        this.virusSize = virusSize;
    }

    public void setRiskSize(int riskSize) {
        this.riskSize = riskSize;
    }

    public void setRiskNameList(List<String> riskNameList) {
        this.riskNameList = riskNameList;
    }

    public void setRiskPgList(List<String> riskPgList) {
        this.riskPgList = riskPgList;
    }

    public void setVirusMD5List(List<String> virusMD5List) {
        this.virusMD5List = virusMD5List;
    }

    public void setVirusPgList(List<String> virusPgList) {
        this.virusPgList = virusPgList;
    }

    public void setIsFirstScan(String isFirstScan) {
        this.isFirstScan = isFirstScan;
    }
}

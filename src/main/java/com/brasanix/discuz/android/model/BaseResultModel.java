/*
 * Plain holder that a service fills with a request's outcome and callers read back. The generic
 * data field carries the typed payload, such as a list of topics, next to the status, error text
 * and paging fields. Nothing here checks values; until set, numbers are 0, strings and data are
 * null, and the flag is false.
 */
package com.brasanix.discuz.android.model;

/**
 * The result of a request: rs 1 is success and 0 failure; data holds what was asked for.
 */
public class BaseResultModel<T> extends BaseModel {

    private static final long serialVersionUID = 1L;

    private int rs;
    private String errorCode;
    private String errorInfo;
    private int alert;
    private T data;
    /**
     * Paging fields for list payloads; each stays 0 unless the service that built the result sets
     * it.
     */
    private int hasNext;
    private int totalNum;
    private int searchId;
    /**
     * Starts false; only setDataChange changes it.
     */
    private boolean isDataChange;

    public int getRs() {
        return rs;
    }

    public void setRs(int rs) {
        this.rs = rs;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getHasNext() {
        return hasNext;
    }

    public void setHasNext(int hasNext) {
        this.hasNext = hasNext;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getSearchId() {
        return searchId;
    }

    public void setSearchId(int searchId) {
        this.searchId = searchId;
    }

    public boolean isDataChange() {
        return isDataChange;
    }

    public void setDataChange(boolean isDataChange) {
        this.isDataChange = isDataChange;
    }
}

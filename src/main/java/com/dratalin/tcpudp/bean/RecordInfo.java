/*
 * Data holder for four public fields with matching accessors; every field is a reference type, so
 * each is null until set.
 */
package com.dratalin.tcpudp.bean;

public class RecordInfo {

    public String userId;
    public String photo;
    public String sn;
    /**
     * This is a boxed Long, so it may be null; unboxing it into a long without a check throws
     * NullPointerException.
     */
    public Long recog_time;

    public String getPhoto() {
        return photo;
    }

    public Long getRecog_time() {
        return recog_time;
    }

    public String getSn() {
        return sn;
    }

    public String getUserId() {
        return userId;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRecog_time(Long recog_time) {
        this.recog_time = recog_time;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}

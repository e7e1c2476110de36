/*
 * Data holder with three public string fields and matching accessors; unset fields stay null until
 * a setter or direct assignment fills them.
 */
package com.dratalin.tcpudp.bean;

public class InfraredInfo {

    public String sn;
    public String userId;
    public String photo;

    public String getPhoto() {
        return photo;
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

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}

/*
 * Plain data holder with three public string fields and matching getters and setters; since the
 * fields are public, callers can bypass the accessors.
 */
package com.dratalin.tcpudp.bean;

public class AuthorizationInfo {

    public String SN;
    public String inf_photo;
    public String photo;

    public String getInf_photo() {
        return inf_photo;
    }

    public String getPhoto() {
        return photo;
    }

    public String getSN() {
        return SN;
    }

    public void setInf_photo(String inf_photo) {
        this.inf_photo = inf_photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSN(String SN) {
        this.SN = SN;
    }
}

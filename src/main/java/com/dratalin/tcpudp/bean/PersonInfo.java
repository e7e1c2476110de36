/*
 * Record of a person's identity, photos, card number and timing data, exposed as public fields
 * with accessors. One rule is derived: isIDCardVisitor decides from four of the fields whether the
 * record carries only an id number.
 */
package com.dratalin.tcpudp.bean;

import android.text.TextUtils;

import com.dratalin.repo.bean.Time;

import java.util.List;

public class PersonInfo {

    public String userID;
    public String Name;
    public String id_number;
    public String work_sn;
    public String card_no;
    public String photo;
    public String inf_photo;
    public String id_valid;
    /**
     * This is boxed, so it may be null; unboxing a null value to float throws
     * NullPointerException.
     */
    public Float confidence_level;
    /**
     * The setter stores the caller's list reference and the getter returns that same reference, so
     * changes made through either side are shared.
     */
    public List<Time> valid_cycle;
    /**
     * This is a primitive, so it reads 0 until it is set.
     */
    public int TYPE;

    public String getCard_no() {
        return card_no;
    }

    public Float getConfidence_level() {
        return confidence_level;
    }

    public String getId_number() {
        return id_number;
    }

    public String getId_valid() {
        return id_valid;
    }

    public String getInf_photo() {
        return inf_photo;
    }

    public String getName() {
        return Name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getTYPE() {
        return TYPE;
    }

    public String getUserID() {
        return userID;
    }

    public List<Time> getValid_cycle() {
        return valid_cycle;
    }

    public String getWork_sn() {
        return work_sn;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public void setConfidence_level(Float confidence_level) {
        this.confidence_level = confidence_level;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public void setId_valid(String id_valid) {
        this.id_valid = id_valid;
    }

    public void setInf_photo(String inf_photo) {
        this.inf_photo = inf_photo;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTYPE(int TYPE) {
        this.TYPE = TYPE;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setValid_cycle(List<Time> valid_cycle) {
        this.valid_cycle = valid_cycle;
    }

    public void setWork_sn(String work_sn) {
        this.work_sn = work_sn;
    }

    /**
     * Returns true only when photo, inf_photo and card_no are each null or empty and id_number is
     * non-empty. For example, photo "", inf_photo null, card_no null and id_number "X" gives true,
     * but any non-empty card_no gives false.
     */
    public boolean isIDCardVisitor(){
        return TextUtils.isEmpty(photo) && TextUtils.isEmpty(inf_photo) && TextUtils.isEmpty(card_no) && !TextUtils.isEmpty(id_number);
    }
}

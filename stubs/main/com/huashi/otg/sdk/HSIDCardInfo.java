package com.huashi.otg.sdk;

import java.util.Date;

/**
 * Stands in for the Huashi OTG ID-card reader SDK's card record (com.huashi.otg.sdk, no public
 * coordinates): the fields the app reads, filled by {@link HsOtgApi#ReadCard}. The photo data
 * ({@code getwltdata}) is the card's photo file as read from the reader folder.
 */
public class HSIDCardInfo {

    String peopleName;
    String sex;
    String people;
    String addr;
    String idCard;
    String department;
    String strartDate;
    String endDate;
    Date birthDay;
    byte[] wltdata;

    public String getPeopleName() { return peopleName; }

    public String getSex() { return sex; }

    public String getPeople() { return people; }

    public String getAddr() { return addr; }

    public String getIdCard() { return idCard; }

    public String getDepartment() { return department; }

    public String getStrartDate() { return strartDate; }

    public String getEndDate() { return endDate; }

    public Date getBirthDay() { return birthDay; }

    public byte[] getwltdata() { return wltdata; }
}

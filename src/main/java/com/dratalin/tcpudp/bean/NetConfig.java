/*
 * Holds four network settings as public strings with getters and setters; nothing checks the
 * format, so any string, including null, is stored as given.
 */
package com.dratalin.tcpudp.bean;

public class NetConfig {
    public String Gateway;
    public String IP;
    public String MAC;
    public String Mask;

    public String getGateway() {
        return Gateway;
    }

    public String getIP() {
        return IP;
    }

    public String getMAC() {
        return MAC;
    }

    public String getMask() {
        return Mask;
    }

    /**
     * The parameter differs from the field only in case, so this assignment reaches the field
     * without needing this.
     */
    public void setGateway(String gateway) {
        Gateway = gateway;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    /**
     * This works like setGateway: the lowercase parameter is distinct from the capitalised field.
     */
    public void setMask(String mask) {
        Mask = mask;
    }
}

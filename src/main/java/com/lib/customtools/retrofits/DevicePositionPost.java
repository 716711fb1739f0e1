/*
 * Carries five String values, username, code, tgst, tgsv and pass, which the constructor sets
 * together and plain setters replace one by one. Getters return each value as stored, with no
 * checks or defaults, so any field may be null.
 */
package com.lib.customtools.retrofits;

public class DevicePositionPost {
    private String username;
    private String code;
    private String tgst;
    private String tgsv;
    private String pass;

    /**
     * The arguments are positional: username comes first and pass last, with tgst before tgsv.
     */
    public DevicePositionPost(String username, String code, String tgst, String tgsv, String pass) {
        this.username = username;
        this.code = code;
        this.tgst = tgst;
        this.tgsv = tgsv;
        this.pass = pass;
    }

    public String getCode() {
        return code;
    }

    public String getPass() {
        return pass;
    }

    public String getTgst() {
        return tgst;
    }

    public String getTgsv() {
        return tgsv;
    }

    public String getUsername() {
        return username;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setTgst(String tgst) {
        this.tgst = tgst;
    }

    public void setTgsv(String tgsv) {
        this.tgsv = tgsv;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

/*
 * Represents an operator with name, code, start and stop strings, integer notrack and chat
 * settings, a password, and a list of assigned trackers identified by IMEI. The no-argument
 * constructor gives every field an empty or zero default, so the list helpers work on a fresh
 * instance. The tracker helpers scan the list linearly and compare entries by IMEI string. The
 * password is available raw or hashed through CustomTools.getMD5String.
 */
package com.lib.customtools.retrofits;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lib.customtools.CustomTools;

import java.util.ArrayList;
import java.util.List;

public class Operator {
    public static final int TRACK_VIEW_ACCESS = 1;
    public static final int TRACK_VIEW_DENIED = 0;

    public static final int CHAT_ALL = 2;
    public static final int CHAT_AUTH_USERS = 1;
    public static final int CHAT_DENIED = 0;

    private String code;
    private String name;
    private String start;
    private String stop;
    private int notrack;
    private int chat;
    private String password;
    private List<OperatorTracker> list;

    /**
     * Gson reads this value from the ispass key; isPasswordInstalled treats only 1 as set, so 0 or
     * any other number means false.
     */
    @SerializedName("ispass")
    private final int passwordInstalled;
    @Expose
    private boolean resetPassword;


    /**
     * Hashes the current password field, which on a fresh instance is the empty string set by the
     * constructor.
     */
    public String getMd5Password(){
        return CustomTools.getMD5String(password);
    }

    /**
     * Null entries are skipped, and the first entry whose IMEI equals deviceCode ends the scan
     * with true.
     */
    public boolean isTrackerAssigned(String deviceCode){
        for(OperatorTracker entry : list){
            if(entry != null){
                if(entry.getImei().equals(deviceCode)) return true;
            }
        }
        return false;
    }

    public int getTrackersCount(){
        return list.size();
    }

    /**
     * The break after removal is required, because continuing the for-each after list.remove would
     * throw ConcurrentModificationException. Only the first matching entry is removed, so any
     * duplicates remain.
     */
    public void removeTracker(String deviceCode){
        for(OperatorTracker entry : list){
            if(entry != null){
                if(entry.getImei().equals(deviceCode)) {
                    list.remove(entry);
                    break;
                }
            }
        }
    }

    /**
     * Checks the sizes first, then that every IMEI in this list appears somewhere in newList,
     * ignoring order. Duplicates are not counted: [A, A] against [A, B] returns true, while [A, B]
     * against [A, A] returns false.
     */
    public boolean compareList(List<OperatorTracker> newList){
        if(this.list.size() != newList.size()) return false;

        for(int i = 0 ; i < list.size() ; i++){
            boolean hasCodeInList = false;
            for(int j = 0 ; j < newList.size() ; j++){
                if(list.get(i).getImei().equals(newList.get(j).getImei())) {
                    hasCodeInList = true;
                }
            }
            if(!hasCodeInList) return false;
        }

        return true;
    }


    public int getChat() {
        return chat;
    }

    public String getCode() {
        return code;
    }

    public List<OperatorTracker> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public int getNotrack() {
        return notrack;
    }

    public String getPassword() {
        return password;
    }

    public String getStart() {
        return start;
    }

    public String getStop() {
        return stop;
    }

    public boolean isPasswordInstalled() {
        return (passwordInstalled == 1);
    }

    public boolean isResetPassword() {
        return resetPassword;
    }

    public void setChat(int chat) {
        this.chat = chat;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setList(List<OperatorTracker> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotrack(int notrack) {
        this.notrack = notrack;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setResetPassword(boolean resetPassword) {
        this.resetPassword = resetPassword;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setStop(String stop) {
        this.stop = stop;
    }

    /**
     * These defaults keep the getters and getMd5Password from seeing null, and give list an empty
     * ArrayList that removeTracker can change.
     */
    public Operator(){
        code = "";
        name = "";
        start = "";
        stop = "";
        notrack = 0;
        chat = 0;
        password = "";
        list = new ArrayList<>();
        passwordInstalled = 0;
        resetPassword = false;
    }
}

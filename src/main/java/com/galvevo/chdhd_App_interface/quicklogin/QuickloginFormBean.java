/*
 * Holds the signed-in user's record as one object. Gson fills it from the server's sign-in data,
 * FileUtil.saveFile writes it with Java serialization to the private file user_info, and
 * CommonUtils.getUserInfo reads it back for each screen. A screen that changes a field reads the
 * stored object, sets the field and saves the whole object again, so the fields it does not touch
 * are kept.
 */
package com.galvevo.chdhd_App_interface.quicklogin;

import java.io.Serializable;

/**
 * @Description: 登录用户信息，字段名即 JSON 键，本地保存为 user_info
 */
public class QuickloginFormBean implements Serializable {
    /**
     * No serialVersionUID is declared, so adding, removing or retyping a field changes the
     * computed one. A user_info file written before such a change then fails to read, and
     * getUserInfo returns an empty object.
     */
    private String user_id;
    /**
     * 电池押金：1-第一块已缴，2-两块已缴
     */
    private String yj;
    /**
     * 电池租金：1-第一块已缴，2-两块已缴
     */
    private String zj;
    /**
     * 电池押金金额
     */
    private String fyje;
    /**
     * 费用记录，JSON 字符串
     */
    private String list;
    private String user_status;
    private String ddcyj;
    private String ddczj;
    private String ddcFyje;
    private String sfddc;
    private String idcard;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getYj() {
        return yj;
    }

    public void setYj(String yj) {
        this.yj = yj;
    }

    public String getZj() {
        return zj;
    }

    public void setZj(String zj) {
        this.zj = zj;
    }

    public String getFyje() {
        return fyje;
    }

    public String getList() {
        return list;
    }

    public String getUser_status() {
        return user_status;
    }

    public String getDdcyj() {
        return ddcyj;
    }

    public void setDdcyj(String ddcyj) {
        this.ddcyj = ddcyj;
    }

    public String getDdczj() {
        return ddczj;
    }

    public void setDdczj(String ddczj) {
        this.ddczj = ddczj;
    }

    public String getDdcFyje() {
        return ddcFyje;
    }

    public String getSfddc() {
        return sfddc;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }
}

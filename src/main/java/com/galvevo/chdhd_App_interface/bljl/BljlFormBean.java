/*
 * Carries one fee record in both directions. Setters fill it, and Gson turns it into the
 * inputParameter form field of a request; Gson also reads it back from a JSON list such as the
 * stored fee list. Gson reads and writes the fields directly, so a field with no getter or setter
 * still travels, and fields left null are left out of the JSON.
 */
package com.galvevo.chdhd_App_interface.bljl;

import java.io.Serializable;

/**
 * @Description: 办理记录（费用）请求与返回对象，字段名即 JSON 键
 */
public class BljlFormBean implements Serializable {
    private String user_id;
    /**
     * 请求时为电池序号：0-第一块电池，1-第二块电池
     */
    private String thzt;
    private String fyxqdm;
    private String bljl_lsh;
    /**
     * 费用类别：0-电动车费用，1-电池费用
     */
    private String fylb;
    /**
     * 费用类型：1-押金，2-租金
     */
    private String fylxdm;
    /**
     * The amount and the end time stay strings exactly as the JSON gives them, and
     * FeeDetailActivity prints jssj unchanged when it is not blank.
     */
    private String fyje;
    private String jssj;
    /**
     * JSON 字符串
     */
    private String list;
    private String ddcthzt;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setThzt(String thzt) {
        this.thzt = thzt;
    }

    public String getFyxqdm() {
        return fyxqdm;
    }

    public void setFyxqdm(String fyxqdm) {
        this.fyxqdm = fyxqdm;
    }

    public void setBljl_lsh(String bljl_lsh) {
        this.bljl_lsh = bljl_lsh;
    }

    public String getFylb() {
        return fylb;
    }

    public void setFylb(String fylb) {
        this.fylb = fylb;
    }

    public String getFylxdm() {
        return fylxdm;
    }

    public void setFylxdm(String fylxdm) {
        this.fylxdm = fylxdm;
    }

    public String getFyje() {
        return fyje;
    }

    public String getJssj() {
        return jssj;
    }

    public String getList() {
        return list;
    }

    public String getDdcthzt() {
        return ddcthzt;
    }
}

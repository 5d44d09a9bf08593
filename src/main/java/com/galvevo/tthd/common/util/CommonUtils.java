/*
 * Shared helpers for reading the stored user and for testing strings.
 */
package com.galvevo.tthd.common.util;

import android.content.Context;

import com.galvevo.chdhd_App_interface.quicklogin.QuickloginFormBean;

import java.io.ObjectInputStream;

/**
 * @Description: 通用工具
 */
public class CommonUtils {
    /**
     * 读取 FileUtil.saveFile 保存的 user_info；没有时返回空的用户对象
     */
    public static QuickloginFormBean getUserInfo(Context context) {
        // Any failure, whether no file, a corrupt file or a class that no longer matches, yields
        // an object whose fields are all null, so callers see nulls rather than an exception.
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput("user_info"))) {
            return (QuickloginFormBean) in.readObject();
        } catch (Exception e) {
            return new QuickloginFormBean();
        }
    }

    public static boolean isEmpty(String s) {
        // A string of only spaces counts as empty; for example, "  " gives true.
        return s == null || s.trim().length() == 0;
    }
}

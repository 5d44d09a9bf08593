/*
 * Gson fills this from every server reply, and only code "1" counts as success. Within data,
 * nested objects arrive as maps and numbers as Double.
 */
package com.galvevo.tthd.tthd.bean;

import java.util.Map;

/**
 * @Description: 服务端统一返回：code "1" 成功，message 提示，data 数据
 */
public class BaseAppDto {
    private String code;
    private String message;
    private Map<String, Object> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Map<String, Object> getData() {
        return data;
    }
}

package com.galvevo.tthd.common.util;

/**
 * @Description: 常量
 */
public class ConstantValue {
    /**
     * 服务端地址，以 "/" 结尾：系统属性 tthd.server，默认本机
     */
    public static String SERVER_ADDRESS_SYS = System.getProperty("tthd.server",
            "http://localhost:8090/");
}

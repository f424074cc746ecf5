/*
 * Carries the client configuration's version number, which stays zero until filled in.
 */
package com.minovex.sandbox.model.common.config;

public class CommonConfig {

    /**
     * 每次拉取配置的时候会做为参数一起传递到服务器
     */
    private int configVersion;

    public int getConfigVersion() {
        return configVersion;
    }
}

/*
 * Plain holder for a version code and its description text, both as public mutable fields.
 */
package com.minovex.sandbox.model.setting;

public class VersionInfo {
    public long versionCode;
    public String desc;

}

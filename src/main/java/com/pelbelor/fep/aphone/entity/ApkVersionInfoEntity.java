package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * The newest version of the app on the server.
 */
public class ApkVersionInfoEntity implements Serializable {
    public int version_code;
    public String version_name;
    public String description;
    public String download_url;
}

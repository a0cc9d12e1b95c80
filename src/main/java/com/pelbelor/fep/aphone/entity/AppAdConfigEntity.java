package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * The app's advert configuration of one type.
 */
public class AppAdConfigEntity implements Serializable {

    public int type;
    public String image_url;
    public String link_url;
}

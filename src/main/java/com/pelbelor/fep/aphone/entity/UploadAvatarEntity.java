package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * The address of an uploaded avatar.
 */
public class UploadAvatarEntity implements Serializable {

    public String avatar_url;
}

package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * An avatar image to upload, Base64-encoded.
 */
public class SendUploadAvatarEntity implements Serializable {

    public String base64_str;
}

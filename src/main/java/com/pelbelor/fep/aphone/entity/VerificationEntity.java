package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * Whether the pupil's sign-in is still valid.
 */
public class VerificationEntity implements Serializable {

    public long user_id;
    public int status;
}

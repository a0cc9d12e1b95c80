package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * The pupil's daily sign-in: days signed in a row and the gold of today's sign-in.
 */
public class SignInInfoEntity implements Serializable {

    public int sign_days;
    public int gold;
}

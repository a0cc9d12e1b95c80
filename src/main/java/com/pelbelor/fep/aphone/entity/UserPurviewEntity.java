package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A feature of the pupil's book (e.g. "ZHL_DIANDU_BOOK") and whether it is open (if_open 1).
 */
public class UserPurviewEntity implements Serializable {
    public String purview_code;
    public int if_open;
}

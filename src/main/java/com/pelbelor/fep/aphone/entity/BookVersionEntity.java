package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * The current version of a book and where to fetch it.
 */
public class BookVersionEntity implements Serializable {

    public int version;
    public String download_url;
}

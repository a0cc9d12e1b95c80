package com.pelbelor.fep.aphone.entity;

import java.io.Serializable;

/**
 * A file of a book to download: a page image (type 1, by name) or a sentence audio (type 2, by id).
 */
public class ResourceFileEn implements Serializable {

    public long id;
    public int type;
    public String name;
    public String url;
}

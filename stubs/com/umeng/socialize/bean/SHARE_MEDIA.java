// Stand-in for the Umeng share SDK (not served): the platform a share goes to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    MORE
}

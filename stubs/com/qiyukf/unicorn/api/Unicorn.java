// Stand-in for the Qiyu customer-service SDK (not served): no customer-service session is kept.
package com.qiyukf.unicorn.api;

public class Unicorn {

    public static void logout() {
    }

    public static boolean updateOptions(Object options) {
        return true;
    }
}

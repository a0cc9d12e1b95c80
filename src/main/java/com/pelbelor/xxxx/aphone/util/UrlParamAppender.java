package com.pelbelor.xxxx.aphone.util;

import android.text.TextUtils;

import com.pelbelor.xxxx.aphone.OwnApplicationLike;

/**
 * Utility for appending URL parameters.
 */
public class UrlParamAppender {

    /**
     * Appends subject_id parameter to a URL if not already present.
     * Handles both cases: URL with existing query parameters and URL without them.
     *
     * @param url     The base URL to append to
     * @param subjectId The subject ID parameter value
     * @return The modified URL with subject_id parameter
     */
    public static String appendSubjectId(String url, int subjectId) {
        // Null or empty URLs come back unchanged. The check is a plain substring match, so
        // "subject_id" anywhere in the URL blocks the append. For example, "a.html" becomes
        // "a.html?subject_id=3" and "a.html?x=1" becomes "a.html?x=1&subject_id=3".
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                if (!url.contains("subject_id")) {
                    url += "&subject_id=" + subjectId;
                }
            } else {
                url += "?subject_id=" + subjectId;
            }
            url = normalizeUrl(url);
        }
        return url;
    }

    /**
     * Appends subject-related parameters to a URL if not already present.
     *
     * @param url       The base URL to append to
     * @param subjectId The subject ID parameter value
     * @param source    The source parameter value
     * @return The modified URL with subject_id, source, and user_id parameters
     */
    public static String appendSubjectParams(String url, int subjectId, String source) {
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                // The presence of subject_id alone gates all three parameters, so when it is
                // present, source and user_id are not added either. source is appended exactly as
                // given.
                if (!url.contains("subject_id")) {
                    url += "&subject_id=" + subjectId + "&source=" + source + "&user_id=" + OwnApplicationLike.getUserId();
                }
            } else {
                url += "?subject_id=" + subjectId + "&source=" + source + "&user_id=" + OwnApplicationLike.getUserId();
            }
            url = normalizeUrl(url);
        }
        return url;
    }

    /**
     * Passes the URL through UrlHelper.
     *
     * @param url The URL to process
     * @return The processed URL
     */
    public static String normalizeUrl(String url) {
        return UrlHelper.formatUrl(url);
    }

    /**
     * Appends business_id and edition_id parameters to a URL if business_id is not already present.
     *
     * @param url       The base URL to append to
     * @param editionId The edition ID parameter value
     * @return The modified URL with business_id and edition_id parameters
     */
    public static String appendEditionParams(String url, int editionId) {
        // business_id is always 1 here. Unlike the other appenders, the result is not passed
        // through normalizeUrl.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                if (!url.contains("business_id")) {
                    url += "&business_id=1&edition_id=" + editionId;
                }
            } else {
                url += "?business_id=1&edition_id=" + editionId;
            }
        }
        return url;
    }
}

// Stand-in for the maker's common library (not served): page-view statistics, written to the log.
package zhl.common.utils.statistics;

import java.util.Arrays;

import zhl.common.utils.LogUtil;

public class StatisticsUtil {

    private static final StatisticsUtil INSTANCE = new StatisticsUtil();

    public static StatisticsUtil getInstance() {
        return INSTANCE;
    }

    public void track(String[] keyValues) {
        LogUtil.log("StatisticsUtil", Arrays.toString(keyValues));
    }
}

// Stand-in for the maker's pull-to-refresh library (not served): content that may be pulled down.
package com.pelbelor.refresh.autoload;

public interface Pullable {
    boolean canPullDown();
}

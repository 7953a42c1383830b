// Stand-in for the licence-server side of the outside licence runtime: a licence server always refuses.
package com.jp.protection.pub.pro.lserver;

/**
 * Something that has a timeout.
 */
public interface TimeoutHolder {

    /**
     * @return the timeout in milliseconds
     */
    long getTimeout();
}

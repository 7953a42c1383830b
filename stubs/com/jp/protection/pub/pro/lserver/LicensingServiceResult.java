// Stand-in for the licence-server side of the outside licence runtime: a licence server always refuses.
package com.jp.protection.pub.pro.lserver;

import java.io.Serializable;

/**
 * The outcome of a call to a licensing service. Result 1 is success.
 */
public interface LicensingServiceResult extends Serializable {

    int getResult();

    String getMessage();

    /**
     * @return the ticket of a granted license lock, or null
     */
    String getTicket();

    /**
     * The outcome of a license request.
     */
    interface LicenseResult extends LicensingServiceResult {
        LicenseData.Response getResponse();
    }
}

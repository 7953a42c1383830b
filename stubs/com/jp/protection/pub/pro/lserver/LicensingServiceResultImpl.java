// Stand-in for the licence-server side of the outside licence runtime: a licence server always refuses.
package com.jp.protection.pub.pro.lserver;

/**
 * Plain form of a licensing service result.
 */
public class LicensingServiceResultImpl implements LicensingServiceResult {
    private static final long serialVersionUID = 1L;

    public static final int RESULT_OK = 1;
    public static final int RESULT_REFUSED = 2;
    public static final int RESULT_FAILED = 3;

    protected int fResult;
    protected String fMessage;
    protected String fTicket;

    public LicensingServiceResultImpl(int result, String message, String ticket) {
        fResult = result;
        fMessage = message;
        fTicket = ticket;
    }

    public int getResult() {
        return fResult;
    }

    public String getMessage() {
        return fMessage;
    }

    public String getTicket() {
        return fTicket;
    }

    public static String getResultStr(int result) {
        switch (result) {
            case RESULT_OK:
                return "OK";
            case RESULT_REFUSED:
                return "REFUSED";
            case RESULT_FAILED:
                return "FAILED";
            default:
                return String.valueOf(result);
        }
    }

    public static class LicenseResultImpl extends LicensingServiceResultImpl implements LicensingServiceResult.LicenseResult {
        private static final long serialVersionUID = 1L;

        protected LicenseData.Response fResponse;

        public LicenseResultImpl(int result, String message, LicenseData.Response response) {
            super(result, message, null);
            fResponse = response;
        }

        public LicenseData.Response getResponse() {
            return fResponse;
        }
    }
}

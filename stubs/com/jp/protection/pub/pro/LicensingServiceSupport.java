// Stand-in for the licence-server side of the outside licence runtime: a licence server always refuses.
package com.jp.protection.pub.pro;

import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;

/**
 * The link of a license host to a licensing server: license requests and license locks. The
 * stand-in has no licensing server: it opens no service, and every request and lock is refused.
 */
public class LicensingServiceSupport {

    protected static final String MSG_NO_SERVER = "The licence runtime stand-in has no licensing server.";
    protected static final String MSG_REFUSED = "The licensing server stand-in refuses every request.";

    protected String fLicensingServerAddress;
    protected LicensingServiceResult fLockResult;
    protected LicensingServiceResult fObtainLicenseResult;

    public String getLicensingServerAddress() {
        return fLicensingServerAddress;
    }

    public void setLicensingServerAddress(String address) {
        fLicensingServerAddress = address;
    }

    public boolean isLicensingServerAddressKnown() {
        return fLicensingServerAddress != null && fLicensingServerAddress.length() > 0;
    }

    /**
     * @return false: the stand-in has no licensing service provider
     */
    public boolean hasLicensingServiceProvider() {
        return false;
    }

    /**
     * @return null: the stand-in has no provider for any address
     */
    public LicensingServiceProvider createLicensingServiceProvider(String address) {
        return null;
    }

    public LicensingService createLicensingService(LicensingServiceProvider provider) {
        throw new IllegalStateException(MSG_NO_SERVER);
    }

    public LicensingService getLicensingService() {
        throw new IllegalStateException(MSG_NO_SERVER);
    }

    /**
     * Releases the licensing service in use; the stand-in holds none.
     */
    public void release() {
    }

    public boolean obtainLicense(LicensingService service, ProductInfo productInfo) {
        fObtainLicenseResult = refusal();
        return false;
    }

    public LicensingServiceResult getObtainLicenseResult() {
        return fObtainLicenseResult;
    }

    /**
     * @return null: no license was obtained
     */
    public byte[] getObtainedLicenseBytes() {
        return null;
    }

    public LicensingServiceResult canLockLicense() {
        return refusal();
    }

    public boolean lockLicense(boolean silent) {
        fLockResult = refusal();
        return false;
    }

    public LicensingServiceResult getLockResult() {
        return fLockResult;
    }

    public void setLockResult(LicensingServiceResult result) {
        fLockResult = result;
    }

    /**
     * @return a failed result carrying the message of the exception
     */
    public static LicensingServiceResult createResult(Throwable throwable) {
        return new LicensingServiceResultImpl(LicensingServiceResultImpl.RESULT_FAILED, getUserMessage(throwable), null);
    }

    /**
     * @return the message of the exception or of its innermost cause that has one
     */
    public static String getUserMessage(Throwable throwable) {
        String message = throwable.toString();
        for (Throwable t = throwable; t != null; t = t.getCause())
            if (t.getMessage() != null)
                message = t.getMessage();
        return message;
    }

    protected static LicensingServiceResult refusal() {
        return new LicensingServiceResultImpl(LicensingServiceResultImpl.RESULT_REFUSED, MSG_REFUSED, null);
    }
}

/*
 * Holds the application's license state in static fields and answers license queries for each
 * request. Lookups go through getInfo, which reloads the license from a request header whenever no
 * valid info is cached. That path decodes the header, decrypts it through a provider class reached
 * by reflection, and hands the result to check. check runs the library verification, passes key
 * codes from the license properties to NFLicense2 and NFGraph, clears the default chart cache and
 * sets the shared expired flag. The header name, passphrase and key bytes must be set through the
 * setters before a header load can succeed.
 */
package telnovan.es.util;

import telnovan.es.db.AclAccessRecord;
import telnovan.es.server.ChartCache;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import branorel.graphics.NFLicense2;
import branorel.pro.common.NFGraph;
import branorel.util.NFBase64;

/**
 * Manages the license for a TelnoVan ES application.
 */
public class License {

    /**
     * These names are decoded once at class load. loadLicenseFromHeader looks up classes, methods
     * and a field by these names, so each must match the provider's API exactly.
     */
    private static String providerClassName = AclAccessRecord.decodeString("");
    private static String providerFactoryMethod = AclAccessRecord.decodeString("");
    private static String providerRegisterMethod = AclAccessRecord.decodeString("");
    private static String providerDecryptMethod = AclAccessRecord.decodeString("");
    private static String providerFieldName = AclAccessRecord.decodeString("");
    private static String providerLoaderClassName = AclAccessRecord.decodeString("");
    private static String providerParamClassName = AclAccessRecord.decodeString("");
    /**
     * Cached result of the last check, shared by every request and replaced, never merged, on each
     * call to check. It is null until the first check or a successful header load.
     */
    private static branorel.common.license.License.Info info = null;
    /**
     * Both keys are computed during static initialization. A decode failure leaves a key null
     * rather than stopping the class from loading, and that null is passed to the library
     * verification unchanged.
     */
    private static final String licenseKeyPrimary = loadPrimaryKey();
    private static final String licenseKeySecondary = loadSecondaryKey();

    private static String loadPrimaryKey() {
        try {
            return NFBase64.decode(AclAccessRecord.decodeString(""));
        } catch (Exception e) {
            return null;
        }
    }

    private static String loadSecondaryKey() {
        try {
            return NFBase64.decode(AclAccessRecord.decodeString(""));
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Shared result of the last expiry decision. check sets it from validity and computeExpired
     * sets it from the date. It starts false, so before any check the license reads as not
     * expired.
     */
    private static boolean expired = false;

    /**
     * When no valid info is cached, computeExpired runs and may load the license from the header
     * through getInfo. If no date is found, the flag keeps its earlier value.
     */
    public static boolean isExpired(Request request) {
        if (info == null || !info.isValid()) {
            computeExpired(request);
        }
        return expired;
    }

    public static String getVersion(Request request) {
        branorel.common.license.License.Info licenseInfo = getInfo(request);
        return licenseInfo == null ? null : licenseInfo.getProductVersion();
    }

    public static String getActivationKey(Request request) {
        branorel.common.license.License.Info licenseInfo = getInfo(request);
        return licenseInfo == null ? null : licenseInfo.getActivationKey();
    }

    public static String getType(Request request) {
        branorel.common.license.License.Info licenseInfo = getInfo(request);
        return licenseInfo == null ? null : licenseInfo.getType();
    }

    public static String getEmbeddedLicense(Request request) {
        branorel.common.license.License.Info licenseInfo = getInfo(request);
        return licenseInfo == null ? null : licenseInfo.getProperty(AclAccessRecord.decodeString(""));
    }

    /**
     * While the cached info is missing or invalid, every call retries the header load, so a header
     * that keeps failing is decoded and decrypted again on each request. A null request or an
     * unset header name leaves info as it was, which may be an invalid result.
     */
    private static branorel.common.license.License.Info getInfo(Request request) {
        if (info == null || !info.isValid()) {
            loadLicenseFromHeader(request);
        }
        return info;
    }

    public static Date getExpirationDate(Request request) {
        branorel.common.license.License.Info licenseInfo = getInfo(request);
        return licenseInfo == null ? null : licenseInfo.getExpirationDate();
    }

    public static boolean isEvaluation(Request request) {
        return isEvaluationInfo(getInfo(request));
    }

    /**
     * Returns true only for the two evaluation type constants, and false for a null argument.
     */
    private static boolean isEvaluationInfo(branorel.common.license.License.Info licenseInfo) {
        return licenseInfo == null ? false
                : branorel.common.license.License.Info.EVALUATION_TYPE.equals(info.getType())
                        || branorel.common.license.License.Info.EXTENDED_EVALUATION_TYPE.equals(info.getType());
    }

    /**
     * The banner shows only for evaluation licenses whose banner property equals the expected
     * value, ignoring case. A missing property means no banner.
     */
    public static boolean getShowBanner(Request request) {
        if (!isEvaluation(request)) {
            return false;
        } else {
            branorel.common.license.License.Info licenseInfo = getInfo(request);
            String showBanner = licenseInfo == null ? null : licenseInfo.getProperty(AclAccessRecord.decodeString(""));
            return showBanner != null && showBanner.equalsIgnoreCase(AclAccessRecord.decodeString(""));
        }
    }

    public static branorel.common.license.License.Info check(File licenseFile) {
        return check(licenseFile, false);
    }

    /**
     * q silences console output, covering both the evaluation expiry warning and the failure
     * message.
     */
    public static branorel.common.license.License.Info check(File licenseFile, boolean q) {
        return check(null, licenseFile, q);
    }

    public static branorel.common.license.License.Info check() {
        return check(false);
    }

    public static branorel.common.license.License.Info check(boolean q) {
        return check(null, q);
    }

    public static branorel.common.license.License.Info check(byte[] licenseData) {
        return check(licenseData, null, false);
    }

    /**
     * The argument is Base64 text, which is decoded and checked quietly. Encoding or decoding
     * exceptions propagate to the caller.
     */
    public static branorel.common.license.License.Info check(String licenseString) throws Exception {
        return check(NFBase64.decode(licenseString.getBytes(AclAccessRecord.decodeString(""))), null, true);
    }

    /**
     * Every overload ends here. The library gets the bytes, the file, or neither, as in the
     * no-argument forms. Its returned info is read right away, so this method relies on that
     * return being non-null.
     */
    public static branorel.common.license.License.Info check(byte[] licenseData, File licenseFile, boolean q) {
        info = branorel.common.license.License.check(License.class,
                AclAccessRecord.decodeString(""),
                true,
                licenseKeyPrimary,
                licenseKeySecondary,
                licenseData,
                licenseFile);

        // set license key for NFLicense2
        String npKeyCodes = info.getProperty(AclAccessRecord.decodeString(""));
        // Key codes are split on a separator and kept in order, so "a<sep>b" gives the vector [a,
        // b]. When the property is absent, an empty vector is still set, replacing any earlier key
        // list.
        Vector nfKeyVector = new Vector();
        if (npKeyCodes != null) {
            String[] keyCodes = npKeyCodes.split(AclAccessRecord.decodeString(""));
            for (int i = 0; i < keyCodes.length; i++) {
                nfKeyVector.addElement(keyCodes[i]);
            }
        }
        NFLicense2.setKey(nfKeyVector);
        //set license key for NFGraph
        String nfGraphLicenseKey = info.getProperty(AclAccessRecord.decodeString(""));
        // Unlike the vector above, an absent graph key leaves the previous key in place.
        if (nfGraphLicenseKey != null) {
            NFGraph.setLicenseKey(nfGraphLicenseKey);
        }

        // clear the chart caches
        ChartCache cache = ChartCache.getDefault();
        // The default cache is emptied on every check, valid or not, and skipped when no default
        // cache exists.
        if (cache != null) {
            cache.clear();
        }
        // Now handle the case of a successful check or a failed one
        if (info.isValid()) { // Succeeded
            // A valid check always clears the flag, even if the expiration date has passed,
            // because only computeExpired compares dates.
            expired = false;
            // Print out the expiration warning for evaluation licenses
            if (!q && isEvaluationInfo(info)) {
                printExpirationWarning(info.getExpirationDate());
            }
        } else { // Oops!, License check failed.
            expired = true;

            if (!q) {
                // MessageFormat fills the pattern's {0} placeholder with the status reported by
                // the library.
                System.out.println((new MessageFormat(expiredMessageFormat)).format(new Object[]{info.getStatus()}));
            }
        }
        return info;
    }

    /**
     * Returns true only when the library update yields valid info. Any exception from the update
     * is swallowed and reported as false.
     */
    public static boolean update(byte[] licenseData, File licenseFile) {
        branorel.common.license.License.Info newInfo = null;
        try {
            newInfo = branorel.common.license.License.update(License.class,
                    AclAccessRecord.decodeString(""),
                    licenseKeyPrimary,
                    licenseKeySecondary,
                    licenseData,
                    licenseFile);
        } catch (Exception e) {
        }
        if (newInfo != null && newInfo.isValid()) {
            // license is valid so perform check to update internal info
            check(null, licenseFile, false);
            // With a null request, getInfo never reads a header, so the date comes from the info
            // check just stored.
            computeExpired(null);
            return true;
        }
        return false;
    }

    // Filter patterns from the license are matched against feature names to make sure
    // that feature is supported by the current license.
    public static boolean isAvailable(Request request, String featureName) {
        branorel.common.license.License.Info licenseInfo = getInfo(request);
        if (licenseInfo == null) {
            return false;
        }
        String filterPatterns = null;
        // With no filter property the license is unrestricted, so every feature is available.
        filterPatterns = licenseInfo.getProperty(AclAccessRecord.decodeString(""));
        if (filterPatterns == null) {
            return true;
        }
        // Each token is a Java regular expression that must match the whole feature name. For
        // example, "chart.*" admits "chartLine", but "chart" does not. A malformed pattern, or a
        // null feature name, throws and that token is skipped.
        StringTokenizer toks = new StringTokenizer(filterPatterns, AclAccessRecord.decodeString(""));
        while (toks.hasMoreTokens()) {
            try {
                String pattern = toks.nextToken();
                if (featureName.matches(pattern)) {
                    return true;
                }
            } catch (Exception e) {
                continue;
            }
        }
        // No pattern matched the feature name.
        return false;
    }

    private static void printExpirationWarning(Date expirationDate) {
        // Uses the long date style of the default locale, and the text around the date is decoded
        // on each call.
        DateFormat dFmt = DateFormat.getDateInstance(DateFormat.LONG);
        String msg = AclAccessRecord.decodeString("")
                + dFmt.format(expirationDate)
                + AclAccessRecord.decodeString("")
                + AclAccessRecord.decodeString("")
                + AclAccessRecord.decodeString("")
                + AclAccessRecord.decodeString("");

        System.out.println(msg);
    }
    /**
     * These settings configure header loading and are all null until set. A null header name
     * disables header loading entirely.
     */
    private static String headerName = null;
    private static String passphrase = null;
    private static byte[] keyBytes = null;

    /**
     * Sets the name of the request header from which to read the license.
     */
    public static void setHeaderName(String headerName) {
        License.headerName = headerName;
    }

    /**
     * Sets the pass phrase handed to the external key provider.
     */
    public static void setPassphrase(String passphrase) {
        License.passphrase = passphrase;
    }

    /**
     * Sets the external key data from a Base64 string.
     */
    public static void setKeyBytes(String keyBytesBase64) {
        try {
            // A decode failure is ignored and the previous key bytes are kept.
            keyBytes = NFBase64.decode(keyBytesBase64.getBytes(AclAccessRecord.decodeString("")));
        } catch (Exception ex) {
        }
    }

    /**
     * Loads the external key provider using reflection, then decrypts the
     * license read from the request header and checks it.
     */
    private static void loadLicenseFromHeader(Request request) {
        if (request == null) {
            return;
        }
        String base64EncodedLicense = headerName == null ? null : request.getHeader(headerName);
        if (base64EncodedLicense == null) {
            return;
        }
        try {
            // The header value is Base64 text, which is decoded here before decryption.
            byte[] licenseBytes = NFBase64.decode(base64EncodedLicense.getBytes(AclAccessRecord.decodeString("")));

            // First the factory builds the provider from the passphrase. Next a parameter object
            // is built from the key bytes and passphrase. A static field then supplies the int
            // type passed with that object to the register method. Finally decrypt turns the
            // decoded header bytes into license bytes.
            final Class licenseProviderClass = Class.forName(providerClassName);
            final Method factoryMethod = licenseProviderClass.getMethod(providerFactoryMethod,
                    new Class[]{String.class});
            final Object provider = factoryMethod.invoke(null, new Object[]{passphrase});

            final Class providerParamClass = Class.forName(providerLoaderClassName);
            final Constructor paramCtor = providerParamClass.getConstructor(new Class[]{licenseBytes.getClass(),
                        String.class});
            final Object providerParam = paramCtor.newInstance(new Object[]{keyBytes, passphrase});

            final Class providerTypeClass = Class.forName(providerClassName);
            final Field typeField = providerTypeClass.getField(providerFieldName);
            final Object providerType = typeField.get(null);

            final Method registerMethod = licenseProviderClass.getMethod(providerRegisterMethod,
                    new Class[]{Integer.TYPE, Class.forName(providerParamClassName)});
            registerMethod.invoke(provider, new Object[]{providerType, providerParam});

            final Method decrypt = licenseProviderClass.getMethod(providerDecryptMethod,
                    new Class[]{licenseBytes.getClass()});
            byte[] licenseXMLBytes = (byte[]) decrypt.invoke(provider,
                    new Object[]{licenseBytes});

            // check(byte[]) is not quiet, so each header load prints the evaluation warning or the
            // failure message.
            check(licenseXMLBytes);
        } catch (Exception ex) {
            // Any reflection, provider or check failure is printed here and leaves the cached info
            // as it was.
            ex.printStackTrace();
        }
    }

    /**
     * Compares against the current clock at millisecond precision, so expired is true only
     * strictly after the expiration instant. For example, with an expiration at midnight, one
     * millisecond later gives true. A missing date leaves the flag untouched.
     */
    public static void computeExpired(Request request) {
        Date expirationDate = getExpirationDate(request);
        if (expirationDate == null) {
            return;
        }
        Calendar current = Calendar.getInstance();
        Calendar expiration = Calendar.getInstance();
        expiration.setTime(expirationDate);
        expired = current.after(expiration);
    }
    /**
     * This pattern is read only by check when printing a failed check.
     */
    private static String expiredMessageFormat = AclAccessRecord.decodeString("");

}

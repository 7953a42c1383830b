/*
 * Checks and installs product licenses through a headless protection launcher and returns the
 * outcome as an Info value holding validity, status text, expiration, license type, custom
 * properties and a machine fingerprint. One cached LicenseSession per product ID owns one
 * launcher. check and update lock that session, may swap caller-supplied license bytes and a
 * license folder into its LicenseDataReader, run the launcher's license check, and then put the
 * previous reader state back. During a check, LicenseMessageListener records the last status
 * message and ContextLicenseHost handles activation keys, alternate-key fallback and exact version
 * matching. Message patterns, type names and other strings come from a shared Properties table
 * built by the static initializer through decode.
 */
package branorel.common.license;

import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseHostListener;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseListener;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.launch.HeadlessProtectionLauncher;
import com.jp.protection.pub.launch.ProtectionLauncherConfigReader;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.jp.protection.security.SecurityProviderFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.zip.CRC32;

import branorel.util.NFBase64;

public class License {

    /**
     * Shared lookup table filled once by the static initializer; LicenseMessageListener, buildInfo
     * and the Info type constants read message patterns and type names from it by key.
     */
    private static final Properties properties = new Properties();
    /**
     * Sessions cached by product ID and created lazily by getSession; every access is synchronized
     * on this map.
     */
    private static HashMap sessions = null;

    static {
        // Twenty key/value pairs are stored here, and each key and each value is passed through
        // decode.
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        properties.setProperty(decode(""),
                decode(""));
        sessions = new HashMap();

        // Library switches are applied once during class loading; init is public, so callers can
        // apply them again.
        init();
    }

    /**
     * Sets two library-wide switches: the protection host uses its Java 6 context, and the
     * BouncyCastle security provider is turned off.
     */
    public static void init() {
        LicenseHostPro.setUseJava6Context(true);
        SecurityProviderFactory.setUseBouncyCastleSecurityProvider(false);
    }

    /**
     * Convenience overload: no replacement license bytes and no license folder override.
     */
    public static Info check(Class resourceClass, String productID, boolean flushMessages, String decGlobalKey, String decAlg) {
        return check(resourceClass, productID, flushMessages, decGlobalKey, decAlg, null);
    }

    /**
     * Uses caller-supplied license bytes for this one check and keeps the reader's configured
     * folder.
     */
    public static Info check(Class resourceClass, String productID, boolean flushMessages, String decGlobalKey, String decAlg, byte[] edition) {
        return check(resourceClass, productID, flushMessages, decGlobalKey, decAlg, edition, null);
    }

    /**
     * Runs one license check for productID. The session is found or created, and its lock is held
     * while the reader's license bytes and folder are temporarily replaced, the Info is built, and
     * the earlier values are restored, so checks of the same product run one at a time. A null
     * edition or jarDir leaves that setting as it is. Returns null when no session can be created.
     */
    public static Info check(Class resourceClass, String productID, boolean flushMessages, String decGlobalKey, String decAlg, byte[] edition, File jarDir) {
        LicenseSession session = getSession(resourceClass, productID, decGlobalKey, decAlg);
        // getSession yields null when the launcher could not be configured, so callers get null
        // rather than an exception.
        if (session == null) return null;
        Info result = null;
        LicenseDataReader reader = null;
        byte[] oldBytes = null;
        String oldFilePath = null;
        synchronized (session) {
            reader = (LicenseDataReader) LicenseSession.getLauncher(session).getLicenseReader();
            if (edition != null) {
                // The current bytes (null if none were set) are saved so they can be put back
                // after the check.
                oldBytes = LicenseDataReader.readLicenseBytes(reader);
                LicenseDataReader.writeLicenseBytes(reader, edition);
            }
            if (jarDir != null) {
                oldFilePath = reader.getLicenseFolder();
                reader.setLicenseFolder(jarDir.getAbsolutePath());
            }
            // The check reads the license through LicenseDataReader, which uses in-memory bytes
            // ahead of any resource.
            result = LicenseSession.getInfo(session, flushMessages);
            if (edition != null) {
                LicenseDataReader.writeLicenseBytes(reader, oldBytes);
            }
            if (jarDir != null) {
                reader.setLicenseFolder(oldFilePath);
            }
        }
        return result;
    }

    /**
     * Returns the cached session for productID or creates one. The key is productID alone, so
     * resourceClass, decGlobalKey and decAlg matter only on the first call for a given ID. If
     * construction throws IOException, null is returned and nothing is cached, so the next call
     * tries again.
     */
    private static LicenseSession getSession(Class resourceClass, String productID, String decGlobalKey, String decAlg) {
        LicenseSession result = null;
        synchronized (sessions) {
            result = (LicenseSession) sessions.get(productID);
            if (result == null) {
                try {
                    result = new LicenseSession(resourceClass, productID, decGlobalKey, decAlg);
                    sessions.put(productID, result);
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Validates newEdition and writes its bytes to disk only when the resulting Info is valid. The
     * target is the file behind the URL the reader last loaded the license resource from, when
     * that URL's protocol matches the decoded value; otherwise it is the launcher's configured
     * license file name under jarDir. Returns the validation Info, or null when no session exists;
     * a failed write is rethrown as an Exception that wraps the cause.
     */
    public static Info update(Class resourceClass, String productID, String decGlobalKey, String decAlg, byte[] newEdition, File jarDir) throws Exception {
        LicenseSession session = getSession(resourceClass, productID, decGlobalKey, decAlg);
        if (session == null) return null;
        URL fileURL = null;
        Info result = null;
        synchronized (session) {
            LicenseDataReader reader = (LicenseDataReader) LicenseSession.getLauncher(session).getLicenseReader();
            // The URL must be read before checking: the check below serves newEdition from memory,
            // and getLicenseInputStream clears the recorded URL whenever it is called.
            fileURL = LicenseDataReader.readResourceUrl(reader);
            // This nested check locks the same session again, which does not deadlock because Java
            // monitors are reentrant. No jarDir is passed, so the reader keeps its own folder
            // during validation.
            result = check(resourceClass, productID, true, decGlobalKey, decAlg, newEdition);
            if (result != null && result.isValid()) {
                File edition = null;
                if ((fileURL != null) && fileURL.getProtocol().equals(decode(""))) {
                    edition = new File(fileURL.getPath());
                } else {
                    // If jarDir is null, java.io.File treats the name as a path relative to the
                    // working directory.
                    edition = new File(jarDir,
                            LicenseSession.getLauncher(session).getLauncherConfig().getLicenseFileName());
                }
                try {
                    FileOutputStream out = new FileOutputStream(edition);
                    out.write(newEdition);
                    out.close();
                } catch (Throwable t) {
                    // Any Throwable raised while opening or writing the file is wrapped with a
                    // decoded message and keeps the original cause.
                    throw new Exception(decode(""), t);
                }
            }
        }
        return result;
    }

    public static Properties getProperties2() {
        return properties;
    }

    /**
     * Owns one configured launcher for a product. Instances are made only through getSession, and
     * the outer class reaches the launcher and results through getLauncher and getInfo. Callers
     * lock the session object around reader changes and checks.
     */
    public static class LicenseSession {

        private HeadlessProtectionLauncher launcher;

        private LicenseSession(Class resourceClass, String productID, String decGlobalKey, String decAlg) throws IOException {
            // The product ID gets a decoded suffix before it is used to read the launcher
            // configuration.
            configure(resourceClass, productID + decode(""), decGlobalKey, decAlg);
        }

        /**
         * Builds a launcher from the configuration read for resourceClass and productID. The
         * anonymous subclass supplies ContextLicenseHost and LicenseDataReader, and after the
         * default reader setup it loads license resources relative to resourceClass with file
         * search turned off. init is called before the launcher is returned.
         */
        private HeadlessProtectionLauncher createLauncher(ProtectionLauncherConfigReader reader, final Class resourceClass, String productID) throws IOException {
            HeadlessProtectionLauncher launcher = new HeadlessProtectionLauncher(reader.read(resourceClass, productID), null) {
                public LicenseHost createLicenseHost() {
                    return new ContextLicenseHost(fLicenseReader, fLicenseListener);
                }

                public LicenseReader createLicenseReader() {
                    return new LicenseDataReader();
                }

                public void initLicenseReader() {
                    super.initLicenseReader();
                    fLicenseReader.setClassForLoadLicenseResource(resourceClass);
                    fLicenseReader.setSearchLicenseInFile(false);
                }
            };
            launcher.init();
            return launcher;
        }

        /**
         * Prepares a config reader with the caller's decryption key and algorithm and then creates
         * the launcher. If the first attempt throws IllegalArgumentException, it is retried once
         * with a decoded prefix added to the product ID, unless the ID already starts with that
         * prefix. Any other exception from either attempt becomes an IOException, which getSession
         * treats as no session.
         */
        private void configure(Class resourceClass, String productID, String decGlobalKey, String decAlg) throws IOException {
            ProtectionLauncherConfigReader reader = new ProtectionLauncherConfigReader();
            reader.setDecryptKeyBytes(decGlobalKey);
            reader.setSecurityAlgorithm(decAlg);
            reader.setVerbose(false);
            try {
                try {
                    launcher = createLauncher(reader, resourceClass, productID);
                } catch (IllegalArgumentException iae) {
                    if (!productID.startsWith(decode(""))) {
                        launcher = createLauncher(reader, resourceClass,
                                decode("") + productID);
                    }
                }
            } catch (Exception e) {
                throw new IOException(decode(""));
            }
            launcher.setVerbose(false);
        }

        /**
         * Assembles an Info from one license check. A fresh message listener replaces the default,
         * so the status reflects only this check. Name, edition name and version come from the
         * launcher's product info. Validity comes from checkLicense and is forced false on an
         * edition mismatch. Expiration, license properties and type come from the loaded license,
         * and the fingerprint becomes the activation key.
         */
        private Info buildInfo(boolean flushMessages) {
            LicenseMessageListener msgListener = new LicenseMessageListener();
            launcher.replaceDefaultLicenseListener(msgListener);
            Info info = new Info();
            Info.setProductName(info, launcher.getProductInfo().getShortName());
            Info.setProductEditionName(info,
                    launcher.getProductInfo().getProductEditionName(launcher.getProductInfo().getEdition()));
            // The version text is the major number, a decoded separator, then the minor number;
            // major 3 and minor 2 give 3, the separator, then 2.
            Info.setProductVersion(info,
                    new StringBuffer(String.valueOf(launcher.getProductInfo().getMajorVersion())).append(decode("")).append(
                            String.valueOf(launcher.getProductInfo().getMinorVersion())).toString());

            boolean valid = launcher.checkLicense(flushMessages);
            // The license is fetched from the reader after the check; when none is available lic
            // is null, and only the type lookup uses that case.
            com.jp.protection.pub.License lic = launcher.getLicenseReader().getLicense();
            if (lic != null) {
                Date expDate = launcher.getLicenseHost().getLicenseExpirationDate(true);
                if (expDate != null) {
                    Calendar gc = Calendar.getInstance();
                    gc.setTime(expDate);
                    // One second is added to the host's expiration date, so 23:59:59 becomes
                    // 00:00:00 of the next day.
                    gc.add(Calendar.SECOND, 1);
                    expDate = gc.getTime();
                }
                Info.setExpirationDate(info, expDate);
                // The edition matches only when both sides are equal or both are null: license A
                // against product B, A against null, or null against B all fail.
                if ((lic.getProductEdition() == null && launcher.getProductInfo()
                        .getEdition() != null)
                        || (lic.getProductEdition() != null && !lic.getProductEdition()
                        .equals(launcher.getProductInfo().getEdition()))) {
                    // The mismatch message replaces whatever status the listener recorded during
                    // checkLicense.
                    LicenseMessageListener.formatMessageFor(msgListener,
                            decode(""),
                            new String[]{lic.getProductEdition(),
                                    launcher.getProductInfo().getProductEditionName(launcher.getProductInfo().getEdition())});
                    valid = false;
                }
                // Only entries whose name and value are both non-null are copied into the Info.
                Collection propNames = lic.getPropertyNames();
                if (propNames != null) {
                    Iterator it = propNames.iterator();
                    while (it != null && it.hasNext()) {
                        String keyStr = (String) it.next();
                        if (keyStr != null) {
                            String value = lic.getProperty(keyStr, null);
                            if (value != null) {
                                Info.putProperty(info, keyStr, value);
                            }
                        }
                    }
                }
            }

            // The license type code selects a lookup key: 1, 2 and 3 each have their own key,
            // every other code shares one key, and a missing license uses another. The type is the
            // table value for that key, or null when the key is absent.
            Info.setType(info,
                    License.
                            getProperties2().
                            getProperty(lic == null ? decode("")
                                            : lic.getLicenseType() == 1 ?
                                    decode("")
                                    : lic.getLicenseType() == 2 ?
                                    decode("")
                                    : lic.getLicenseType() == 3 ?
                                    decode("")
                                    : decode(""),
                                    null));
            Info.setValid(info, valid);
            // The status is the last message the listener formatted, or null when no reported
            // event produced one.
            Info.setStatus(info, LicenseMessageListener.getMessageOf(msgListener));
            try {
                // Fingerprint failures are ignored; the activation key stays null and the rest of
                // the Info stands.
                Info.setActivationKey(info, buildFingerprint());
            } catch (Exception e) {
            }
            return info;
        }

        /**
         * Encodes facts from the host context into a compact string. Fields u, c, i, h and m are
         * written in that order, each as its id char followed by a payload, and null values are
         * skipped entirely. An e marker follows, then a CRC32 over every byte written so far,
         * marker included, as an 8-byte long. The result is Base64-encoded, turned into text with
         * a decoded charset name, and split into 48-character groups.
         */
        private String buildFingerprint() throws IOException {
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(boas);
            //Stored fields :
            //'u' -> user name
            //'c' -> available processors
            //'i' -> ip addresse
            //'h' -> host name
            //'m' -> MAC addresses
            writeField(dos, 'u', ((LicenseHostPro)launcher.
                getLicenseHost()).getContext().getUserName());
            writeField(dos, 'c', ((LicenseHostPro)launcher.
                getLicenseHost()).getContext().getAvailableProcessors());
            writeField(dos, 'i', ((LicenseHostPro)launcher.
                getLicenseHost()).getContext().getIPAddress());
            writeField(dos, 'h', ((LicenseHostPro)launcher.
                getLicenseHost()).getContext().getHostName());
            writeField(dos, 'm', ((LicenseHostPro)launcher.
                getLicenseHost()).getContext().getMACAddresses());
            dos.writeChar('e');
            // DataOutputStream writes straight into the byte array stream, so this snapshot holds
            // every field and the marker.
            byte[] bytes = boas.toByteArray();
            CRC32 crc = new CRC32();
            crc.update(bytes);
            dos.writeLong(crc.getValue());
            dos.close();
            boas.close();
            // This second snapshot adds the checksum as its last 8 bytes.
            bytes = boas.toByteArray();
            // A 104-character Base64 text becomes groups of 48, 48 and 8 joined by the decoded
            // separator.
            return insertSeparators(new String(NFBase64.encode(bytes), decode("")), 48, decode(""));
        }

        /**
         * Splits s into chunks of sepLen characters joined by sep. The chunk count is the ceiling
         * of length over sepLen: for length 100 and sepLen 48 it is 2 + 1 = 3, giving chunks of
         * 48, 48 and 4. An empty string yields an empty result and null yields null; sepLen must
         * be positive.
         */
        private static String insertSeparators(String s, int sepLen, String sep) {
            if (s == null) return null;
            StringBuffer buf = new StringBuffer();
            int len = s.length() / sepLen + ((s.length() % sepLen == 0) ? 0 : 1);
            for (int i = 0; i < len; i++) {
                if (i > 0) buf.append(sep);
                String substr = s.substring(i * sepLen, Math.min(s.length(), i * sepLen + sepLen));
                buf.append(substr);
            }
            return buf.toString();
        }

        /**
         * Writes one fingerprint field, and a null value writes nothing, not even the id. Field i
         * is a string split on a decoded separator with each part parsed as a short, so a
         * non-numeric part throws NumberFormatException, which buildInfo swallows. Strings use
         * writeUTF (a 2-byte length plus modified UTF-8), Integers take 4 bytes, and any other
         * value is cast to a long array.
         */
        private static void writeField(DataOutputStream dos, char id, Object val) throws IOException {
            if (val == null) return;
            dos.writeChar(id);
            if (id == 'i') {
                String[] advised = ((String) val).split(decode(""));
                for (int i = 0; i < advised.length; i++) {
                    // Each part must fit a short (-32768 to 32767); a part such as 200 is written
                    // as the two bytes 0x00C8.
                    short s = Short.valueOf(advised[i]).shortValue();
                    dos.writeShort(s);
                }
            } else if (val instanceof String) {
                dos.writeUTF((String) val);
            } else if (val instanceof Integer) {
                dos.writeInt(((Integer) val).intValue());
            } else {
                long[] macAddr = (long[]) val;
                // Only the low 8 bits of the array length are written, so the stored count is the
                // length modulo 256.
                dos.writeByte(macAddr.length);
                for (int i = 0; i < macAddr.length; i++) {
                    dos.writeLong(macAddr[i]);
                }
            }
        }

        /**
         * Returns the session's launcher; callers cast its reader to LicenseDataReader.
         */
        public static HeadlessProtectionLauncher getLauncher(LicenseSession session) {
            return session.launcher;
        }

        /**
         * Runs a full check and builds a new Info; callers hold the session lock so that reader
         * overrides stay in place throughout.
         */
        public static Info getInfo(LicenseSession session, boolean flushMessages) {
            return session.buildInfo(flushMessages);
        }
    }

    /**
     * License reader that can serve license content from an in-memory byte array instead of a
     * resource, and records the URL a resource was last loaded from. check swaps the bytes in and
     * out around each check, and update uses the recorded URL to decide where to save a new
     * license.
     */
    public static class LicenseDataReader extends LicenseReader {

        /**
         * When non-null, these bytes are served ahead of any resource lookup.
         */
        private byte[] licenseBytes = null;
        /**
         * URL of the last successful resource load; cleared at the start of each
         * getLicenseInputStream call and set again only when a resource opens.
         */
        private URL resourceUrl = null;

        public LicenseDataReader() {
        }

        private void setLicenseBytes(byte[] bytes) {
            licenseBytes = bytes;
        }

        public byte[] getLicenseBytes() {
            return licenseBytes;
        }

        public InputStream getLicenseInputStream() {
            // Clearing first means a read served from in-memory bytes leaves the URL null instead
            // of reporting an earlier location.
            resourceUrl = null;
            if (licenseBytes != null) {
                return new ByteArrayInputStream(licenseBytes);
            } else {
                return super.getLicenseInputStream();
            }
        }

        private URL getResourceUrl() {
            return resourceUrl;
        }

        /**
         * Resolves the location against the class, then opens it.
         */
        private static Object[] openResource(Class resourceClass, String location) {
            URL fileURL = resourceClass.getResource(location);
            return openResource(fileURL);
        }

        /**
         * Resolves the location against the class loader, then opens it.
         */
        private static Object[] openResource(ClassLoader cl, String location) {
            URL fileURL = cl.getResource(location);
            return openResource(fileURL);
        }

        /**
         * Returns a pair: index 0 holds the URL and index 1 an open stream. A null URL or an
         * IOException while opening leaves the stream slot null, which callers treat as failure.
         */
        private static Object[] openResource(URL fileURL) {
            Object[] streamAndURL = new Object[2];
            try {
                streamAndURL[0] = fileURL;
                streamAndURL[1] = (fileURL == null) ? null : fileURL.openStream();
            } catch (IOException ioe) {
            }
            return streamAndURL;
        }

        /**
         * Looks for the license resource in up to four places and stops at the first that opens:
         * relative to the configured class, the same with a decoded prefix, the thread's context
         * class loader, and that loader with the prefix. The prefixed forms are skipped when the
         * location already starts with the prefix. On success the URL is kept for update; the
         * stream is null if every attempt fails.
         */
        public InputStream getLicenseResourceInputStream() {
            String location = getLicenseResourceLocation();
            Object[] streamAndURL = null;
            if (fClassForLoadLicenseResource != null) {
                streamAndURL = openResource(fClassForLoadLicenseResource, location);
                if ((streamAndURL[1] == null) && !location.startsWith(decode(""))) {
                    streamAndURL = openResource(fClassForLoadLicenseResource,
                            new StringBuffer(decode("")).append(location).toString());
                }
            }
            if (streamAndURL[1] == null) {
                streamAndURL = openResource(Thread.currentThread().getContextClassLoader(), location);
            }
            if ((streamAndURL[1] == null) && !location.startsWith(decode(""))) {
                streamAndURL = openResource(Thread.currentThread().getContextClassLoader(),
                        new StringBuffer(decode("")).append(location).toString());
            }
            if (streamAndURL[1] != null) {
                resourceUrl = (URL) streamAndURL[0];
            }
            return (InputStream) streamAndURL[1];
        }

        public static byte[] readLicenseBytes(LicenseDataReader license) {
            return license.getLicenseBytes();
        }

        /**
         * Passing null puts the reader back to resource-based reading.
         */
        public static void writeLicenseBytes(LicenseDataReader license, byte[] bytes) {
            license.setLicenseBytes(bytes);
        }

        public static URL readResourceUrl(LicenseDataReader license) {
            return license.getResourceUrl();
        }
    }

    /**
     * Protection host used by every launcher built here; it changes how activation keys are
     * produced and checked and how product versions are compared.
     */
    public static class ContextLicenseHost extends LicenseHostPro {

        public ContextLicenseHost(LicenseReader license, LicenseHostListener listener) {
            super(license, listener);
        }

        /**
         * Turns on stripped activation key characters, applies lock options from an integer
         * license property (0 when absent or when there is no license), and returns the key for a
         * decoded name.
         */
        public String getActivationLockKey(LicenseImpl license) {
            setUseStrippedActivationKeyChars(true);
            if (license != null) {
                setActivationLockOptions(license.getIntProperty(decode(""), 0));
            }
            return getActivationLockKey(decode(""));
        }

        /**
         * Checks activation the normal way first. If that fails, it tries each key in a list
         * stored in a license property, split on a decoded separator, setting each as the
         * license's activation key and checking again until one succeeds. The last key tried stays
         * set on the license whether it worked or not.
         */
        public boolean checkActivationLockImpl(LicenseImpl license, boolean fingerprintActivation) {
            boolean activated = super.checkActivationLockImpl(license, fingerprintActivation);
            if (!activated) {
                String otherKeys = license.getProperty(decode(""), null);
                if (otherKeys != null) {
                    String[] ks = otherKeys.split(decode(""));
                    for (int i = 0; !activated && ks != null && i < ks.length; i++) {
                        license.setActivationKey(ks[i]);
                        activated = super.checkActivationLockImpl(license, fingerprintActivation);
                    }
                }
            }
            return activated;
        }

        /**
         * Same setup as getActivationLockKey, but returns every key for the decoded name.
         */
        public String[] getActivationLockKeys(LicenseImpl license) {
            setUseStrippedActivationKeyChars(true);
            if (license != null) {
                setActivationLockOptions(license.getIntProperty(decode(""), 0));
            }
            return getActivationLockKeys(decode(""));
        }

        /**
         * Requires exact equality of both the major and the minor number, and productInfo is
         * ignored; a license for 2.1 fails against product 2.0 and against 2.2.
         */
        public boolean checkProductVersionsImpl(LicenseImpl license, String productInfo, int majorVersion, int minorVersion) {
            boolean valid = license.getProductMajorVersion() == majorVersion
                    &&
                    license.getProductMinorVersion() == minorVersion;
            return valid;
        }
    }

    /**
     * Collects the status text for one check. Each reported event that carries a message
     * overwrites the field, so only the last one survives. Patterns are fetched from the shared
     * table by key and filled in with MessageFormat.
     */
    private static class LicenseMessageListener implements LicenseListener {

        private final static String messageKeyA = "";
        private final static String messageKeyB =
                "";
        private final static String messageKeyC = "";
        private final static String messageKeyD =
                "";
        private final static String messageKeyE = "";
        private final static String messageKeyF =
                "";
        private final static String messageKeyG =
                "";
        private final static String messageKeyH = "";
        private final static String messageKeyI = "";
        private final static String messageKeyJ = "";
        private final static String messageKeyK =
                "";
        private final static String messageKeyL = "";
        private final static String messageKeyM = "";
        private final static String messageKeyN =
                "";
        private final static String messageKeyO = "";
        private final static String messageKeyP =
                "";

        /**
         * Last formatted message; null until an event with a message arrives.
         */
        private String message = null;

        private String getMessage() {
            return message;
        }

        private void formatKey(String key) {
            formatMessage(key, null);
        }

        private void formatKeyWith(String key, Object arg) {
            formatMessage(key, new Object[]{arg});
        }

        /**
         * Looks the pattern up by key and fills its placeholders with args. Numbers go through
         * MessageFormat's default number format, so 1234 appears as 1,234 in an English locale.
         */
        private void formatMessage(String key, Object[] args) {
            message = new MessageFormat(
                    License.
                            getProperties2().
                            getProperty(key)).
                    format(args);
        }

        /**
         * Events with an empty body leave the current message unchanged.
         */
        public void licenseAboutToRead(LicenseReader reader, String detail) {
        }

        public void licenseAvailable(LicenseReader reader, String detail) {
        }

        public void licenseCorrupted(LicenseReader reader, String detail) {
            formatKeyWith(decode(""), detail);
        }

        public void licenseMissing(LicenseReader reader, String detail) {
            formatKeyWith(decode(""), detail);
        }

        public void featureChecked(LicenseHost host, com.jp.protection.pub.License license, String feature, boolean checked) {
        }

        public void licenseAboutToExpire(LicenseHost host, com.jp.protection.pub.License license, int value) {
            // The int value is boxed so MessageFormat can format it as a number.
            formatKeyWith(decode(""),
                    new Integer(value));
        }

        public void licenseAccepted(LicenseHost host, com.jp.protection.pub.License license, boolean accepted) {
        }

        public void licenseExpired(LicenseHost host, com.jp.protection.pub.License license) {
            formatKey(decode(""));
        }

        public void licenseInvalid(LicenseHost host, com.jp.protection.pub.License license) {
            formatKey(decode(""));
        }

        public void licenseLockExpired(LicenseHost host, com.jp.protection.pub.License license, String detail) {
            formatKeyWith(decode(""), detail);
        }

        public void licenseLockRevoked(LicenseHost host, com.jp.protection.pub.License license, String detail) {
            formatKeyWith(decode(""), detail);
        }

        public void licenseLockViolation(LicenseHost host, com.jp.protection.pub.License license) {
            formatKey(decode(""));
        }

        public void licenseNeedActivation(LicenseHost host, com.jp.protection.pub.License license, int value) {
            formatKeyWith(decode(""),
                    new Integer(value));
        }

        public void licenseNeedLock(LicenseHost host, com.jp.protection.pub.License license, int value) {
            formatKeyWith(decode(""),
                    new Integer(value));
        }

        public void licenseNotActivated(LicenseHost host, com.jp.protection.pub.License license) {
            formatKey(decode(""));
        }

        public void licenseNotLocked(LicenseHost host, com.jp.protection.pub.License license, String detail) {
            formatKeyWith(decode(""), detail);
        }

        public void licenseOk(LicenseHost host, com.jp.protection.pub.License license) {
            // A success also writes a message, replacing any earlier warning from the same check.
            formatKey(decode(""));
        }

        public void licenseUseLimitAboutReach(LicenseHost host, com.jp.protection.pub.License license, int value) {
            formatKeyWith(decode(""),
                    new Integer(value));
        }

        public void numberCopiesViolation(LicenseHost host, com.jp.protection.pub.License license, int value) {
            formatKeyWith(decode(""),
                    new Integer(value));
        }

        /**
         * Lets buildInfo set a custom message, such as the edition mismatch, through the same
         * formatting path.
         */
        public static void formatMessageFor(LicenseMessageListener listener, String key, Object[] args) {
            listener.formatMessage(key, args);
        }

        public static String getMessageOf(LicenseMessageListener listener) {
            return listener.getMessage();
        }
    }

    /**
     * Result of a check: its setters are private and reached only through the static wrappers used
     * by buildInfo, while its getters are public.
     */
    public static class Info {

        private final static String emptyValue = "";
        /**
         * Type names are read from the shared table when Info is initialized; calling
         * getProperties2 makes License's static initializer finish first, so the table is already
         * filled.
         */
        public final static String EVALUATION_TYPE = License.getProperties2().getProperty(decode(""));
        public final static String EXTENDED_EVALUATION_TYPE = License.getProperties2().getProperty(decode(""));
        public final static String COMMERCIAL_TYPE = License.getProperties2().getProperty(decode(""));

        private Date expirationDate;
        private String activationKey;
        private String status;
        private boolean valid;
        private String productName;
        private String productEditionName;
        private String productVersion;
        /**
         * Custom properties copied from the license; stays null until the first putProperty.
         */
        private Properties properties;
        private String type;

        private void setValid(boolean v) {
            valid = v;
        }

        public boolean isValid() {
            return valid;
        }

        private void setStatus(String s) {
            status = s;
        }

        private void setProductVersion(String s) {
            productVersion = s;
        }

        private void setProductName(String s) {
            productName = s;
        }

        private void setProductEditionName(String s) {
            productEditionName = s;
        }

        public String getStatus() {
            return status;
        }

        private void setActivationKey(String key) {
            activationKey = key;
        }

        public String getActivationKey() {
            return activationKey;
        }

        private void setExpirationDate(Date d) {
            expirationDate = d;
        }

        public Date getExpirationDate() {
            return expirationDate;
        }

        public String getProductVersion() {
            return productVersion;
        }

        public String getProductName() {
            return productName;
        }

        public String getProductEditionName() {
            return productEditionName;
        }

        /**
         * Ignores a null name or value and creates the table on first use.
         */
        private void putProperty(String name, String value) {
            if (name != null && value != null) {
                if (properties == null) {
                    properties = new Properties();
                }
                properties.setProperty(name, value);
            }
        }

        public String getProperty(String name) {
            return getProperty(name, null);
        }

        public Properties getProperties() {
            // The new Properties holds these entries as defaults, so getProperty sees them while
            // size and keySet report none, and changes to it leave this Info untouched.
            return properties == null ? null : new Properties(properties);
        }

        public String getProperty(String name, String deft) {
            // Returns deft when there are no properties or the name is absent.
            if (properties == null) return deft;
            return properties.getProperty(name, deft);
        }

        public String getRemoteHost() {
            // Reads one license property stored under a decoded name.
            return getProperty(decode(""), null);
        }

        private void setType(String s) {
            type = s;
        }

        public String getType() {
            return type;
        }

        private boolean valuesEqual(Object o1, Object o2) {
            // Null-tolerant equality: two nulls match, and null never matches non-null.
            return o1 == o2 || (o1 != null && o1.equals(o2));
        }

        private boolean propertiesEqual(Properties p1, Properties p2) {
            if (p1 == p2) return true;
            // Tables match when both are null, or when they have the same size and each key of p1
            // maps to an equal value in p2.
            if ((p1 == null && p2 != null) || (p1 != null && p2 == null) || p1.size() != p2.size()) return false;
            Iterator it = p1.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Object v2 = p2.get(entry.getKey());
                if (!valuesEqual(entry.getValue(), v2)) return false;
            }
            return true;
        }

        public boolean equals(Object o2) {
            if (o2 == null || !(o2 instanceof Info)) return false;
            Info info2 = (Info) o2;
            // Every field is compared, including the property table, so two checks with identical
            // results are equal.
            return
                    valuesEqual(expirationDate, info2.expirationDate)
                            && valuesEqual(activationKey, info2.activationKey)
                            && valuesEqual(status, info2.status)
                            && valid == info2.valid
                            && valuesEqual(productName, info2.productName)
                            && valuesEqual(productEditionName, info2.productEditionName)
                            && valuesEqual(productVersion, info2.productVersion)
                            && propertiesEqual(properties, info2.properties)
                            && valuesEqual(type, info2.type);
        }

        public int hashCode() {
            // Starts at 17 and, for each field, multiplies by 31 and adds that field's hash, with
            // 0 for null; for property entries only the values are mixed in, not the keys.
            int result = 17;
            result = 31 * result + (expirationDate == null ? 0 : expirationDate.hashCode());
            result = 31 * result + (activationKey == null ? 0 : activationKey.hashCode());
            result = 31 * result + (status == null ? 0 : status.hashCode());
            result = 31 * result + new Boolean(valid).hashCode();
            result = 31 * result + (productName == null ? 0 : productName.hashCode());
            result = 31 * result + (productEditionName == null ? 0 : productEditionName.hashCode());
            result = 31 * result + (productVersion == null ? 0 : productVersion.hashCode());
            result = 31 * result + (type == null ? 0 : type.hashCode());
            if (properties != null) {
                Iterator it = properties.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next();
                    result = 31 * result + (entry.getValue() == null ? 0 : entry.getValue().hashCode());
                }
            }
            return result;
        }

        /**
         * Static setters used by buildInfo to fill a new Info.
         */
        public static void setProductName(Info info, String s) {
            info.setProductName(s);
        }

        public static void setProductEditionName(Info info, String s) {
            info.setProductEditionName(s);
        }

        public static void setProductVersion(Info info, String s) {
            info.setProductVersion(s);
        }

        public static void setExpirationDate(Info info, Date d) {
            info.setExpirationDate(d);
        }

        public static void putProperty(Info info, String name, String value) {
            info.putProperty(name, value);
        }

        public static void setType(Info info, String s) {
            info.setType(s);
        }

        public static void setValid(Info info, boolean v) {
            info.setValid(v);
        }

        public static void setStatus(Info info, String s) {
            info.setStatus(s);
        }

        public static void setActivationKey(Info info, String key) {
            info.setActivationKey(key);
        }
    }

    /**
     * Maps each character c at position i to (c - 1) XOR i, because subtraction binds tighter than
     * XOR; for example, code 100 at position 2 becomes 99 XOR 2 = 97. The position counter is a
     * char, so it wraps after 65536 characters.
     */
    public static String decode(String s) {
        char[] chars = new char[s.length()];
        s.getChars(0, s.length(), chars, 0);
        char key = 0;
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] - 1 ^ key++);
        }
        return new String(chars);
    }

}

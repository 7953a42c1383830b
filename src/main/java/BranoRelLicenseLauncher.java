import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.launch.HeadlessProtectionLauncher;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;

import branorel.common.license.License;

/**
 * Descendant of HeadlessProtectionLauncher that loads licensing data as a class resource
 * instead of searching for it in a file - see <code>HeadlessProtectionLauncher</code>
 *
 * @see          HeadlessProtectionLauncher
 */
public class BranoRelLicenseLauncher extends HeadlessProtectionLauncher {

    /**
     * A Class instance that will be passed to the license reader's setClassForLoadLicenseResource method.
     * @see LicenseReader
     */
    private final Class resourceClass;

    /**
     * A LicenseSession instance supplied at construction.
     */
    private final License.LicenseSession licenseSpec;

    /**
     * Constructs a valid instance of BranoRelLicenseLauncher from specified parameters.
     * @param licenseSpec a valid <code>LicenseSession</code> object
     * @param pConfig a valid <code>ProtectionLauncherConfig</code>
     * @param pLicenseReader a valid <code>LicenseReader</code>
     * @param resClass a valid <code>Class</code> object
     */
    public BranoRelLicenseLauncher(License.LicenseSession licenseSpec, ProtectionLauncherConfig pConfig,
                                                    LicenseReader pLicenseReader, Class resClass)
    {
        super(pConfig, pLicenseReader);
        this.licenseSpec = licenseSpec;
        // Not checked for null here; it is only read later in initLicenseReader.
        this.resourceClass = resClass;
    }

    /**
     * Creates and returns a new ContextLicenseHost bound to the current license reader and listener.
     * @return instance of LicenseHost
     * @see License.ContextLicenseHost
     */
    public LicenseHost createLicenseHost() {
        // Binds the host to the reader and listener the launcher holds at call time.
        return new License.ContextLicenseHost(fLicenseReader, fLicenseListener);
    }

    /**
     * Creates a LicenseDataReader instance.
     * @return LicenseReader descendant
     * @see License.LicenseDataReader
     */
    public LicenseReader createLicenseReader() {
        return new License.LicenseDataReader();
    }

    /**
     * Configures the reader to load the license as a resource of the given class and not from a file.
     * @see License.LicenseDataReader
     */
    public void initLicenseReader() {
        // Base setup runs first, so the two resource settings below are applied after it and are
        // the last ones set on the reader.
        super.initLicenseReader();
        fLicenseReader.setClassForLoadLicenseResource(resourceClass);
        // With file search turned off, the license has to come from the resource of resourceClass.
        fLicenseReader.setSearchLicenseInFile(false);
    }
}

// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub;

/**
 * Names and version of the protected product, as the launcher configuration gives them.
 */
public class ProductInfo {

    private final String fShortName;
    private final String fEdition;
    private final int fMajorVersion;
    private final int fMinorVersion;

    public ProductInfo(String shortName, String edition, int majorVersion, int minorVersion) {
        fShortName = shortName;
        fEdition = edition;
        fMajorVersion = majorVersion;
        fMinorVersion = minorVersion;
    }

    public String getShortName() {
        return fShortName;
    }

    public String getEdition() {
        return fEdition;
    }

    public String getProductEditionName(String edition) {
        // the stand-in configuration names an edition by its id
        return edition;
    }

    public int getMajorVersion() {
        return fMajorVersion;
    }

    public int getMinorVersion() {
        return fMinorVersion;
    }
}

// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub.launch;

import com.jp.protection.pub.ProductInfo;

import java.io.IOException;

/**
 * Makes the launcher configuration of a product. The stand-in decrypts nothing: it keeps the key and algorithm
 * it is given and configures the product by its id alone, with the license file named after it.
 */
public class ProtectionLauncherConfigReader {

    private String fDecryptKeyBytes;
    private String fSecurityAlgorithm;
    private boolean fVerbose = true;

    public void setDecryptKeyBytes(String value) {
        fDecryptKeyBytes = value;
    }

    public void setSecurityAlgorithm(String value) {
        fSecurityAlgorithm = value;
    }

    public void setVerbose(boolean value) {
        fVerbose = value;
    }

    public ProtectionLauncherConfig read(Class resourceClass, String productID) throws IOException {
        return new ProtectionLauncherConfig(new ProductInfo(productID, null, 0, 0), productID + ".lic");
    }
}

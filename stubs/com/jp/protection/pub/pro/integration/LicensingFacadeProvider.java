// Stand-in for the licence-server side of the outside licence runtime: a licence server always refuses.
package com.jp.protection.pub.pro.integration;

import dev.entities.Customer;

import java.util.Map;

/**
 * Gives the facade of the vendor's licensing service. The stand-in knows no such service:
 * it has no providers, and the facade it gives refuses every request.
 */
public class LicensingFacadeProvider {

    protected static final String MSG_REFUSED = "The licensing service stand-in grants no license.";

    /**
     * @return false: the stand-in has no provider of an online licensing service
     */
    public static boolean hasProviders() {
        return false;
    }

    /**
     * @param providerName the provider asked for, or null for the default one
     */
    public static LicensingFacade getLicensingFacade(String providerName) {
        return new LicensingFacade() {
            public LicensingFacadeResult getLicense(LicenseDescr licenseDescr, Customer customer, String login,
                    String password, Map arguments) {
                return refuse();
            }

            public LicensingFacadeResult getLicense(String serialNumber, Customer customer, String login,
                    String password, Map arguments) {
                return refuse();
            }

            public LicensingFacadeResult activateLicense(byte[] licenseBytes, Customer customer, String activationKey,
                    String login, String password, Map arguments) {
                return refuse();
            }

            public LicensingFacadeResult deactivateLicense(byte[] licenseBytes, String activationKey,
                    String deactivationKey, String login, String password, Map arguments) {
                return refuse();
            }
        };
    }

    protected static LicensingFacadeResult refuse() {
        return new LicensingFacadeResult(LicensingFacadeResult.RESULT_REFUSED, MSG_REFUSED, null);
    }
}

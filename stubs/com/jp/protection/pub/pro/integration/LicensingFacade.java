// Stand-in for the licence-server side of the outside licence runtime: a licence server always refuses.
package com.jp.protection.pub.pro.integration;

import dev.entities.Customer;

import java.util.Map;

/**
 * The vendor's licensing service: evaluation licenses, licenses by serial number, activation
 * and deactivation.
 */
public interface LicensingFacade {

    LicensingFacadeResult getLicense(LicenseDescr licenseDescr, Customer customer, String login, String password,
            Map arguments);

    LicensingFacadeResult getLicense(String serialNumber, Customer customer, String login, String password,
            Map arguments);

    LicensingFacadeResult activateLicense(byte[] licenseBytes, Customer customer, String activationKey, String login,
            String password, Map arguments);

    LicensingFacadeResult deactivateLicense(byte[] licenseBytes, String activationKey, String deactivationKey,
            String login, String password, Map arguments);
}

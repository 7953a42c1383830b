// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.security;

/**
 * Chooses the security provider of the licence runtime. The stand-in decrypts nothing; it only keeps the choice.
 */
public class SecurityProviderFactory {

    private static boolean useBouncyCastleSecurityProvider = false;

    public static void setUseBouncyCastleSecurityProvider(boolean value) {
        useBouncyCastleSecurityProvider = value;
    }
}

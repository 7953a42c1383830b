// Stand-in for the outside licence runtime: it never finds or accepts a licence.
package com.jp.protection.pub;

import java.util.Collection;

/**
 * A license as read by a license reader.
 */
public interface License {

    String getProductEdition();

    Collection getPropertyNames();

    String getProperty(String name, String deft);

    int getLicenseType();
}

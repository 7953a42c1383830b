/*
 * Fixes the set of permission names the ACL code accepts. They are loaded once into a static
 * Vector when the class initialises; isValid checks membership and getPermissions hands out that
 * same list.
 */
package telnovan.es.db;

import java.util.Vector;

/**
 * AclPermission is used to store user access permissions.
 *
 */
public class AclPermission
{
    // permission types
    public static final String NONE = "NONE";
    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String HEAD = "HEAD";
    public static final String BROWSE = "BROWSE";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    public static final String ALL = "ALL";

    // permission list
    private static Vector validPermissions = null;

    // static initialization
    static {
        validPermissions = new Vector ();
        validPermissions.addElement (NONE);
        validPermissions.addElement (GET);
        validPermissions.addElement (POST);
        validPermissions.addElement (HEAD);
        validPermissions.addElement (BROWSE);
        validPermissions.addElement (PUT);
        validPermissions.addElement (DELETE);
        validPermissions.addElement (ALL);
    }


    public static boolean isValid (String permission)
    {
        // Vector.contains compares with equals, so the match is case-sensitive: "GET" is valid,
        // "get" is not.
        return validPermissions.contains (permission);
    }

    public static Vector getPermissions ()
    {
        // Returns the shared list itself, so a caller that adds or removes elements changes what
        // isValid accepts.
        return validPermissions;
    }
}

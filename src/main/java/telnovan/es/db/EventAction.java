/*
 * Maps each supported action name to the fully qualified name of the event class for it, in a
 * table that the static initializer builds once. isValid and getClass are plain lookups on that
 * table. The table holds six entries, and nothing in this class adds to it afterwards.
 */
package telnovan.es.db;

import java.util.Hashtable;

public class EventAction {

  //------------------------------------------------------------------------------------------
  //
  //  CONSTANTS
  //
  //------------------------------------------------------------------------------------------

  public static final String EMAIL               = "EMAIL";
  public static final String URL                 = "URL";
  public static final String URL2                = "URL2";
  public static final String LICENSE             = "LICENSE";
  public static final String NATIVE              = "NATIVE";
  public static final String GARBAGECOLLECTION   = "GARBAGECOLLECTION";

  /**
   * Class names are only stored as strings here; this class neither loads nor checks them.
   */
  private static final String EMAIL_EVENT_CLASS = "telnovan.es.event.EMailEvent";
  private static final String URL_EVENT_CLASS = "telnovan.es.event.URLEvent";
  private static final String URL2_EVENT_CLASS = "telnovan.es.event.URLEvent2";
  private static final String LICENSE_EVENT_CLASS = "telnovan.es.event.LicenseEvent";
  private static final String NATIVE_EVENT_CLASS = "telnovan.es.event.NativeEvent";
  private static final String GARBAGE_COLLECTION_EVENT_CLASS = "telnovan.es.event.GarbageCollectionEvent";

  //------------------------------------------------------------------------------------------
  //
  //  ATTRIBUTES
  //
  //------------------------------------------------------------------------------------------

  // event action class table.
  private static Hashtable actionClasses = null;

  //------------------------------------------------------------------------------------------
  //
  //  INITIALIZERS
  //
  //------------------------------------------------------------------------------------------

  // static initializer.
  static {

    // create hash table.
    actionClasses = new Hashtable();

    // add events.
    actionClasses.put(EMAIL, EMAIL_EVENT_CLASS);
    actionClasses.put(URL, URL_EVENT_CLASS);
    actionClasses.put(URL2, URL2_EVENT_CLASS);
    actionClasses.put(LICENSE, LICENSE_EVENT_CLASS);
    actionClasses.put(NATIVE, NATIVE_EVENT_CLASS);
    actionClasses.put(GARBAGECOLLECTION, GARBAGE_COLLECTION_EVENT_CLASS);
  }

  //------------------------------------------------------------------------------------------
  //
  //  STATIC METHODS
  //
  //------------------------------------------------------------------------------------------

  public static boolean isValid(String action) {
    // Matching is exact and case-sensitive, so "email" is not valid while "EMAIL" is. Hashtable
    // rejects null keys, so a null action throws NullPointerException.
    return actionClasses.containsKey(action);
  }

  public static String getClass(String action) {
    // Returns null for an unknown action. For example, getClass("EMAIL") gives
    // "telnovan.es.event.EMailEvent" and getClass("SMS") gives null. This static overload takes a
    // String and is separate from Object.getClass().
    return (String) actionClasses.get(action);
  }
}

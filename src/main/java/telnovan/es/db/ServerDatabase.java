/*
 * Holds the server's user, group, access-control, event and notification databases in static
 * fields, and answers authentication and authorization questions from them. One instance must be
 * constructed first, because the constructor is what assigns the static databases. After that,
 * load fills the four file-backed ones, and every static lookup reads them. Authentication sends a
 * user either to the local user records or to a pluggable policy registered through
 * setNativeAuthPolicy. Authorization and the security-disabled check look up the access record for
 * an application path; when that record decides nothing, they retry on the parent path until the
 * root "/" is reached.
 */
package telnovan.es.db;

import telnovan.es.security.AuthPolicy;
import telnovan.es.util.ProjectUtil;
import telnovan.es.util.URLUtil;

import java.util.StringTokenizer;
import java.util.Vector;

import branorel.graphics.NFParseStream;
import branorel.util.NFBase64;
import branorel.util.NFDebug;

public class ServerDatabase
{

// variables

	private static RuntimeDatabase userDatabase = null;
	private static RuntimeDatabase groupDatabase = null;
	private static RuntimeDatabase aclDatabase = null;
	private static RuntimeDatabase eventDatabase = null;
	/**
	 * Unlike the other four, this database gets no file name and is not filled by load, so it
	 * starts empty each time the constructor runs.
	 */
	private static Database notificationDatabase = null;

	/**
	 * Set only after the policy and its argument have both been assigned, so a first call to
	 * setNativeAuthPolicy that throws leaves native authentication off. While this is false,
	 * native users always fail authentication and getNativeUserListing returns null.
	 */
	private static boolean nativeAuthConfigured = false;
	private static AuthPolicy nativeAuthPolicy = null;
	private static String nativeAuthArgument = null;

// constructors

   /**
	* Constructor.
	*/

	public ServerDatabase(String userFilename, String groupFilename, String aclFilename, String eventFilename)
	{
		// The constructor writes static fields, so each new instance replaces the databases that
		// every static method sees. The files are only named here; they are read later by load.
		userDatabase = new RuntimeDatabase(userFilename);
		groupDatabase = new RuntimeDatabase(groupFilename);
		aclDatabase = new RuntimeDatabase(aclFilename);
		eventDatabase = new RuntimeDatabase(eventFilename);
		notificationDatabase = new Database();
	}

// public methods

   /**
	*	Load initial database records.
	*	
	* @exception Exception If a database cannot be loaded
	*/

	public static void load() throws Exception
	{
		// The four loads run in this order and the first failure propagates, which leaves the
		// later databases unloaded.
		NFDebug.print(4L, "loading user database...");
		userDatabase.load();
		NFDebug.print(4L, "done");

		NFDebug.print(4L, "loading group database...");
		groupDatabase.load();
		NFDebug.print(4L, "done");

		NFDebug.print(4L, "loading acl database...");
		aclDatabase.load();
		NFDebug.print(4L, "done");

		NFDebug.print(4L, "loading event database...");
		eventDatabase.load();
		NFDebug.print(4L, "done");
	}

   /**
	*	Set the native authentication policy.
	*	
	* @param className Class name of the authentication policy
	*
	* @param publicArgument Argument passed to the authentication policy
	*
	* @exception ClassNotFoundException If the policy class cannot be found or created
	*/

	public static void setNativeAuthPolicy(String className, String publicArgument) throws ClassNotFoundException, InstantiationException, IllegalAccessException
	{
		// Class.newInstance needs a public no-argument constructor, and a class that does not
		// implement AuthPolicy fails the cast with ClassCastException.
		nativeAuthPolicy = (AuthPolicy) Class.forName(className).newInstance();
		// A null argument throws NullPointerException here, after the policy has already been
		// replaced but before the flag is set.
		nativeAuthArgument = new String(publicArgument);
		nativeAuthConfigured = true;
	}

   /**
	*	Get the user database.
	*	
	* @return User database
	*/

	public static RuntimeDatabase getUserDatabase()
	{
		return userDatabase;
	}

   /**
	*	Get the group database.
	*	
	* @return Group database
	*/

	public static RuntimeDatabase getGroupDatabase()
	{
		return groupDatabase;
	}

   /**
	*	Get the access control list database.
	*	
	* @return Access control list database
	*/

	public static RuntimeDatabase getAclDatabase()
	{
		return aclDatabase;
	}

   /**
	*	Get the event database.
	*	
	* @return Event database
	*/

	public static RuntimeDatabase getEventDatabase()
	{
		return eventDatabase;
	}

   /**
	*	Get the notification database.
	*	
	* @return Notification database
	*/

	public static Database getNotificationDatabase()
	{
		return notificationDatabase;
	}

   /**
	*	Get the administrator user name.
	*	
	* @return Administrator user name
	*/

	public static String getAdminUserName()
	{
		// authorizeUser grants this exact name every method on every path, and authenticateAdmin
		// checks it only against the local records.
		return "Admin";
	}

   /**
	*	Get the scheduler user name.
	*	
	* @return Scheduler user name
	*/

	public static String getSchedulerUserName()
	{
		// authorizeUser matches this name exactly to allow GET and HEAD. authenticateLocalUser
		// compares this user's stored password with the Base64 form of the password instead of a
		// genKeyString value.
		return "Scheduler";
	}

   /**
	*	Get the anonymous user name.
	*	
	* @return Anonymous user name
	*/

	public static String getAnonymousUserName()
	{
		return "AnonymousNCSUser";
	}

   /**
	*	Get the anonymous user password.
	*	
	* @return Anonymous user password
	*/

	public static String getAnonymousUserPassword()
	{
		return "AnonymousNCSUser";
	}

   /**
	*	Get the developer group name.
	*	
	* @return Developer group name
	*/

	public static String getDeveloperGroupName()
	{
		return "Developer";
	}

   /**
	*	Get the developer application name.
	*	
	* @return Developer application name
	*/

	public static String getDeveloperApplicationName()
	{
		return "/Developer";
	}

   /**
	*	Get the projects application name.
	*	
	* @return Projects application name
	*/

	public static String getProjectsApplicationName()
	{
		String name = ProjectUtil.PROJECTS;
		// Drops at most one trailing slash: a value of "/Projects/" gives "/Projects", and
		// "/Projects//" gives "/Projects/".
		if (name.endsWith("/"))
		{
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}

   /**
	*	Get the root application name.
	*	
	* @return Root application name
	*/
	public static String getRootApplicationName()
	{
		// Both parent walks, in isSecurityDisabled and authorizeUser, stop at the literal "/", so
		// this value ends every recursion.
		return "/";
	}

   /**
	*	Get whether a user name is valid.
	*	
	* @param name User name to check
	*
	* @return Whether the user name is valid
	*/

	public static boolean isValidUserName(String name)
	{
		return (userDatabase.isValid(name));
	}

   /**
	*	Get whether a group name is valid.
	*	
	* @param name Group name to check
	*
	* @return Whether the group name is valid
	*/

	public static boolean isValidGroupName(String name)
	{
		return (groupDatabase.isValid(name));
	}

   /**
	*	Get whether a user is a member of the group.
	*	
	* @param groupName Name of the group containing the user
	*
	* @param userName User name to check for membership in the group
	*
	* @return Whether the user is a member of the group
	*/

	public static boolean isValidGroupMember(String groupName, String userName)
	{
		try
		{
			// A missing group makes select throw DatabaseException, which is reported as not a
			// member. A present group is checked by looking the user name up among its member
			// keys.
			GroupRecord groupRecord = (GroupRecord) groupDatabase.select(groupName);
			return (groupRecord.m_userMembers.isValid(userName));
		}
		catch (DatabaseException e)
		{
			return false;
		}
	}

   /**
	*	Get whether security is disabled for an application.
	*	
	* @param applicationName Application name to check
	*
	* @return Whether security is disabled
	*/

	public static boolean isSecurityDisabled(String applicationName)
	{
		boolean disabled = false;

		try
		{
			// The nearest access record on the path decides, so its flag is returned even if an
			// ancestor's record says otherwise.
			AclRecord record = (AclRecord) aclDatabase.select(applicationName);
			disabled = record.m_disableSecurity;

			if (disabled)
			{
				NFDebug.print(524288L, "SECURITY DISABLED (DisableSecurity, true): [" + applicationName + "]");
			}
			else
			{
				NFDebug.print(524288L, "SECURITY ENABLED (DisableSecurity, false): [" + applicationName + "]");
			}
		}
		catch (DatabaseException e1)
		{
			// With no record for this path, the parent is tried instead. For example, "/a/b" with
			// no record and "/a" marked disabled gives true. The recursion ends only at a found
			// record or at exactly "/", so repeated getParent calls must eventually produce "/".
			if (!applicationName.equals("/"))
			{
				disabled = ServerDatabase.isSecurityDisabled(URLUtil.getParent(applicationName));
			}
			else
			{
				// No access record anywhere up to the root leaves security enabled.
				NFDebug.print(524288L, "SECURITY ENABLED (insufficient information): [" + applicationName + "]");
				disabled = false;
			}
		}

		return disabled;
	}

   /**
	*	Use hierarchical acess control policy to authorize a user for an
	*	application and method combination.
	*	
	* @param userName User name to be authorized
	*
	* @param applicationName Application name to check
	*
	* @param methodName Method name to check
	*
	* @return Whether the user has access to the application under the method
	*/

/*
**
** Authorize user function:
**
** if (not enough access information) {
**	check parent
** }
** else {
**	if (user processing is authorized) {
**		return authorized
**	}
**	foreach group to which the user belongs {
**		if (group processing is authorized) {
**			return authorized
**		}
**	}
**	if (all processing is authorized) {
**		return authorized
**	}
**	else if (all processing has permissions) {
**		return unauthorized
**	}
**	else {
**		check parent
**	}
** }
**
*/

	public static boolean authorizeUser(String userName, String applicationName, String methodName)
	{
		// Set by the group loop when a member group allows the method. The allow is reported only
		// after every group has been checked, because a later denying group still wins.
		boolean allowed = false;
		// permissionName and groupName only feed the log line for a group allow.
		String permissionName = "Unknown";

		// admin and scheduler special case

		if (userName.equals(ServerDatabase.getAdminUserName()))
		{
			NFDebug.print(524288L, "ALLOW ACCESS (" + ServerDatabase.getAdminUserName() + "): " + "[" + userName + "] [" + applicationName + "] [" + methodName + "]");
			return true;
		}
		else if (userName.equals(ServerDatabase.getSchedulerUserName()) == true && (methodName.equals("GET") || methodName.equals("HEAD")))
		{
			NFDebug.print(524288L, "ALLOW ACCESS (" + ServerDatabase.getSchedulerUserName() + "): " + "[" + userName + "] [" + applicationName + "] [" + methodName + "]");
			return true;
		}

		// user access

		try
		{
			// Only the record for this exact path is fetched. A missing one throws to the outer
			// catch, which moves the check to the parent path. The scheduler reaches this point
			// for methods other than GET and HEAD and is treated like any other user.
			AclRecord aclRecord = (AclRecord) aclDatabase.select(applicationName);

			try
			{
				// A user with no entry in this record throws DatabaseException, which is caught
				// below so the decision moves to the groups. For an entry, NONE is tested before
				// ALL, so an entry holding both denies. Any non-empty list lacking NONE, ALL and
				// the method denies at once, without consulting groups or the parent.
				AclAccessRecord userRecord = (AclAccessRecord) aclRecord.m_accessUsers.select(userName);

				// no user permissions

				if (userRecord.m_permissions.size() == 0)
				{
					// break out to check user group access
				}

				// explicit deny user access

				else if (userRecord.m_permissions.isValid("NONE"))
				{
					NFDebug.print(524288L, "DENY ACCESS (USER, " + userRecord.getPrimaryKey() + ", NONE): " + "[" + userName + "] [" + applicationName + "] [" + methodName + "]");
					return false;
				}

				// explicit grant all access

				else if (userRecord.m_permissions.isValid("ALL"))
				{
					NFDebug.print(524288L, "ALLOW ACCESS (USER, " + userRecord.getPrimaryKey() + ", ALL): " + "[" + userName + "] [" + applicationName + "] [" + methodName + "]");
					return true;
				}

				// explicit allow user access

				else if (userRecord.m_permissions.isValid(methodName))
				{
					NFDebug.print(524288L, "ALLOW ACCESS (USER, " + userRecord.getPrimaryKey() + ", " + methodName + "): " + "[" + userName + "] [" + applicationName + "] [" + methodName + "]");
					return true;
				}

				// implicit deny user access

				else
				{
					NFDebug.print(524288L, "DENY ACCESS (USER, " + userRecord.getPrimaryKey() + ", IMPLICIT): " + "[" + userName + "] [" + applicationName + "] [" + methodName + "]");
					return false;
				}
			}

			// no authorization record for user access

			catch (DatabaseException e2)
			{
				// no access decision has been made for this user
			} 

			// foreach group to which user belongs

			String groupName = "Unknown";

			// Every group entry in the record is scanned, and groups the user is not in are
			// skipped. A member group with NONE, or with a non-empty list lacking the method,
			// returns false immediately, even after an earlier group allowed; empty lists are
			// ignored. Example: the user is in G1 with GET and in G2 with PUT, method GET; the
			// result is false.
			Vector vector = aclRecord.m_accessGroups.selectAllRecords();

			for (int i = 0; i < vector.size(); i++)
			{
				AclAccessRecord groupRecord = (AclAccessRecord) vector.elementAt(i);

				// is user a member of this group

				if (ServerDatabase.isValidGroupMember(groupRecord.getPrimaryKey(), userName) == true)
				{
					// no group permissions

					if (groupRecord.m_permissions.size() == 0)
					{
						// break out of group security check
					}

					// explicit deny group access

					else if (groupRecord.m_permissions.isValid("NONE"))
					{
						NFDebug.print(524288L, "DENY ACCESS (GROUP, " + groupRecord.getPrimaryKey() + ", NONE): " + "[" + userName + "] [" + applicationName + "] [" + methodName + "]");
						return false;
					}

					// explicit allow all access

					else if (groupRecord.m_permissions.isValid("ALL"))
					{
						allowed = true;
						groupName = groupRecord.getPrimaryKey();
						permissionName = "ALL";

						// break out of group security check
					}

					// explicit allow group access

					else if (groupRecord.m_permissions.isValid(methodName))
					{
						allowed = true;
						groupName = groupRecord.getPrimaryKey();
						permissionName = methodName;

						// break out of group security check
					}

					// implicit deny group access

					else
					{
						NFDebug.print(524288L, "DENY ACCESS (GROUP, " + groupRecord.getPrimaryKey() + ", IMPLICIT): " + "[" + userName + "] [" + applicationName + "] [" + methodName + "]");
						return false;
					}
				}
			}

			// was there an explicit allow user group access

			if (allowed)
			{
				NFDebug.print(524288L, "ALLOW ACCESS (GROUP, " + groupName + ", " + permissionName + "): " + "[" + userName + "] [" + applicationName + "] [" + methodName + "]");
				return true;
			}

			// all access

			else
			{
				// no permissions for all

				if (aclRecord.m_accessAll.m_permissions.size() == 0)
				{
					// fall through to parent check
				}

				// explicit deny all access

				else if (aclRecord.m_accessAll.m_permissions.isValid("NONE"))
				{
					// The everyone entry is reached only when neither the user nor any member
					// group decided. An empty list there leaves the try block and sends the check
					// to the parent. A non-empty list decides here, in the same NONE, ALL, method,
					// implicit-deny order.
					NFDebug.print(524288L, "DENY ACCESS (ALL, " + aclRecord.m_accessAll.getPrimaryKey() + ", NONE): " + "[" + userName + "] [" + applicationName + "] [" + methodName + "]");
					return false;
				}

				// explicit grant all access

				else if (aclRecord.m_accessAll.m_permissions.isValid("ALL"))
				{
					NFDebug.print(524288L, "ALLOW ACCESS (ALL, " + aclRecord.m_accessAll.getPrimaryKey() + ", ALL): " + "[" + userName + "] [" + applicationName + "] [" + methodName + "]");
					return true;
				}

				// explicit allow all access

				else if (aclRecord.m_accessAll.m_permissions.isValid(methodName))
				{
					NFDebug.print(524288L, "ALLOW ACCESS (ALL, " + aclRecord.m_accessAll.getPrimaryKey() + ", " + methodName + "): " + "[" + userName + "] [" + applicationName + "] [" + methodName + "]");
					return true;
				}

				// implicit deny all access

				else
				{
					NFDebug.print(524288L, "DENY ACCESS (ALL, " + aclRecord.m_accessAll.getPrimaryKey() + ", IMPLICIT): " + "[" + userName + "] [" + applicationName + "] [" + methodName + "]");
					return false;
				}
			}
		}
		catch (DatabaseException e3)
		{
			// authorization record not found
		}

		// no access decision was made at this level, check the parent

		if (applicationName.equals("/"))
		{
			// no access is allowed under the global application
		   // name "/" unless it is explicitly granted

			NFDebug.print(524288L, "DENY ACCESS (insufficient information): " + "[" + userName + "] [" + applicationName + "] [" + methodName + "]");
			// The root has no parent, so a request that no record on the path decides is denied
			// here.
			return false;
		}
		else
		{
			// Example: GET on "/a/b", with no record for "/a/b" and an everyone entry with GET on
			// "/a", recurses to "/a" and is allowed there.
			return ServerDatabase.authorizeUser(userName, URLUtil.getParent(applicationName), methodName);
		}
	}

   /**
	*	Authenticate a user by password.
	*	
	*	If the user is native, then authenticate form the native authentication policy.
	*	If the user is local, authenticate from the local database.
	*	
	* @param userName User name to be authenticated
	*
	* @param password Password to check
	*
	* @return Whether the user then password combination is valid
	*/

	public static boolean authenticateUser(String userName, String password)
	{
		boolean authenticated = false;

		// Only users found in the user records with the native flag false are checked locally.
		// Native users and names with no record at all go to the native policy, which rejects
		// everyone when none is configured.
		if (isLocalUser(userName) == true)
		{
			authenticated = ServerDatabase.authenticateLocalUser(userName, password);
		}
		else
		{
			authenticated = ServerDatabase.authenticateNativeUser(userName, password);
		}

		return authenticated;
	}


   /**
	*	Authenticate the admin user by password.
	*	
	* @param password Password to check
	*
	* @return Whether the admin user then password combination is valid
	*/

	public static boolean authenticateAdmin(String password)
	{
		// Always uses the local records, even when the admin record is flagged native.
		return (authenticateLocalUser(getAdminUserName(), password));
	}

   /**
	*	Get the native user name listing.
	*	
	* @return Native user name listing
	*/

	public static Vector getNativeUserListing()
	{
		String listing[] = null;
		Object original = null;

		// Returns null when no policy is configured or when the policy returns null; otherwise it
		// returns a vector, possibly empty.
		if (nativeAuthConfigured == true)
		{
			listing = nativeAuthPolicy.getUserListing(nativeAuthArgument);

			if (listing == null)
			{
				return null;
			}

			Vector vector = new Vector();

			for (int i = 0; i < listing.length; ++i)
			{
				String s = listing[i];
				// Each entry is split on "|", and trailing delimiters yield no token. So "name|"
				// has one token and becomes "name|Unknown", "name| " has a blank second token and
				// becomes "name| Unknown", and "name|Full" is kept unchanged. Entries with no
				// tokens or with more than two are dropped.
				StringTokenizer tokenizer = new StringTokenizer(s, "|");

				if (tokenizer.countTokens() == 1)
				{
					vector.addElement(s + "Unknown");
				}
				else if (tokenizer.countTokens() == 2)
				{
					// Skips the first token so that the next call reads the second.
					tokenizer.nextToken();

					if (tokenizer.nextToken().trim().length() == 0)
					{
						s += "Unknown";
					}

					vector.addElement(s);
				}
			}

			return vector;
		}

		return null;
	}

// private methods

   /**
	*	Get whether a user name is a local user.
	*	
	* @param userName User name to check
	*
	* @return Whether the user name is a local user
	*/

	private static boolean isLocalUser(String userName)
	{
		boolean local = true;

		try
		{
			// A record flagged native, or no record at all, makes the user non-local.
			UserRecord record = (UserRecord) userDatabase.select(userName);
			if (record.m_isNative)
			{
				local = false;
			}
		}
		catch (DatabaseException e)
		{
			// unknown users are not local
			local = false;
		}

		return local;
	}

   /**
	*	Authenticate using the local database a user by password.
	*	
	* @param userName User name to be authenticated
	*
	* @param password Password to check
	*
	* @return Whether the user then password combination is valid
	*/

	private static boolean authenticateLocalUser(String userName, String password)
	{
		// Starts true and is cleared by a mismatch or by any exception, including a missing user
		// record, so failures return false instead of throwing.
		boolean authenticated = true;

		try
		{
			UserRecord userRecord = (UserRecord) userDatabase.select(userName);

			String encryptedPassword = null;

			// For the scheduler, the stored value is compared with the Base64 form of the
			// password. For every other user, it is compared with a value genKeyString derives
			// from both the name and the password.
			if (userName.equals(ServerDatabase.getSchedulerUserName()))
			{
				encryptedPassword = NFBase64.encode(password);
			}
			else
			{
				encryptedPassword = NFParseStream.genKeyString(userName, password);
			}

			// The comparison is an exact, case-sensitive string match against the stored value.
			if (!userRecord.m_password.equals(encryptedPassword))
			{
				authenticated = false;
			}
		}
		catch (Exception e)
		{
			authenticated = false;
		}

		if (authenticated)
		{
			NFDebug.print(524288L, "AUTHENTICATION SUCCESSFUL (local user): " + userName);
		}
		else
		{
			NFDebug.print(524288L, "AUTHENTICATION FAILED (local user): " + userName);
		}

		return authenticated;
	}

   /**
	*	Authenticate using the native authentication policy a user by password.
	*	
	* @param userName User name to be authenticated
	*
	* @param password Password to check
	*
	* @return Whether the user then password combination is valid
	*/

	private static boolean authenticateNativeUser(String userName, String password)
	{
		if (nativeAuthConfigured == true)
		{
			// The stored public argument is passed on every call, and the user's own record, if
			// any, is not consulted.
			if (nativeAuthPolicy.isValidUser(userName, password, nativeAuthArgument))
			{
				NFDebug.print(524288L, "AUTHENTICATION SUCCESSFUL (native user): " + userName);
				return true;
			}

			NFDebug.print(524288L, "AUTHENTICATION FAILED (native user): " + userName);
			return false;
		}
		else
		{
			return false;
		}
	}
}

/*
 * Exception raised by the internal database layer. The three-argument form also records which user
 * and group were at fault; after the one-argument form both stay null.
 */
package telnovan.es.db;

// ==============================================================================
public class InternalDatabaseException
extends Exception
{
	// --------------------------------------------------------------------------
	/**
	* create an exception with a miscellaneous error message
	* @param message miscellaneous error message
	*/
	public InternalDatabaseException(String message)
	{
		// Leaves badUser and badGroup at their null defaults.
		super(message);
	}

	// --------------------------------------------------------------------------
	/**
	* create an exception with an error message and the offending user and group
	* @param message error message
	* @param user bad user
	* @param group bad group
	*/
	public InternalDatabaseException(String message, String user, String group)
	{
		super(message);
		// Either value may itself be null, so callers of getBadUser and getBadGroup must allow for
		// that.
		badUser = user;
		badGroup = group;
	}

	// --------------------------------------------------------------------------
	/**
	* return bad user value
	* @return bad user value, or null if none
	*/
	public String getBadUser()
	{
		return badUser;
	}

	// --------------------------------------------------------------------------
	/**
	* return bad group value
	* @return bad group value, or null if none
	*/
	public String getBadGroup()
	{
		return badGroup;
	}

	// ==========================================================================
	/**
	* bad user
	*/
	protected String badUser = null;
	/**
	* bad group
	*/
	protected String badGroup = null;

} // InternalDatabaseException

/*
 * Holds one user account: the user name used as key, a full name, an e-mail address, a flag
 * telling whether the native policy authenticates the user, and a stored password string. Local
 * records keep the password exactly as the caller supplies it, while native records always carry
 * an empty one. Records are Serializable and are compared by primary key alone.
 */
package telnovan.es.db;

import java.io.Serializable;

public class UserRecord implements RecordInterface, Serializable
{

// constants

	static final long serialVersionUID = 10L;

// variables

	private String m_userName = null;
	public String m_fullName = null;
	public String m_eMailAddress = null;
	public Boolean m_isNative = null;
	/**
	 * ServerDatabase compares this as-is with the encoded form of a login password, so it must be
	 * stored in that encoded form.
	 */
	public String m_password = null;

// constructor

   /**
	* Constructor.
	*/

	public UserRecord(String userName, String fullName, String eMailAddress, boolean isNative, String password)
	{
		// Each string is copied with new String, so none of the four may be null; the native flag
		// is boxed into a new Boolean.
		m_userName = new String(userName);
		m_fullName = new String(fullName);
		m_eMailAddress = new String(eMailAddress);
		m_isNative = new Boolean(isNative);
		m_password = new String(password);
	}

// factory methods

   /**
	*	Create a new local user record.
	*	
	* @param userName Name of the local user
	*
	* @param fullName Full name of the local user
	*
	* @param eMailAddress E-mail address of the local user
	*
	* @param password Encrypted password of the local user
	*
	* @return New local user record
	*/

	public static UserRecord createLocalUserRecord(String userName, String fullName, String eMailAddress, String password)
	{
		return new UserRecord(userName, fullName, eMailAddress, false, password);
	}

   /**
	*	Create a new native user record.
	*	
	* @param userName Name of the native user
	*
	* @param fullName Full name of the native user
	*
	* @param eMailAddress E-mail address of the native user
	*
	* @return New native user record
	*/

	public static UserRecord createNativeUserRecord(String userName, String fullName, String eMailAddress)
	{
		// ServerDatabase never compares this empty password for native users, because it sends
		// them to the native policy instead.
		return new UserRecord(userName, fullName, eMailAddress, true, "");
	}

// overridden methods

   /**
	*	Get the primary key for this user.
	*	
	* @return The primary key of this user
	*/

	@Override
	public String getPrimaryKey()
	{
		return (new String(m_userName));
	}

   /**
	*	Get a duplicate of this user.
	*	
	* @return A duplicate of this user
	*/

	@Override
	public RecordInterface dup()
	{
		// m_isNative is unboxed into the boolean parameter, so a null flag throws
		// NullPointerException.
		return (new UserRecord(m_userName, m_fullName, m_eMailAddress, m_isNative, m_password));
	}

   /**
	*	Get a string representation of this user.
	*	
	* @return A string representation of this user
	*/

	@Override
	public String toString()
	{
		// The fields are joined with ":" in declaration order, including the native flag as "true"
		// or "false" and the stored password.
		StringBuffer buffer = new StringBuffer();
		buffer.append(m_userName);
		buffer.append(":");
		buffer.append(m_fullName);
		buffer.append(":");
		buffer.append(m_eMailAddress);
		buffer.append(":");
		buffer.append(m_isNative.toString());
		buffer.append(":");
		buffer.append(m_password);
		return (buffer.toString());
	}

// public methods

   /**
	*	Get the user name of this user.
	*	
	* @return The user name of this user
	*/

	public String getUserName()
	{
		return m_userName;
	}

   /**
	*	Get the full name of this user.
	*	
	* @return The full name of this user
	*/

	public String getFullName()
	{
		return m_fullName;
	}

   /**
	*	Get the email address of this user.
	*	
	* @return The email address of this user
	*/

	public String getEMailAddress()
	{
		return m_eMailAddress;
	}

   /**
	*	Get the native flag of this user.
	*	
	* @return The native flag of this user
	*/

	public String getIsNative()
	{
		// Returns the flag as the text "true" or "false", not as a Boolean.
		return m_isNative.toString();
	}

   /**
	*	Get the stored password of this user.
	*	
	* @return The stored password of this user
	*/

	public String getPassword()
	{
		return m_password;
	}

   /**
	* Test equality with another object.
	*/

	@Override
	public boolean equals(Object o)
	{
		boolean result = false;

		// Equality holds against any RecordInterface with the same primary key, not only against
		// another UserRecord.
		if (o instanceof RecordInterface)
		{
			RecordInterface e = (RecordInterface)o;
			String primaryKey = e.getPrimaryKey();
			if (null == primaryKey && null == this.getPrimaryKey())
			{
				result = true;
			}
			else if (null != this.getPrimaryKey() && this.getPrimaryKey().equals(primaryKey))
			{
				result = true;
			}
		}

		return result;
	}
}

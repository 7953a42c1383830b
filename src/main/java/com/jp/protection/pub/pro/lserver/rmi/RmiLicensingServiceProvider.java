/*
 * Gives licensing clients access to a licensing server over Java RMI. The provider looks up the
 * remote server object once, by formatting an RMI name from its configured address, and keeps it.
 * Each created service is a server-side remote service wrapped in the nested adapter, which
 * forwards every call and turns RemoteException into an unchecked RuntimeException. Releasing a
 * service hands its remote ticket back to the same server. The message and name template come from
 * the static string table, so that table must be built before URL_FORMAT.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import com.jp.protection.pub.pro.lserver.BasicLicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.TimeoutHolder;

import dev.util.StringUtils;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * LicensingServiceProvider implementation based on RMI. 
 */
public class RmiLicensingServiceProvider extends BasicLicensingServiceProvider {

	/**
	 * Implementation of LicensingService based on RMI.
	 */
	public static class LicensingServiceImpl implements LicensingService, TimeoutHolder {
		/**
		 * Static, so one setting applies to every instance; in this document only the test's print
		 * method reads it.
		 */
		public static boolean verbose = false;
		
		/**
		 * The wrapped remote service is not checked for null here, so a null one fails on the
		 * first forwarded call.
		 */
		public LicensingServiceImpl(RemoteLicensingService remoteLicensingService) {
			this.fRemoteLicensingService = remoteLicensingService;
		}

		public RemoteLicensingService getRemoteLicensingService() {
			return this.fRemoteLicensingService;
		}
		
		/* (non-Javadoc)
		 * @see com.jp.protection.pub.pro.lserver.LicensingService#getLicense(com.jp.protection.pub.pro.lserver.LicenseData.Request, java.util.Map)
		 */
		public LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map attributes) {
			try {
				// Passes a fixed -1 as the remote method's third argument; the local interface has
				// no matching parameter.
				return this.fRemoteLicensingService.getLicense(request, attributes, -1);
			} catch (RemoteException exc) {
				// Keeps the RemoteException as the cause, so callers of the unchecked
				// LicensingService interface can still inspect it.
				throw new RuntimeException(exc);
			}
		}
	
		/* (non-Javadoc)
		 * @see com.jp.protection.pub.pro.lserver.LicensingService#lockLicense(com.jp.protection.pub.pro.lserver.LicenseData.Request, java.util.Map)
		 */
		public LicensingServiceResult lockLicense(LicenseData.Request request, Map attributes) {
			try {
				return this.fRemoteLicensingService.lockLicense(request, attributes);
			} catch (RemoteException exc) {
				throw new RuntimeException(exc);
			}
		}

		/* (non-Javadoc)
		 * @see com.jp.protection.pub.pro.lserver.LicensingService#canLockLicense(com.jp.protection.pub.pro.lserver.LicenseData.Request, java.util.Map)
		 */
		public LicensingServiceResult canLockLicense(LicenseData.Request request, Map attributes) {
			try {
				return this.fRemoteLicensingService.canLockLicense(request, attributes);
			} catch (RemoteException exc) {
				throw new RuntimeException(exc);
			}
		}

		/* (non-Javadoc)
		 * @see com.jp.protection.pub.pro.lserver.LicensingService#confirmLicenseLock(java.lang.String, java.util.Map)
		 */
		public LicensingServiceResult confirmLicenseLock(String ticket, Map attributes) {
			try {
				return this.fRemoteLicensingService.confirmLicenseLock(ticket, attributes);
			} catch (RemoteException exc) {
				throw new RuntimeException(exc);
			}
		}
		
		/* (non-Javadoc)
		 * @see com.jp.protection.pub.pro.lserver.LicensingService#unlockLicense(java.lang.String, java.util.Map)
		 */
		public LicensingServiceResult unlockLicense(String ticket, Map attributes) {
			try {
				return this.fRemoteLicensingService.unlockLicense(ticket, attributes);
			} catch (RemoteException exc) {
				throw new RuntimeException(exc);
			}
		}
		
		/** Returns associated timeout value. */
		public long getTimeout() {
			try {
				// Catches any Exception, not only RemoteException, and wraps it the same way as
				// the other forwarding methods.
				return this.fRemoteLicensingService.getTimeout();
			} catch (Exception exc) {
				throw new RuntimeException(exc);
			}
		}
		

		/** Associated RemoteLicensingService instance. */
		protected RemoteLicensingService fRemoteLicensingService;
	}
	
	
	public RemoteLicensingServer getRemoteLicensingServer() {		
		try {
			// Lazy lookup: the first success is cached, while a failed lookup leaves the field
			// null so the next call tries again.
			if (this.fRemoteLicensingServer == null) {
				// A null address is replaced by an empty string so that MessageFormat gets a
				// non-null argument {0}.
				String address = (this.fAddress != null)?this.fAddress:"";
				this.fRemoteLicensingServer = 
					(RemoteLicensingServer)Naming.lookup(URL_FORMAT.format(new Object[]{address}));
			}
		} catch (Throwable exc) {
			// Catching Throwable also wraps Errors raised during lookup, such as a
			// ClassCastException from the cast.
			throw new RuntimeException(exc);
		}
		return this.fRemoteLicensingServer;
	}

	
	// <context> implementation: BasicLicensingServiceProvider (start)
	/** Creates and returns new LicensingService. */
	protected LicensingService createLicensingServiceImpl(Map attributes) {
		// check if address is set
		if (StringUtils.noValue(this.fAddress)) {
			throw new IllegalStateException(
					decodedStrings[0]
				);
		}		

		// combine provider and user specific attributes
		Map svcAttributes = new HashMap();
		// Provider attributes go in first and caller attributes second, so the caller wins on
		// duplicate keys: provider {a=1, b=2} plus caller {b=3} gives {a=1, b=3}; the inherited
		// map must be non-null because HashMap.putAll rejects null.
		svcAttributes.putAll(this.fAttributes);
		if (attributes != null) {
			svcAttributes.putAll(attributes);
		}

		try {
			RemoteLicensingService remoteService = 
				getRemoteLicensingServer().createLicensingService(svcAttributes);
			return new LicensingServiceImpl(remoteService);
		} catch (RemoteException exc) {
			throw new RuntimeException(exc);
		}
	}

	/** Releases previously created service. */
	protected void releaseLicensingServiceImpl(LicensingService service) {
		try {
			// The cast requires that the service was created by this provider's
			// createLicensingServiceImpl; any other LicensingService fails with
			// ClassCastException.
			String ticket = ((LicensingServiceImpl)service).getRemoteLicensingService().getTicket();
			getRemoteLicensingServer().releaseLicensingService(ticket);
		} catch (RemoteException exc) {
			throw new RuntimeException(exc);
		}		
	}
	// <context> implementation: BasicLicensingServiceProvider (end)

	
	// member fields
	/** Associated RemoteLicensingServer. */
	protected RemoteLicensingServer fRemoteLicensingServer;

	
	// constants
	private static final String[] decodedStrings = {
			decode(""),
			decode(""),
		};

	/**
	 * Static fields are initialized in source order, so decodedStrings must stay declared above
	 * this line or the template would read a null array.
	 */
	public static final MessageFormat URL_FORMAT = new MessageFormat(decodedStrings[1]);

	/** Decodes a string obfuscated with a repeating five-value XOR key. */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key is picked by position modulo 5, so index 7 uses the key at slot 2, which is
			// 58, and the pattern repeats every five characters.
			switch (i % 5) {
				case 0:
					key = 71;
					break;
				case 1:
					key = 89;
					break;
				case 2:
					key = 58;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 92;
					break;
			}
			// XOR with the same key is its own inverse, so applying this loop twice returns the
			// input.
			chars[i] = (char)(chars[i] ^ key);
		}
		// Interning returns the JVM's canonical instance for equal contents.
		return new String(chars).intern();
	}
}

/*
 * A JUnit test for the RMI licensing provider: a static block registers the provider class with
 * LicensingServiceProviderFactory before any test runs. setUp creates a provider by its registered
 * name and turns on lock confirmation, and tearDown releases it. The test opens two services, then
 * runs canLockLicense, lockLicense and, when the first check returns 1, a second check,
 * confirmation, unlock and a final check, printing each result. All text comes from a table built
 * by two XOR passes when the class is initialized.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import com.jp.protection.pub.pro.lserver.BasicLicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicenseDataImpl;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceProvider;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;

import dev.util.StringUtils;

import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.HashMap;

import junit.framework.TestCase;

/** Some tests for RmiLicensingServiceProvider. */
public class TestRmiLicensingServiceProvider extends TestCase {
	/**
	 * Holds the provider class once loaded; the static block calls classForName only while this is
	 * still null.
	 */
	static Class rmiProviderClass;

	/* <static> */
	// register RMI-based provider
	static {
		try {
			LicensingServiceProviderFactory providerFactory = 
				LicensingServiceProviderFactory.getInstance();
			// Failures during registration are printed rather than rethrown, so class
			// initialization still completes.
			providerFactory.registerProvider(decode(decodeFirstPass("")), 
					(rmiProviderClass != null)?
							rmiProviderClass:
							(rmiProviderClass=classForName(
										decode(decodeFirstPass("")))),
					null, true
				);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}
	/* </static> */
	
	/* <TestCase> */
	@Override
	protected void setUp() throws Exception {
		// The cast below requires the factory to return a BasicLicensingServiceProvider subtype;
		// otherwise setUp throws ClassCastException.
		super.setUp();
		
		// create licensing service provider
		this.fLicensingServiceProvider = 
			LicensingServiceProviderFactory.getInstance().createProvider(
					decodedStrings[10], 
					null
				);
		((BasicLicensingServiceProvider)this.fLicensingServiceProvider).setConfirmLicenseLocks(
				true, null
			);
	} 

	@Override
	protected void tearDown() throws Exception {
		// Clearing the field keeps one test's provider from being reused by the next.
		this.fLicensingServiceProvider.release();
		this.fLicensingServiceProvider = null;
		
		super.tearDown();
	} 
	/* </TestCase> */
	
	protected void print(LicensingServiceResult result) {
		// The result code is printed without a line end; a message, if any, ends the line and
		// returns early unless verbose is set, so in verbose mode with a message an extra empty
		// line follows.
		System.out.print(decodedStrings[8] + LicensingServiceResultImpl.getResultStr(result.getResult()));
		if (result.getMessage() != null) {
			System.out.println(decodedStrings[9] + result.getMessage());
			if (RmiLicensingServiceProvider.LicensingServiceImpl.verbose == false) {
				return;
			}
		}
		System.out.println("");
	}


	// tests
	/** Performs some tests with lockLicense/confirmLicenseLock/unlockLicense methods
	 * (floating user licensing model) */
	public void testLicenseLockFloating() throws RemoteException {
		// create test request
		LicenseDataImpl.RequestImpl request = createRequest();
		// Only the licensing model differs from createRequest's defaults; the lock sequence itself
		// runs in testLicenseLock without the wait.
		request.setUserLicensingModel(4);

		testLicenseLock(request, false);
	}


	// Executes some tests for canLockLicense/lockLicense/confirmLicenseLock/unlockLicense methods.
	protected void testLicenseLock(LicenseData.Request request, boolean wait) throws RemoteException {
		// Captures the flag at the start; at the end, if it was set, StringUtils.verbose is
		// flipped.
		boolean verbose = RmiLicensingServiceProvider.LicensingServiceImpl.verbose;

		// create a couple of licensing services
		String userHost = null;
		try {
			// If the host lookup fails, userHost stays null and null is stored as the attribute
			// value, which HashMap accepts.
			userHost = InetAddress.getLocalHost().getHostAddress();
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		HashMap svcAttributes = new HashMap();
		svcAttributes.put(decodedStrings[2], userHost);
		LicensingService service = this.fLicensingServiceProvider.createLicensingService(svcAttributes);
		LicensingService pfcServer = this.fLicensingServiceProvider.createLicensingService(svcAttributes);
		// Only the first service is asserted to be non-null.
		this.assertTrue(
				decodedStrings[5], 
				service != null
			);
		
		try {
			// Map for canLock/lockLicense calls
			HashMap attributes = new HashMap();
			attributes.put(decodedStrings[2], userHost);

			// first step - find out whether lock is allowed
			System.out.println(decodedStrings[7]);
			LicensingServiceResult canLockResult = 
				service.canLockLicense(request, attributes);
			print(canLockResult);
			System.out.println(decodedStrings[4]);
			
			System.out.println(decodedStrings[1]);
			LicensingServiceResult lockResult = 
				service.lockLicense(request, attributes);
			print(canLockResult);
			System.out.println(decodedStrings[4]);

			// Everything from here on runs only when the first canLockLicense call returned result
			// code 1.
			if (canLockResult.getResult() == 1) {
				if (wait == true) {
					// wait 70 seconds
					try {
						System.out.println(decodedStrings[6]);
						// 70 * 1000 = 70000 milliseconds; any interruption is ignored and the
						// sequence continues.
						Thread.currentThread().sleep(70*1000);
					} catch (Exception exc) {}
				}
				
				// check possibility to lockLicense once again
				System.out.println(decodedStrings[7]);
				canLockResult = 
					service.canLockLicense(request, attributes);
				print(canLockResult);
				System.out.println(decodedStrings[4]);				

				// confirm lock
				System.out.println(decodedStrings[0]);
				// Confirmation and unlock both use the ticket carried by the lockLicense result.
				LicensingServiceResult confirmResult = service.confirmLicenseLock(lockResult.getTicket(), attributes);
				print(confirmResult);
				System.out.println(decodedStrings[4]);				

				// unlock
				System.out.println(decodedStrings[3]);
				LicensingServiceResult unlockResult = service.unlockLicense(lockResult.getTicket(), attributes);
				print(unlockResult);
				System.out.println(decodedStrings[4]);				

				// check possibility to lockLicense once again
				System.out.println(decodedStrings[7]);
				canLockResult = 
					service.canLockLicense(request, attributes);
				print(canLockResult);
				System.out.println(decodedStrings[4]);				
			}
		} finally {
			// release licensing services
			this.fLicensingServiceProvider.releaseLicensingService(pfcServer);
			this.fLicensingServiceProvider.releaseLicensingService(service);
		}

		if (verbose) {
			StringUtils.verbose = !StringUtils.verbose;
		}
	}
	
	protected LicensingServiceProvider fLicensingServiceProvider;

	/** Returns test license request data. */
	protected LicenseDataImpl.RequestImpl createRequest() {
		LicenseDataImpl.RequestImpl request = new LicenseDataImpl.RequestImpl();
		// set license number
		request.setLicenseNumber(decodedStrings[12]);
		// set product
		request.setProduct(decodedStrings[11]);
		// The request asks for a single copy of the license.
		request.setNumberCopies(1);
		return request;
	}

	/* <auxiliary> */
	static Class classForName(String className) {
		Class c = null;
		try {
			// ClassNotFoundException becomes NoClassDefFoundError, an unchecked error, so the
			// method can be called inside an expression in the static block.
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		return c;
	}

	/** First decoding step: a single-character string gets its only character XOR-ed. */
	private static char[] decodeFirstPass(String s) {
		char[] chars = s.toCharArray();
		// Only a one-character string is changed by this pass; any other length goes on to decode
		// unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x5e;
		}
		return chars;
	}

	/** Second decoding step: XOR with a repeating five-value key. */
	private static String decode(char[] chars) {
		// Works in place on the given array; index 6 takes slot 6 % 5 = 1, key 114.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 96;
					break;
				case 1:
					key = 114;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 95;
					break;
				default:
					key = 94;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	/**
	 * Built when the class is initialized; the static block above calls decode directly, and only
	 * setUp and the tests read this table later.
	 */
	private static final String[] decodedStrings = {
		decode(decodeFirstPass("")),
		decode(decodeFirstPass("")),
		decode(decodeFirstPass("")),
		decode(decodeFirstPass("")),
		decode(decodeFirstPass("")),
		decode(decodeFirstPass("")),
		decode(decodeFirstPass("")),
		decode(decodeFirstPass("")),
		decode(decodeFirstPass("")),
		decode(decodeFirstPass("")),
		decode(decodeFirstPass("")),
		decode(decodeFirstPass("")),
		decode(decodeFirstPass("")),
	};
	/* </auxiliary> */

}

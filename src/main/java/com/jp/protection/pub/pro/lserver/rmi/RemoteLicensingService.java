/*
 * Declares the remote calls of one licensing session: getting a license, and locking, checking,
 * confirming and unlocking one. Each call returns the server's result object and may throw
 * RemoteException when the remote call fails.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * A session with the licensing server as an RMI object.
 */
public interface RemoteLicensingService extends Remote {

	/**
	 * @param timeout milliseconds to wait for the license, -1 for the server's default
	 */
	LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map attributes, long timeout)
		throws RemoteException;

	LicensingServiceResult lockLicense(LicenseData.Request request, Map attributes) throws RemoteException;

	LicensingServiceResult canLockLicense(LicenseData.Request request, Map attributes) throws RemoteException;

	/**
	 * Confirm and unlock name their target by a ticket string rather than by a request.
	 */
	LicensingServiceResult confirmLicenseLock(String ticket, Map attributes) throws RemoteException;

	LicensingServiceResult unlockLicense(String ticket, Map attributes) throws RemoteException;

	/**
	 * @return the milliseconds after which the server drops an unconfirmed lock
	 */
	long getTimeout() throws RemoteException;

	/**
	 * @return the ticket naming this session
	 */
	String getTicket() throws RemoteException;
}

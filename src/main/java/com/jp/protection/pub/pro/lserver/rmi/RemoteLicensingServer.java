package com.jp.protection.pub.pro.lserver.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The licensing server as an RMI object: it opens and closes licensing service sessions.
 */
public interface RemoteLicensingServer extends Remote {

	/**
	 * Opens a session with the given attributes.
	 */
	RemoteLicensingService createLicensingService(Map attributes) throws RemoteException;

	/**
	 * Closes the session of the ticket.
	 */
	void releaseLicensingService(String ticket) throws RemoteException;
}

/*
 * Sends a discovery request and collects replies. start opens a broadcast socket and runs discover
 * on a daemon thread. That thread tells listeners it started, sends one request to each interface
 * broadcast address, collects the distinct senders of matching replies until the timeout, and
 * tells listeners it finished. stop closes the socket, which ends a receive in progress. The
 * random host id and the per-start timestamp together tie replies to this instance's latest
 * request.
 */
package dev.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Finds the hosts of a service in the local network: sends a request datagram to the broadcast
 * address of every network interface and collects the hosts whose replies match it.
 */
public class NetworkDiscovery {
	public static final int DEFAULT_PORT = 27015;

	protected String fSignature;
	/**
	 * The id is drawn once per instance, so replies to other hosts' requests fail isReplyTo.
	 */
	protected long fHostID = new Random().nextLong();
	protected long fTimestamp;
	protected int fPort = DEFAULT_PORT;
	/** Seconds to wait for replies. */
	protected int fTimeout;
	protected List fListeners = new ArrayList();
	/**
	 * The list is synchronized because the discovery thread adds to it while other threads read it
	 * through getAddresses, which returns a copy.
	 */
	protected List fAddresses = Collections.synchronizedList(new ArrayList());
	protected DatagramSocket fSocket;
	protected Thread fThread;

	/**
	 * @param timeout the seconds to wait for replies
	 */
	public NetworkDiscovery(int timeout) {
		fTimeout = timeout;
	}

	public String getSignature() {
		return fSignature;
	}

	public void setSignature(String signature) {
		fSignature = signature;
	}

	public int getPort() {
		return fPort;
	}

	public void setPort(int port) {
		fPort = port;
	}

	public void addNetworkDiscoveryListener(NetworkDiscoveryListener listener) {
		fListeners.add(listener);
	}

	public void removeNetworkDiscoveryListener(NetworkDiscoveryListener listener) {
		fListeners.remove(listener);
	}

	/**
	 * @return the addresses found by the last discovery
	 */
	public List getAddresses() {
		return new ArrayList(fAddresses);
	}

	protected NetworkDiscoveryPacket createRequest() {
		return new NetworkDiscoveryPacket(fSignature, fHostID, fTimestamp, NetworkDiscoveryPacket.TYPE_REQUEST);
	}

	/**
	 * Starts a discovery in its own thread; a running one is stopped first.
	 */
	public synchronized void start() throws IOException {
		// Stopping first closes the previous socket; the old thread then leaves its receive with
		// an IOException and still reports discoveryFinished.
		stop();
		fAddresses.clear();
		fTimestamp = System.currentTimeMillis();
		// The thread holds this socket as a local, so it closes its own socket even after a later
		// start has replaced fSocket. Each receive waits at most the timeout; for example, 5
		// seconds becomes 5000 ms.
		final DatagramSocket socket = new DatagramSocket();
		socket.setBroadcast(true);
		socket.setSoTimeout(fTimeout * 1000);
		fSocket = socket;
		fThread = new Thread("NetworkDiscovery") {
			public void run() {
				discover(socket);
			}
		};
		fThread.setDaemon(true);
		fThread.start();
	}

	public synchronized void stop() {
		if (fSocket != null) {
			fSocket.close();
			fSocket = null;
		}
		fThread = null;
	}

	public boolean isRunning() {
		// This is false right after stop(), even while the old thread is still finishing.
		return fThread != null && fThread.isAlive();
	}

	protected void discover(DatagramSocket socket) {
		// Listeners are copied before each round of calls, so a callback may add or remove
		// listeners.
		for (Iterator it = new ArrayList(fListeners).iterator(); it.hasNext();)
			((NetworkDiscoveryListener) it.next()).discoveryStarted(this);
		try {
			NetworkDiscoveryPacket request = createRequest();
			byte[] data = request.toBytes();
			for (Iterator it = getBroadcastAddresses().iterator(); it.hasNext();)
				socket.send(new DatagramPacket(data, data.length, (InetAddress) it.next(), fPort));
			byte[] buffer = new byte[4096];
			// The deadline bounds the whole collection, not each receive; with a timeout of 0 it
			// has already passed, so nothing is received.
			long end = System.currentTimeMillis() + fTimeout * 1000L;
			while (System.currentTimeMillis() < end) {
				DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
				socket.receive(datagram);
				NetworkDiscoveryPacket reply;
				try {
					reply = NetworkDiscoveryPacket.fromBytes(datagram.getData(), datagram.getLength());
				}
				catch (IOException e) {
					// Datagrams that do not read as a packet are skipped rather than ending the
					// discovery.
					continue;
				}
				String address = datagram.getAddress().getHostAddress();
				if (reply.isReplyTo(request) && !fAddresses.contains(address)) {
					fAddresses.add(address);
					for (Iterator it = new ArrayList(fListeners).iterator(); it.hasNext();)
						((NetworkDiscoveryListener) it.next()).addressFound(this, address);
				}
			}
		}
		catch (SocketTimeoutException e) {
			// no more replies
		}
		catch (IOException e) {
			// the socket was closed by stop() or the network is not usable
		}
		finally {
			// This runs on every way out, so discoveryFinished always follows discoveryStarted.
			socket.close();
			for (Iterator it = new ArrayList(fListeners).iterator(); it.hasNext();)
				((NetworkDiscoveryListener) it.next()).discoveryFinished(this);
		}
	}

	/**
	 * @return the broadcast addresses of the network interfaces that are up
	 */
	protected List getBroadcastAddresses() throws IOException {
		List result = new ArrayList();
		for (Iterator it = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator(); it.hasNext();) {
			NetworkInterface ni = (NetworkInterface) it.next();
			if (!ni.isUp())
				continue;
			for (Iterator ia = ni.getInterfaceAddresses().iterator(); ia.hasNext();) {
				// Only IPv4 addresses have a broadcast address; the others give null and are
				// skipped, as are duplicates.
				InetAddress broadcast = ((InterfaceAddress) ia.next()).getBroadcast();
				if (broadcast != null && !result.contains(broadcast))
					result.add(broadcast);
			}
		}
		return result;
	}
}

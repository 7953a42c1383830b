/*
 * Receives one discovery round's callbacks: started first, then addressFound once per new address,
 * then finished even when the round stopped or failed.
 */
package dev.net;

/**
 * Receives the course of a {@link NetworkDiscovery}. The calls come from the discovery thread.
 */
public interface NetworkDiscoveryListener {

	void discoveryStarted(NetworkDiscovery discovery);

	void addressFound(NetworkDiscovery discovery, String address);

	void discoveryFinished(NetworkDiscovery discovery);
}

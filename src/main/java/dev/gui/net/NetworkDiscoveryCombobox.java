/*
 * Registers as listener on a NetworkDiscovery and adds each found address to its items once, on
 * the Swing event thread. start and stop pass straight through to the discovery, and the other
 * listener callbacks do nothing.
 */
package dev.gui.net;

import dev.gui.JComboBoxEx;
import dev.net.NetworkDiscovery;
import dev.net.NetworkDiscoveryListener;

import java.io.IOException;

import javax.swing.SwingUtilities;

/**
 * An editable choice of host addresses, filled with the hosts a {@link NetworkDiscovery} finds.
 */
public class NetworkDiscoveryCombobox extends JComboBoxEx implements NetworkDiscoveryListener {
	protected NetworkDiscovery fNetworkDiscovery;
	protected boolean fSelectFirstAddress = false;

	public NetworkDiscovery getNetworkDiscovery() {
		return fNetworkDiscovery;
	}

	/**
	 * Detaches from the old discovery first, so only the current one feeds the list; null is
	 * allowed and just detaches.
	 */
	public void setNetworkDiscovery(NetworkDiscovery discovery) {
		if (fNetworkDiscovery != null)
			fNetworkDiscovery.removeNetworkDiscoveryListener(this);
		fNetworkDiscovery = discovery;
		if (fNetworkDiscovery != null)
			fNetworkDiscovery.addNetworkDiscoveryListener(this);
	}

	public boolean isSelectFirstAddress() {
		return fSelectFirstAddress;
	}

	/**
	 * @param select true to select the first address found when nothing is chosen yet
	 */
	public void setSelectFirstAddress(boolean select) {
		fSelectFirstAddress = select;
	}

	public void start() throws IOException {
		if (fNetworkDiscovery != null)
			fNetworkDiscovery.start();
	}

	public void stop() {
		if (fNetworkDiscovery != null)
			fNetworkDiscovery.stop();
	}

	public void discoveryStarted(NetworkDiscovery discovery) {
	}

	public void addressFound(NetworkDiscovery discovery, final String address) {
		// Items are changed only on the event thread through invokeLater, whatever thread reports
		// the address.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The duplicate check uses equals on the stored items, so an address found twice
				// is added once.
				for (int i = 0; i < getItemCount(); i++)
					if (address.equals(getItemAt(i)))
						return;
				// Adding to an empty list can select the new item, so the previous choice is saved
				// here and restored below.
				Object selected = getSelectedItem();
				addItem(address);
				// Empty editor text counts as nothing chosen: with the flag on and nothing typed,
				// the first address found becomes the selection, while a typed host stays.
				if (fSelectFirstAddress && (selected == null || "".equals(selected)))
					setSelectedItem(address);
				else
					setSelectedItem(selected);
			}
		});
	}

	public void discoveryFinished(NetworkDiscovery discovery) {
	}
}

/*
 * Counts the addresses found and turns the current count into the label text on each discovery
 * event. Callbacks update the count on the calling thread and post the text change to the event
 * thread.
 */
package dev.gui.net;

import dev.net.NetworkDiscovery;
import dev.net.NetworkDiscoveryListener;

import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shows the course of a network discovery: the finding text while it runs, then the found
 * text. Both formats get the number of addresses found as argument {0}.
 */
public class NetworkDiscoveryProgress extends JLabel implements NetworkDiscoveryListener {
	protected MessageFormat fFindingFormat;
	protected MessageFormat fFoundFormat;
	protected int fCount;

	public void setFindingFormat(MessageFormat format) {
		fFindingFormat = format;
	}

	public void setFoundFormat(MessageFormat format) {
		fFoundFormat = format;
	}

	protected void show(final MessageFormat format) {
		// The count is copied into the arguments now, so a later event cannot change the text this
		// call posts.
		final Object[] args = { Integer.valueOf(fCount) };
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// A null format clears the label.
				setText(format == null ? null : format.format(args));
			}
		});
	}

	public void discoveryStarted(NetworkDiscovery discovery) {
		// The count is reset for each run, so a restarted discovery counts from zero.
		fCount = 0;
		show(fFindingFormat);
	}

	public void addressFound(NetworkDiscovery discovery, String address) {
		fCount++;
		show(fFindingFormat);
	}

	public void discoveryFinished(NetworkDiscovery discovery) {
		show(fFoundFormat);
	}
}

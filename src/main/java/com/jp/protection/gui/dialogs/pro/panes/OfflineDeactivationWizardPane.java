/*
 * Wizard pane for offline license deactivation. It builds a message from the license number,
 * product short name, activation key and deactivation key, and adds a Copy button that puts the
 * same four values on the system clipboard. The static block decodes the text table first, then
 * loads the resource bundle, then builds the message formats, and each step needs the one before
 * it. composeMessage passes the header and footer built here, with the inherited body format, to
 * the inherited composer; the buy-online, contact-sales and visit-site hooks append nothing. The
 * license and keys all come through the wizard dialog, which must be a LicenseDeactivationWizard
 * or every cast fails.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.panes.OfflineLicensingWizardPane;
import com.jp.protection.gui.dialogs.pro.LicenseDeactivationWizard;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.FieldPosition;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;

public class OfflineDeactivationWizardPane extends OfflineLicensingWizardPane implements ActionListener 
{
	/**
	 * Loaded once in the static block; every label and localized message piece is looked up in it
	 * with a key taken from strings.
	 */
	static ResourceBundle res;

	public static final String NAME;

	protected static final MessageFormat FORMAT_BODY_EMAIL;

	protected static final MessageFormat FORMAT_BODY_SITE;

	protected static final MessageFormat FORMAT_HEADER;

	protected static final MessageFormat FORMAT_FOOTER;

	/**
	 * Decoded fragments and resource keys, used only by position, so each index's meaning is fixed
	 * by the order in the static block and indices must stay below 32.
	 */
	private static final String[] strings;

	static
	{
		String[] values = new String[32];
		NAME = decodeString(toXorChars(""));
		values[0] = decodeString(toXorChars(""));
		values[1] = decodeString(toXorChars(""));
		values[2] = decodeString(toXorChars(""));
		values[3] = decodeString(toXorChars(""));
		values[4] = decodeString(toXorChars(""));
		values[5] = decodeString(toXorChars(""));
		values[6] = decodeString(toXorChars(""));
		values[7] = decodeString(toXorChars(""));
		values[8] = decodeString(toXorChars(""));
		values[9] = decodeString(toXorChars(""));
		values[10] = decodeString(toXorChars(""));
		values[11] = decodeString(toXorChars(""));
		values[12] = decodeString(toXorChars(""));
		values[13] = decodeString(toXorChars(""));
		values[14] = decodeString(toXorChars(""));
		values[15] = decodeString(toXorChars(""));
		values[16] = decodeString(toXorChars(""));
		values[17] = decodeString(toXorChars(""));
		values[18] = decodeString(toXorChars(""));
		values[19] = decodeString(toXorChars(""));
		values[20] = decodeString(toXorChars(""));
		values[21] = decodeString(toXorChars(""));
		values[22] = decodeString(toXorChars(""));
		values[23] = decodeString(toXorChars(""));
		values[24] = decodeString(toXorChars(""));
		values[25] = decodeString(toXorChars(""));
		values[26] = decodeString(toXorChars(""));
		values[27] = decodeString(toXorChars(""));
		values[28] = decodeString(toXorChars(""));
		values[29] = decodeString(toXorChars(""));
		values[30] = decodeString(toXorChars(""));
		values[31] = decodeString(toXorChars(""));
		strings = values;

		// Loaded after strings is filled because the header format below reads both.
		res = ResourceBundle.getBundle( decodeString(toXorChars("")) );

		FORMAT_BODY_EMAIL = new MessageFormat( strings[20] );

		FORMAT_BODY_SITE = new MessageFormat( strings[24] );

		// Decoded literal fragments alternate with five localized pieces from res; MessageFormat
		// later fills its arguments by position from the four-value array in composeHeader.
		FORMAT_HEADER = new MessageFormat
		(
			strings[26] +
			res.getString( strings[23] ) +
			strings[18] +
			strings[27] +
			res.getString( strings[29] ) +
			strings[25] +
			strings[27] +
			res.getString( strings[31] ) +
			strings[22] +
			strings[27] +
			res.getString( strings[19] ) +
			strings[28] +
			strings[17] +
			res.getString( strings[30] ) +
			strings[21] );

		// An empty pattern, so formatting the footer appends nothing.
		FORMAT_FOOTER = new MessageFormat("");
	}

	protected String composeMessage()
	{
		return composeMessage(FORMAT_HEADER, FORMAT_BODY, FORMAT_FOOTER);
	}

	protected void composeBuyOnline(StringBuffer sb)
	{
	}

	protected void composeHeader(MessageFormat format, StringBuffer sb)
	{
		LicenseHostPro licenseHost = ((LicenseDeactivationWizard)getWizardDialog()).getLicenseHost();

		Object [] values = {
			licenseHost.getLicense().getLicenseNumber(),
			fProductInfo.getShortName(),
			getActivationKey(),
			getDeactivationKey(),
			};

		// FieldPosition(0) only satisfies the format signature; its result is not read, and the
		// text is appended to sb.
		format.format( values, sb, new FieldPosition(0));
	}

	protected void composeContactSales(StringBuffer sb)
	{
	}

	protected void composeVisitSite(StringBuffer sb)
	{
	}

	protected void composeDeactivate(StringBuffer sb)
	{
		composeDeactivate(sb, fProductInfo.getProductInfoLink(strings[5]));
	}

	protected void composeDeactivate(StringBuffer sb, ProductInfo.ProductInfoLink link)
	{
		// With no link or no URL nothing is appended and the keys are never read.
		if(null == link || null == link.getURL())
			return;

		LicenseHostPro licenseHost = ((LicenseDeactivationWizard)getWizardDialog()).getLicenseHost();

		// Only the URL is lowercased, so a URL starting with the strings[8] prefix in any case
		// picks the email format, while strings[8] itself is compared as decoded.
		boolean email = link.getURL().toLowerCase().startsWith( strings[8] );

		Object [] values = {

			licenseHost.getLicense().getLicenseNumber(),
			fProductInfo.getShortName(),
			getActivationKey(),
			getDeactivationKey(),

			};

		// The localized lead-in is picked the same way as the format and gets one trailing space
		// before composeBody joins it with the link and values.
		composeBody( email?FORMAT_BODY_EMAIL:FORMAT_BODY_SITE, sb,
			res.getString(
				email?strings[6]:strings[7]
				) + " ",
			link,
			values
			);
	}

	protected void composeSupport(StringBuffer sb)
	{
		// Appends only when the strings[5] link is missing or has no URL, since composeDeactivate
		// already covers that link otherwise.
		ProductInfo.ProductInfoLink link = fProductInfo.getProductInfoLink(strings[5]);
		if(null == link || null == link.getURL())
		{
			link = fProductInfo.getProductInfoLink(strings[4]);
			// Rebuilds the fallback link with the same ID, text and tooltip but passes its URL
			// through removeSubject before composing.
			link = new ProductInfo.ProductInfoLink(link.getID(), link.getText(), removeSubject(link.getURL()), link.getTooltip());
			composeDeactivate(sb, link);
		}
	}

	private LicenseHostPro getLicenseHost() { return ((LicenseDeactivationWizard)getWizardDialog()).getLicenseHost(); }


	/**
	 * The only control this pane adds; actionPerformed matches events against this instance.
	 */
	JButton btnCopy = new JButton();

	public OfflineDeactivationWizardPane()
	{
		setName(NAME);
		setHeaderName(res.getString( strings[14] ));
		setHeaderDescription(res.getString( strings[13] ));
		putClientProperty( strings[16] , strings[15] );
		// A failure in jbInit is only printed, so the pane is still built, possibly without a
		// working Copy button.
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{	
		btnCopy.setToolTipText(res.getString( strings[10] ));
		btnCopy.setText(res.getString( strings[9] ));
		btnCopy.addActionListener(this);
		// Column 1, row 1, anchored top-right with no stretching and a 15-pixel top gap; index 0
		// puts the button first in the container's component order.
		add(btnCopy, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(15, 0, 0, 0), 0, 0), 0);
	}

	/**
	 * Reads the fWizardDialog field directly rather than through getWizardDialog, with the same
	 * cast.
	 */
	protected String getDeactivationKey() { return ((LicenseDeactivationWizard)fWizardDialog).getDeactivationKey(); }

	protected String getActivationKey() 
	{ 
		// Uses the license property keyed by strings[12], or the localized default from res when
		// the license has none.
		return ((LicenseDeactivationWizard)getWizardDialog()).getLicenseHost().getLicense().getProperty( strings[12] , res.getString( strings[11] ));
	}

	void btnCopy_actionPerformed()
	{
		// Four lines, each a decoded label then a value; the last line, the license number, has no
		// trailing newline.
		String text = strings[2] + fProductInfo.getShortName() + "\n";
		text += strings[0] + getActivationKey() + "\n";
		text += strings[1] + getDeactivationKey() + "\n";
		text += strings[3] + getLicenseHost().getLicense().getLicenseNumber();
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard(); 
		// A null owner means this pane gets no notice when another program replaces the clipboard
		// contents.
		cb.setContents(new StringSelection(text), null); 
	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == btnCopy)
			btnCopy_actionPerformed();
	}
	@Override
	public boolean canFinish() 
	{
		// Finishing is allowed at once, with no input to check.
		return true;
	}
	@Override
	public int finish() 
	{
		return 1;
	}

	// Second stage of the string de-obfuscation: XORs every char with a rotating five-value key.
	private static String decodeString(char[] chars) {
		int xor1 = 'c';
		int xor2 = '\t';
		int xor3 = 26;
		int xor4 = '?';
		int xor5 = 'm';
		int i = 0;
		do {
			int xor;
			switch (i % 5) {
				case 0:
					xor = xor1;
					break;
				case 1:
					xor = xor2;
					break;
				case 2:
					xor = xor3;
					break;
				case 3:
					xor = xor4;
					break;
				default:
					xor = xor5;
					break;
			}
			chars[i] = (char) (chars[i] ^ xor);
			i++;
		} while (i < chars.length);
		String name = new String(chars);
		// Interning makes equal decoded strings share one instance.
		String str = name.intern();
		return str;
	}
	
	// First stage of the string de-obfuscation: a single-char string gets its char XORed.
	private static char[] toXorChars(String string) {
		// The array is returned unchanged when it has two or more chars; only a one-char array has
		// its char changed.
		char[] chars = string.toCharArray();
		int len;
		do {
			len = chars.length;
			if (len >= 2) {
				return chars;
			}
		} while (len == 0);
		chars[0] = (char) (chars[0] ^ 'm');
		return chars;
	}
	
}

package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseLockWizard;

import dev.gui.wizard.ProgressWizardPane;

import java.util.ResourceBundle;

public class LicenseLockProgressPane extends ProgressWizardPane
{
	public static final String		NAME;
	static ResourceBundle			res;

	/**
	 *   Constructor
	 */
	public LicenseLockProgressPane()
	{   
		setName( NAME );

		pnlWizardHeader.setDescriptionText( res.getString( strings[3] ) );
		pnlWizardHeader.setNameText( res.getString( strings[1] ) );
		putClientProperty(strings[2], strings[0]);
	}

	protected Thread				fThread;

	/**
	  *   Start progression
	  *
	  *   @return - always true
	  */
	public boolean start()
	{	//	Let the base start the progression
		super.start();

		//	Start worker thread
		fThread = new Thread()
		{	public void run()
			{	((LicenseLockWizard) fWizardDialog).lockLicense();
				((LicenseLockWizard) fWizardDialog).processLockLicenseResult();
			}
		};
		fThread.start();

		return true;
	}

	/**
	  *   Stops pane from updating
	  *
	  *   @return - true if there is no worker thread, else whether it is interrupted
	  */
	public boolean stop()
	{   boolean	bStopped = true;
		if ( fThread != null )
		{	fThread.stop();
			bStopped = fThread.isInterrupted();
		}
		return bStopped;
	}

	/**
	  *		Returns no cancel prompt.
	  */
	protected String getCancelPrompt()
	{	return null;
	}

	private static final String strings[];

	private static char[] xorChars( String s )
	{	char[] chars = s.toCharArray();
		int		nLength;

		//	Only a one-character string gets its character masked here
		do
		{	nLength = chars.length;
			if ( nLength >= 2 )
			{	return chars;
			}
		}
		while ( nLength == 0 );

		chars[0] ^= 0x2b;
		return chars;
	}

	private static String decodeString( char[] chars )
	{	int			nIndex = 0;

		//	Mask every character with a key cycling over five values
		do
		{	chars[nIndex] = (char)(chars[nIndex] ^ (nIndex % 5 == 0 ? 19 : nIndex % 5 == 1 ? 6 : nIndex % 5  == 2 ? 119 : nIndex % 5 == 3 ? 97 : 43));
			nIndex++;
		}
		while ( nIndex < chars.length );

		return new String(chars).intern();
	}

	static
	{	strings = new String[4];
		strings[0] = decodeString( xorChars( "" ) );
		strings[1] = decodeString( xorChars( "" ) );
		strings[2] = decodeString( xorChars( "" ) );
		strings[3] = decodeString( xorChars( "" ) );
		NAME = decodeString( xorChars( "" ) );
		res = ResourceBundle.getBundle( decodeString( xorChars( "" ) ) );
	}
}

package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseActivationWizard;
import com.jp.protection.pub.pro.integration.LicensingFacadeProvider;

import dev.gui.wizard.WizardDialog;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;
import dev.lang.BitTools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
  * Start of license activation process.
  */
public class LicenseActivationWizardPane extends WizardPane
{
	public static final String		NAME;
	static ResourceBundle			res;

	WizardPaneHeader			pnlWizardHeader = new WizardPaneHeader();
	JRadioButton				rbtnActivateOnline = new JRadioButton();
	JRadioButton				rbtnActivateOffline = new JRadioButton();
	ButtonGroup					fButtonGroup = new ButtonGroup();
	JPanel						pnlFill = new JPanel();

	/**
	 *   Constructor
	 */
	public LicenseActivationWizardPane()
	{   
		setName( NAME );
		try
		{	jbInit();
			putClientProperty( strings[10], strings[9] );
		}
		catch ( Exception e )
		{	e.printStackTrace();
		}
	}

	GridBagLayout		gridBagLayout = new GridBagLayout();
	private void jbInit() throws Exception
	{	setLayout( gridBagLayout );

		pnlWizardHeader.setDescriptionText( res.getString( strings[5] ) );
		pnlWizardHeader.setNameText( res.getString( strings[8] ) );

		rbtnActivateOnline.setSelected( true );
		rbtnActivateOnline.setText( res.getString( strings[7] ) );
		rbtnActivateOnline.addActionListener( new ActionListener() 
		{
			public void actionPerformed( ActionEvent e )
			{	rbtnActivateOnline_actionPerformed( e );
			}
		});

		rbtnActivateOffline.setText( res.getString( strings[4] ) );
		rbtnActivateOffline.addActionListener( new ActionListener() 
		{
			public void actionPerformed( ActionEvent e )
			{	rbtnActivateOffline_actionPerformed( e );
			}
		});

		rbtnChooseLicense.setText( res.getString( strings[6] ) );
		rbtnChooseLicense.addActionListener( new ActionListener() 
		{
			public void actionPerformed( ActionEvent e )
			{	rbtnChooseLicense_actionPerformed( e );
			}
		});

		//	Define button group for radio buttons (Online, Offline, Choose license)
		fButtonGroup.add( rbtnActivateOnline );
		fButtonGroup.add( rbtnActivateOffline );
		fButtonGroup.add( rbtnChooseLicense );

		//	Use automatic layout to put controls on the screen
		//	for any platform
		add( pnlWizardHeader, new GridBagConstraints( 0, 0, 2, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
            ,new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		add( rbtnActivateOnline, new GridBagConstraints( 0, 1, 2, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.NONE
            ,new Insets( 15, 5, 0, 0 ), 0, 0 ) );
		add( rbtnActivateOffline, new GridBagConstraints( 0, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.NONE
            ,new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		add( rbtnChooseLicense, new GridBagConstraints( 0, 3, 2, 1, 0.0, 0.0
            ,GridBagConstraints.LINE_START, GridBagConstraints.NONE
            ,new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		add( pnlFill, new GridBagConstraints( 1, 10, 1, 1, 0.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.VERTICAL
            ,new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	}

	/**
	  *   Sets the WizardDialog this pane works with
	  *
	  *   @param aWizardDialog - work with it
	  */
	public void setWizardDialog( WizardDialog aWizardDialog )
	{	//	Pass the WizardDialog to base
		super.setWizardDialog( aWizardDialog );

		//	Update the controls for the current options
		updateOptions();
	}

	/**
	  *   Indicate if we can go to next step from this pane
	  *
	  *   @return - true if we can go to next page, false if we cannot
	  */
	public boolean canNext()
	{   
		//	If radio buttons for activation method are avialble - we can do next.
		return	( rbtnActivateOnline.isVisible() || rbtnActivateOffline.isVisible() );
	}

	/**
	  *   Name next pane
	  */
	public String next()
	{	String	nextPaneName = null;

		//	Check context and define what pane to open next
		if ( rbtnActivateOnline.isSelected() )
		{	nextPaneName = BitTools.checkBit(  ((LicenseActivationWizard)getWizardDialog())
											.getLicenseHost()
											.getLicense()
											.getLicenseOptions()
							,  4 )
			?
				strings[0]
			:
				strings[1];
		}
		else
		if ( rbtnActivateOffline.isSelected() )
		{	nextPaneName = strings[3];
		}
		else
		if ( rbtnChooseLicense.isSelected() )
		{	nextPaneName = strings[2];
		}

		return nextPaneName;
	}

	/**
	  *   Indicate if finishing is allowed
	  *
	  *   @return - true if we can finish process with this wizard pane
	  */
	public boolean canFinish()
	{	boolean	canFinish = false;

		if ( rbtnActivateOnline.isSelected() )
		{	
			//	Can finish only if bit 4 of the license options is not set
			canFinish =		! BitTools.checkBit(  ((LicenseActivationWizard)getWizardDialog())
												.getLicenseHost()
												.getLicense()
												.getLicenseOptions()
									   		,
										4 );

		}

		return canFinish;
	}

	/**
	  *   Finish what needs to be finished on last page
	  */
	public int finish()
	{	int		actionCode = 0;

		if ( rbtnActivateOnline.isSelected() )
		{	//	Return 1 only if bit 4 of the license options is not set
			actionCode =	! BitTools.checkBit(  ((LicenseActivationWizard)getWizardDialog())
														.getLicenseHost()
														.getLicense()
														.getLicenseOptions()
														,
														4 )
				?
					1
				:
					0;
		}

		return actionCode;
	}

	void rbtnActivateOnline_actionPerformed(ActionEvent e)
	{	getWizardDialog().update();
	}

	void rbtnActivateOffline_actionPerformed(ActionEvent e)
	{	getWizardDialog().update();
	}

	public void rbtnChooseLicense_actionPerformed(ActionEvent e)
	{	getWizardDialog().update();
	}

	/**
	  *   Gets the options for wizard pane
	  *
	  *   @return - options to use with this wizard pane
	  */
	public int getOptions()
	{   
		return fOptions;
	}

	/**
	  *   Sets the options for wizard pane
	  *
	  *   @param aOptions - use these options
	  */
	public void setOptions( int aOptions )
	{	//	Only update if the options have been changed
		if ( fOptions != aOptions )
		{	//	Set new value
			fOptions = aOptions;

			//	Update the controls on the pane
			updateOptions();
		}
	}


	/**
	  *	Updates the state of the pane depending on the options
	  */
	protected void updateOptions()
	{
		rbtnActivateOnline.setVisible(   LicensingFacadeProvider.hasProviders()
			&& BitTools.checkBit( fOptions, 1 ) );
		rbtnActivateOffline.setVisible( BitTools.checkBit( fOptions, 2 ) );
		rbtnChooseLicense.setVisible( BitTools.checkBit( fOptions, 4 ) );

		if ( rbtnActivateOnline.isVisible() )
		{
			rbtnActivateOnline.setSelected( true );
		}
		else
		if ( rbtnActivateOffline.isVisible() )
		{
			rbtnActivateOffline.setSelected( true );
		}
		else
		if ( rbtnChooseLicense.isVisible() )
		{
			rbtnChooseLicense.setSelected( true );
		}
	}

	/**
	  *   Option bits selecting the offered methods (1 online, 2 offline, 4 choose license)
	  */
	protected int fOptions = 7;
	JRadioButton rbtnChooseLicense = new JRadioButton();

	/**
	  *   Use this method to get the Issue Description from the pane header
	  */
	public String getIssueDescription()
	{	return pnlWizardHeader.getDescriptionText();
	}

	/**
	  *   Use this method to set the Issue Description into Wizard Pane
	  */
	public void setIssueDescription( String aDescription )
	{	pnlWizardHeader.setDescriptionText( aDescription );
	}

	/**
	  *   Use this method to get the Issue Name from the pane header
	  */
	public String getIssueName()
	{	return pnlWizardHeader.getNameText();
	}

	/**
	  *   Use this method to set the Issue Name into Wizard Pane
	  */
	public void setIssueName( String aName )
	{	pnlWizardHeader.setNameText( aName );
	}

    private static final String		strings[];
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

		chars[0] ^= 0x30; // 48
		return chars;
	}

	private static String decodeString( char[] chars )
	{	int			nIndex = 0;

		//	Mask every character with a key cycling over five values
		do
		{	chars[nIndex] = (char)(chars[nIndex] ^ (nIndex % 5 == 0 ? 18 : nIndex % 5 == 1 ? 5 : nIndex % 5  == 2 ? 7 : nIndex % 5 == 3 ? 58 : 48));
			nIndex++;
		}
		while ( nIndex < chars.length );

		return new String(chars).intern();
	}

	static
	{	strings = new String[11];
		strings[0] = decodeString( xorChars( "" ) );
		strings[1] = decodeString( xorChars( "" ) );
		strings[2] = decodeString( xorChars( "" ) );
		strings[3] = decodeString( xorChars( "" ) );
		strings[4] = decodeString( xorChars( "" ) );
		strings[5] = decodeString( xorChars( "" ) );
		strings[6] = decodeString( xorChars( "" ) );
		strings[7] = decodeString( xorChars( "" ) );
		strings[8] = decodeString( xorChars( "" ) );
		strings[9] = decodeString( xorChars( "" ) );
		strings[10] = decodeString( xorChars( "" ) );
		NAME = decodeString( xorChars( "" ) );
		res = ResourceBundle.getBundle( decodeString( xorChars( "" ) ) );
	}
}

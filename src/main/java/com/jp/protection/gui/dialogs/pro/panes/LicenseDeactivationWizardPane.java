package com.jp.protection.gui.dialogs.pro.panes;

import com.jp.protection.gui.dialogs.pro.LicenseDeactivationWizard;
import com.jp.protection.pub.pro.LicenseHostPro;

import dev.gui.wizard.WizardDialog;
import dev.gui.wizard.WizardPane;
import dev.gui.wizard.WizardPaneHeader;
import dev.lang.BitTools;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
  *   Gets confirmation from the user for the license deactivation
  */
public class LicenseDeactivationWizardPane extends WizardPane
	implements ActionListener
{
	static ResourceBundle res;

	WizardPaneHeader		pnlWizardHeader = new WizardPaneHeader();
	JCheckBox				chkConfirmation = new JCheckBox();
	JLabel					lblNote = new JLabel();

	JPanel				pnlFill = new JPanel();

	public static final String NAME;

	/**
	 *   Constructor
	 */
	public LicenseDeactivationWizardPane()
	{   
		try
		{	setName( NAME );
			jbInit();
		}
		catch( Exception exc )
		{	exc.printStackTrace();
		}
	}

	/**
	  *   Returns the license host of the deactivation wizard
	  *
	  *   @return - license host of the wizard this pane works with
	  */
	protected LicenseHostPro getLicenseHost()
	{	return ((LicenseDeactivationWizard)fWizardDialog).getLicenseHost();

	}

	/**
	  *   Name next pane
	  */
	public String next()
	{	String	nextPaneName = fNextPaneName;
		LicenseHostPro host = getLicenseHost();

		//	Do deactivation and get the key
		String deactivationKey = host.deactivateLicense();

		//	Remember the deactivation key into wizard
		((LicenseDeactivationWizard)fWizardDialog).setDeactivationKey( deactivationKey );

		//	If the license state is not 5 and option bit 4 is set
		//	show warning to user.
		if (		host.getLicense( false ).getLicenseState()
				!= 5
			&&
				BitTools.checkBit(
								fOptions, 4 )
		   )
		{	//	Show warning
			WizardDialog.error( this, res.getString( strings[1] ) );

			//	Route to another pane
			nextPaneName = strings[0];
		}

		return nextPaneName;
	}

	/**
	  *   Indicate if we can go to next step from this pane
	  *
	  *   @return - true if we can go to next page
	  */
	public boolean canNext()
	{	return		chkConfirmation.isSelected()
				&&	getLicenseHost().canDeactivateLicense();
	}

	private void jbInit() throws Exception
	{	setPreferredSize(new Dimension(370, 220));
		chkConfirmation.addActionListener(this);

		//	Use layout to lay controls out
		setLayout( new GridBagLayout() );

		//	Icon and header texts
		lblIcon.setIcon( UIManager.getIcon( strings[8] ) );
		pnlWizardHeader.setDescriptionText( res.getString(strings[4] ) );
		pnlWizardHeader.setNameText( res.getString(strings[10] ) );

		//	Confirmation and note texts
		chkConfirmation.setText( res.getString( strings[2] ) );
		lblNote.setRequestFocusEnabled(true);
		lblNote.setText(		strings[3]
									+ 
									res.getString( strings[5] )
									+ strings[11]
									+ strings[7]
									+ res.getString( strings[6] )
									+ strings[9] );
		lblNote.setVerticalAlignment(SwingConstants.TOP);
		pnlFill.setMinimumSize( new Dimension( 0, 0 ) );
		pnlFill.setPreferredSize(new Dimension( 0, 0) );	

		//	Define layout
add(pnlWizardHeader, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
			,new Insets(0, 0, 0, 0), 0, 0));
add(chkConfirmation  , new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
			,GridBagConstraints.LINE_START, GridBagConstraints.NONE
			,new Insets(15, 5, 0, 0), 0, 0));
add(lblNote, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL
			,new Insets(15, 5, 0, 0), 0, 0));
add(pnlFill, new GridBagConstraints(1, 3, 1, 1, 0.0, 1.0
			,GridBagConstraints.CENTER, GridBagConstraints.VERTICAL
			,new Insets(0, 0, 0, 0), 0, 0));
add(lblIcon, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE
			,new Insets(15, 5, 0, 0), 0, 0));
	}

	/**
	  *   Indicate if finishing is allowed
	  *
	  *   @return - true if we can finish process with this wizard pane
	  */
	public boolean canFinish()
	{   return false;
	}

	/**
	  *   Finish what needs to be finished on last page
	  */
	public int finish()
	{   return 0;
	}

	public void actionPerformed(ActionEvent e)
	{	if ( e.getSource() == chkConfirmation )
		{	update();
		}
	}

	/**
	  *   Gets the options for wizard pane
	  *
	  *   @return - options to use with this wizard pane
	  */
	public int getOptions()
	{   return fOptions;
	}

	/**
	  *   Sets the options for wizard pane
	  *
	  *   @param aOptions - use these options
	  */
	public void setOptions( int aOptions )
	{   fOptions = aOptions;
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

		chars[0] ^= 0x49;
		return chars;
	}

	private static String decodeString( char[] chars )
	{	int			nIndex = 0;

		//	Mask every character with a key cycling over five values
		do
		{	chars[nIndex] = (char)(chars[nIndex] ^ (nIndex % 5 == 0 ? 37 : nIndex % 5 == 1 ? 85 : nIndex % 5  == 2 ? 63 : nIndex % 5 == 3 ? 5 : 73));
			nIndex++;
		}
		while ( nIndex < chars.length );

		return new String(chars).intern();
	}

	static
	{	strings = new String[12];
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
		strings[11] = decodeString( xorChars( "" ) );
		NAME = decodeString( xorChars( "" ) );
		res = ResourceBundle.getBundle( decodeString( xorChars( "" ) ) );
	}

	/**
	  *   Options of this pane
	  */
	protected int			fOptions = 3;



	JLabel lblIcon = new JLabel();
}

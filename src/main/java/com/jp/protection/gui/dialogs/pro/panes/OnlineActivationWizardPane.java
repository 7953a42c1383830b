/*
 * Customer-details wizard pane for online activation. The static block decodes NAME, a four-entry
 * table and the resource bundle name, then loads the bundle; the constructor sets the pane name,
 * localized description and name texts, and one client property whose key and value are decoded
 * entries used as they stand.
 */
package com.jp.protection.gui.dialogs.pro.panes;

import java.util.ResourceBundle;

public class OnlineActivationWizardPane extends CustomerWizardPane 
{

	static ResourceBundle res;

	public static final String NAME;

	/**
	 * Entries 1 and 2 are resource keys; entries 0 and 3 are used directly as a client-property
	 * value and key.
	 */
	private static final String[] strings;

	static
	{
		String[] values = new String[4];
		NAME = decodeString(toXorChars(""));
		values[0] = decodeString(toXorChars(""));
		values[1] = decodeString(toXorChars(""));
		values[2] = decodeString(toXorChars(""));
		values[3] = decodeString(toXorChars(""));
		strings = values;
		// Runs after strings is filled; the constructor reads both, so any pane created after
		// class loading sees them ready.
		res = ResourceBundle.getBundle( decodeString(toXorChars("")) );
	}

	public OnlineActivationWizardPane()
	{
		setName(NAME);
		setDescriptionText(res.getString( strings[1] ));
		setNameText(res.getString( strings[2] ));
		putClientProperty( strings[3] , strings[0] );
	}
	// First stage of the string de-obfuscation: a single-char string gets its char XORed.
	private static char[] toXorChars(String string) {
		char [] chars = string.toCharArray();
		int size;
		do {
			size = chars.length;
			if( size >= 2)
				return chars;
		} while (size == 0);
		// Only a one-char array reaches this line; longer arrays return above unchanged.
		chars[0] = (char) ( chars[0] ^ '\\');
		return chars;
	}
	
	// Second stage of the string de-obfuscation: XORs every char with a rotating five-value key.
	private static String decodeString(char[] chars){
		int i = 0;
		char key1 = 57;
		char key2 = 64;
		char key3 = 22;
		char key4 = 78;
		char key5 = 92;
		do {
			int xor;
			switch ( i % 5 ) {
				case 0: xor = key1;
					break;
				case 1: xor = key2;
					break;
				case 2: xor = key3;
					break;
				case 3: xor = key4;
					break;
				default: xor = key5;
			}
			// Changes the array in place; chars at positions 0, 5, 10 share the first key because
			// the key follows i % 5.
			chars[i] = (char) (chars[i]^xor);
			i++;
		} while (i < chars.length);
		String name = new String(chars);
		String str = name.intern();
		return str;
	}
	
}

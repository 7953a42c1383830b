/*
 * A fixed, non-editable list of state and province codes that starts with nothing selected.
 */
package dev.gui.combo;

import dev.gui.JComboBoxEx;

/**
 * Choice of a state or province by its postal code (United States, then Canada).
 */
public class StateCombobox extends JComboBoxEx {

	/**
	 * The list order is the order shown: US states, DC and territories, then the Canadian
	 * provinces and territories.
	 */
	protected static final String[] STATE_LIST = {
		"AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA", "HI", "ID", "IL", "IN",
		"IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE", "NV", "NH",
		"NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX", "UT",
		"VT", "VA", "WA", "WV", "WI", "WY", "AS", "GU", "MP", "PR", "VI",
		"AB", "BC", "MB", "NB", "NL", "NS", "NT", "NU", "ON", "PE", "QC", "SK", "YT"
	};

	public StateCombobox() {
		super(STATE_LIST);
		setEditable(false);
		// JComboBox selects the first item when built from an array, so the selection is cleared
		// to make the user choose.
		setSelectedItem(null);
	}
}

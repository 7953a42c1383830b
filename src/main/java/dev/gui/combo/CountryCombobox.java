/*
 * Builds a non-editable combo box of country entries whose strings are rebuilt from character
 * arrays when the class loads. Two static blocks run in textual order. The first fills the
 * 237-entry list through toXoredChars and decodeToString. The second fills LOCALE_COUNTRY_MAP,
 * which maps locale country codes to entries, by calling bind. The constructor hands the list to
 * the superclass and preselects the entry bound to the default locale's country.
 * setSelectedCountry accepts either an entry or a country code, falling back to the map when the
 * direct selection does not match, and main shows one instance in a modal dialog.
 */
package dev.gui.combo;

import dev.gui.JComboBoxEx;
import dev.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;

import javax.swing.JDialog;

/**
 * The list and the map are static, so every instance shows the same entries and resolves codes
 * through the same bindings. A later bind call changes what instances constructed afterwards
 * preselect and what setSelectedCountry resolves from then on.
 */
public class CountryCombobox extends JComboBoxEx {

    /**
     * Protected and static, so subclasses and all instances share this one array. Every slot from
     * 0 to 236 is assigned before the field is set.
     */
    protected static final String[] COUNTRY_LIST;

    static {
        // The size 237 is the highest index written, 236, plus one. Adding an entry means growing
        // this size, or the new assignment throws ArrayIndexOutOfBoundsException during class
        // initialisation.
        String[] array = new String[237];

        // Every slot is built the same way: toXoredChars prepares the character array and
        // decodeToString XORs it into the final interned string. Slots 1 to 236 are filled here in
        // index order.
        array[1] = decodeToString(toXoredChars(""));
        array[2] = decodeToString(toXoredChars(""));
        array[3] = decodeToString(toXoredChars(""));
        array[4] = decodeToString(toXoredChars(""));
        array[5] = decodeToString(toXoredChars(""));
        array[6] = decodeToString(toXoredChars(""));
        array[7] = decodeToString(toXoredChars(""));
        array[8] = decodeToString(toXoredChars(""));
        array[9] = decodeToString(toXoredChars(""));
        array[10] = decodeToString(toXoredChars(""));
        array[11] = decodeToString(toXoredChars(""));
        array[12] = decodeToString(toXoredChars(""));
        array[13] = decodeToString(toXoredChars(""));
        array[14] = decodeToString(toXoredChars(""));
        array[15] = decodeToString(toXoredChars(""));
        array[16] = decodeToString(toXoredChars(""));
        array[17] = decodeToString(toXoredChars(""));
        array[18] = decodeToString(toXoredChars(""));
        array[19] = decodeToString(toXoredChars(""));
        array[20] = decodeToString(toXoredChars(""));
        array[21] = decodeToString(toXoredChars(""));
        array[22] = decodeToString(toXoredChars(""));
        array[23] = decodeToString(toXoredChars(""));
        array[24] = decodeToString(toXoredChars(""));
        array[25] = decodeToString(toXoredChars(""));
        array[26] = decodeToString(toXoredChars(""));
        array[27] = decodeToString(toXoredChars(""));
        array[28] = decodeToString(toXoredChars(""));
        array[29] = decodeToString(toXoredChars(""));
        array[30] = decodeToString(toXoredChars(""));
        array[31] = decodeToString(toXoredChars(""));
        array[32] = decodeToString(toXoredChars(""));
        array[33] = decodeToString(toXoredChars(""));
        array[34] = decodeToString(toXoredChars(""));
        array[35] = decodeToString(toXoredChars(""));
        array[36] = decodeToString(toXoredChars(""));
        array[37] = decodeToString(toXoredChars(""));
        array[38] = decodeToString(toXoredChars(""));
        array[39] = decodeToString(toXoredChars(""));
        array[40] = decodeToString(toXoredChars(""));
        array[41] = decodeToString(toXoredChars(""));
        array[42] = decodeToString(toXoredChars(""));
        array[43] = decodeToString(toXoredChars(""));
        array[44] = decodeToString(toXoredChars(""));
        array[45] = decodeToString(toXoredChars(""));
        array[46] = decodeToString(toXoredChars(""));
        array[47] = decodeToString(toXoredChars(""));
        array[48] = decodeToString(toXoredChars(""));
        array[49] = decodeToString(toXoredChars(""));
        array[50] = decodeToString(toXoredChars(""));
        array[51] = decodeToString(toXoredChars(""));
        array[52] = decodeToString(toXoredChars(""));
        array[53] = decodeToString(toXoredChars(""));
        array[54] = decodeToString(toXoredChars(""));
        array[55] = decodeToString(toXoredChars(""));
        array[56] = decodeToString(toXoredChars(""));
        array[57] = decodeToString(toXoredChars(""));
        array[58] = decodeToString(toXoredChars(""));
        array[59] = decodeToString(toXoredChars(""));
        array[60] = decodeToString(toXoredChars(""));
        array[61] = decodeToString(toXoredChars(""));
        array[62] = decodeToString(toXoredChars(""));
        array[63] = decodeToString(toXoredChars(""));
        array[64] = decodeToString(toXoredChars(""));
        array[65] = decodeToString(toXoredChars(""));
        array[66] = decodeToString(toXoredChars(""));
        array[67] = decodeToString(toXoredChars(""));
        array[68] = decodeToString(toXoredChars(""));
        array[69] = decodeToString(toXoredChars(""));
        array[70] = decodeToString(toXoredChars(""));
        array[71] = decodeToString(toXoredChars(""));
        array[72] = decodeToString(toXoredChars(""));
        array[73] = decodeToString(toXoredChars(""));
        array[74] = decodeToString(toXoredChars(""));
        array[75] = decodeToString(toXoredChars(""));
        array[76] = decodeToString(toXoredChars(""));
        array[77] = decodeToString(toXoredChars(""));
        array[78] = decodeToString(toXoredChars(""));
        array[79] = decodeToString(toXoredChars(""));
        array[80] = decodeToString(toXoredChars(""));
        array[81] = decodeToString(toXoredChars(""));
        array[82] = decodeToString(toXoredChars(""));
        array[83] = decodeToString(toXoredChars(""));
        array[84] = decodeToString(toXoredChars(""));
        array[85] = decodeToString(toXoredChars(""));
        array[86] = decodeToString(toXoredChars(""));
        array[87] = decodeToString(toXoredChars(""));
        array[88] = decodeToString(toXoredChars(""));
        array[89] = decodeToString(toXoredChars(""));
        array[90] = decodeToString(toXoredChars(""));
        array[91] = decodeToString(toXoredChars(""));
        array[92] = decodeToString(toXoredChars(""));
        array[93] = decodeToString(toXoredChars(""));
        array[94] = decodeToString(toXoredChars(""));
        array[95] = decodeToString(toXoredChars(""));
        array[96] = decodeToString(toXoredChars(""));
        array[97] = decodeToString(toXoredChars(""));
        array[98] = decodeToString(toXoredChars(""));
        array[99] = decodeToString(toXoredChars(""));
        array[100] = decodeToString(toXoredChars(""));
        array[101] = decodeToString(toXoredChars(""));
        array[102] = decodeToString(toXoredChars(""));
        array[103] = decodeToString(toXoredChars(""));
        array[104] = decodeToString(toXoredChars(""));
        array[105] = decodeToString(toXoredChars(""));
        array[106] = decodeToString(toXoredChars(""));
        array[107] = decodeToString(toXoredChars(""));
        array[108] = decodeToString(toXoredChars(""));
        array[109] = decodeToString(toXoredChars(""));
        array[110] = decodeToString(toXoredChars(""));
        array[111] = decodeToString(toXoredChars(""));
        array[112] = decodeToString(toXoredChars(""));
        array[113] = decodeToString(toXoredChars(""));
        array[114] = decodeToString(toXoredChars(""));
        array[115] = decodeToString(toXoredChars(""));
        array[116] = decodeToString(toXoredChars(""));
        array[117] = decodeToString(toXoredChars(""));
        array[118] = decodeToString(toXoredChars(""));
        array[119] = decodeToString(toXoredChars(""));
        array[120] = decodeToString(toXoredChars(""));
        array[121] = decodeToString(toXoredChars(""));
        array[122] = decodeToString(toXoredChars(""));
        array[123] = decodeToString(toXoredChars(""));
        array[124] = decodeToString(toXoredChars(""));
        array[125] = decodeToString(toXoredChars(""));
        array[126] = decodeToString(toXoredChars(""));
        array[127] = decodeToString(toXoredChars(""));
        array[128] = decodeToString(toXoredChars(""));
        array[129] = decodeToString(toXoredChars(""));
        array[130] = decodeToString(toXoredChars(""));
        array[131] = decodeToString(toXoredChars(""));
        array[132] = decodeToString(toXoredChars(""));
        array[133] = decodeToString(toXoredChars(""));
        array[134] = decodeToString(toXoredChars(""));
        array[135] = decodeToString(toXoredChars(""));
        array[136] = decodeToString(toXoredChars(""));
        array[137] = decodeToString(toXoredChars(""));
        array[138] = decodeToString(toXoredChars(""));
        array[139] = decodeToString(toXoredChars(""));
        array[140] = decodeToString(toXoredChars(""));
        array[141] = decodeToString(toXoredChars(""));
        array[142] = decodeToString(toXoredChars(""));
        array[143] = decodeToString(toXoredChars(""));
        array[144] = decodeToString(toXoredChars(""));
        array[145] = decodeToString(toXoredChars(""));
        array[146] = decodeToString(toXoredChars(""));
        array[147] = decodeToString(toXoredChars(""));
        array[148] = decodeToString(toXoredChars(""));
        array[149] = decodeToString(toXoredChars(""));
        array[150] = decodeToString(toXoredChars(""));
        array[151] = decodeToString(toXoredChars(""));
        array[152] = decodeToString(toXoredChars(""));
        array[153] = decodeToString(toXoredChars(""));
        array[154] = decodeToString(toXoredChars(""));
        array[155] = decodeToString(toXoredChars(""));
        array[156] = decodeToString(toXoredChars(""));
        array[157] = decodeToString(toXoredChars(""));
        array[158] = decodeToString(toXoredChars(""));
        array[159] = decodeToString(toXoredChars(""));
        array[160] = decodeToString(toXoredChars(""));
        array[161] = decodeToString(toXoredChars(""));
        array[162] = decodeToString(toXoredChars(""));
        array[163] = decodeToString(toXoredChars(""));
        array[164] = decodeToString(toXoredChars(""));
        array[165] = decodeToString(toXoredChars(""));
        array[166] = decodeToString(toXoredChars(""));
        array[167] = decodeToString(toXoredChars(""));
        array[168] = decodeToString(toXoredChars(""));
        array[169] = decodeToString(toXoredChars(""));
        array[170] = decodeToString(toXoredChars(""));
        array[171] = decodeToString(toXoredChars(""));
        array[172] = decodeToString(toXoredChars(""));
        array[173] = decodeToString(toXoredChars(""));
        array[174] = decodeToString(toXoredChars(""));
        array[175] = decodeToString(toXoredChars(""));
        array[176] = decodeToString(toXoredChars(""));
        array[177] = decodeToString(toXoredChars(""));
        array[178] = decodeToString(toXoredChars(""));
        array[179] = decodeToString(toXoredChars(""));
        array[180] = decodeToString(toXoredChars(""));
        array[181] = decodeToString(toXoredChars(""));
        array[182] = decodeToString(toXoredChars(""));
        array[183] = decodeToString(toXoredChars(""));
        array[184] = decodeToString(toXoredChars(""));
        array[185] = decodeToString(toXoredChars(""));
        array[186] = decodeToString(toXoredChars(""));
        array[187] = decodeToString(toXoredChars(""));
        array[188] = decodeToString(toXoredChars(""));
        array[189] = decodeToString(toXoredChars(""));
        array[190] = decodeToString(toXoredChars(""));
        array[191] = decodeToString(toXoredChars(""));
        array[192] = decodeToString(toXoredChars(""));
        array[193] = decodeToString(toXoredChars(""));
        array[194] = decodeToString(toXoredChars(""));
        array[195] = decodeToString(toXoredChars(""));
        array[196] = decodeToString(toXoredChars(""));
        array[197] = decodeToString(toXoredChars(""));
        array[198] = decodeToString(toXoredChars(""));
        array[199] = decodeToString(toXoredChars(""));
        array[200] = decodeToString(toXoredChars(""));
        array[201] = decodeToString(toXoredChars(""));
        array[202] = decodeToString(toXoredChars(""));
        array[203] = decodeToString(toXoredChars(""));
        array[204] = decodeToString(toXoredChars(""));
        array[205] = decodeToString(toXoredChars(""));
        array[206] = decodeToString(toXoredChars(""));
        array[207] = decodeToString(toXoredChars(""));
        array[208] = decodeToString(toXoredChars(""));
        array[209] = decodeToString(toXoredChars(""));
        array[210] = decodeToString(toXoredChars(""));
        array[211] = decodeToString(toXoredChars(""));
        array[212] = decodeToString(toXoredChars(""));
        array[213] = decodeToString(toXoredChars(""));
        array[214] = decodeToString(toXoredChars(""));
        array[215] = decodeToString(toXoredChars(""));
        array[216] = decodeToString(toXoredChars(""));
        array[217] = decodeToString(toXoredChars(""));
        array[218] = decodeToString(toXoredChars(""));
        array[219] = decodeToString(toXoredChars(""));
        array[220] = decodeToString(toXoredChars(""));
        array[221] = decodeToString(toXoredChars(""));
        array[222] = decodeToString(toXoredChars(""));
        array[223] = decodeToString(toXoredChars(""));
        array[224] = decodeToString(toXoredChars(""));
        array[225] = decodeToString(toXoredChars(""));
        array[226] = decodeToString(toXoredChars(""));
        array[227] = decodeToString(toXoredChars(""));
        array[228] = decodeToString(toXoredChars(""));
        array[229] = decodeToString(toXoredChars(""));
        array[230] = decodeToString(toXoredChars(""));
        array[231] = decodeToString(toXoredChars(""));
        array[232] = decodeToString(toXoredChars(""));
        array[233] = decodeToString(toXoredChars(""));
        array[234] = decodeToString(toXoredChars(""));
        array[235] = decodeToString(toXoredChars(""));
        array[236] = decodeToString(toXoredChars(""));

        // Slot 0 is assigned after the others but is still the first entry, since position comes
        // from the index and not from the order of assignment.
        array[0] = decodeToString(toXoredChars(""));

        // The field is assigned only after every slot is filled, so code reading COUNTRY_LIST
        // after class initialisation never meets an unassigned slot.
        COUNTRY_LIST = array;
    }

    /**
     * Raw map from a locale's country code, as returned by Locale.getCountry, to an entry string.
     * It must stay declared above the static block that calls bind, because static initialisers
     * run in textual order and bind would otherwise meet a null map.
     */
    protected static final HashMap LOCALE_COUNTRY_MAP = new HashMap();

    /**
     * Stores the entry under the locale's country code, not under the whole locale. A second bind
     * for the same code replaces the earlier entry, and locales sharing a country code share one
     * binding. Example: bind(Locale.UK, s) stores s under the key GB.
     */
    public static void bind(Locale locale, String country) {
        LOCALE_COUNTRY_MAP.put(locale.getCountry(), country);
    }

    static {
        // Only these seven locales get bindings. A default locale whose country is not among them
        // leaves getDefaultCountry returning null.
        bind(Locale.US, decodeToString(toXoredChars("")));
        bind(Locale.UK, decodeToString(toXoredChars("")));
        bind(Locale.GERMANY, decodeToString(toXoredChars("")));
        bind(Locale.FRANCE, decodeToString(toXoredChars("")));
        bind(Locale.ITALY, decodeToString(toXoredChars("")));
        bind(Locale.JAPAN, decodeToString(toXoredChars("")));
        bind(Locale.CANADA, decodeToString(toXoredChars("")));
    }

    /**
     * Preselection uses the default locale at construction time. Changing the default locale later
     * does not reselect instances that already exist.
     */
    public CountryCombobox() {
        super(COUNTRY_LIST);

        // initialisation - set default country
        setEditable(false);
        // getDefaultCountry can return null here, and in that case null is passed to
        // setSelectedItem.
        setSelectedItem(getDefaultCountry());
    }

    /**
     * Reads the current default locale's country code on every call and looks it up. For example,
     * a default of Locale.GERMANY gives the key DE and returns the entry bound for it. Returns
     * null when that code has no binding.
     */
    public String getDefaultCountry() {
        return (String)LOCALE_COUNTRY_MAP.get(Locale.getDefault().getCountry());
    }

    /**
     * A null selection passes through the cast and comes back as null.
     */
    public String getSelectedCountry() {
        return (String)getSelectedItem();
    }
    
    /**
     * Accepts either an entry string or a country code. Example: with GB, it first tries GB as an
     * item. If the selection read back is not GB, it looks GB up in LOCALE_COUNTRY_MAP and selects
     * the entry bound for Locale.UK instead.
     */
    public void setSelectedCountry(String country) {
    	setSelectedItem(country);
    	// Reading the selection back is how the method detects whether the direct attempt matched.
    	// Only a mismatch leads to the map lookup.
    	if (!StringUtils.equals((String)getSelectedItem(), country)) {
    		// The parameter is reused to hold the mapped entry, so from here on it no longer holds
    		// the caller's value.
    		country = (String)LOCALE_COUNTRY_MAP.get(country);
    		if (country != null) {
    			setSelectedItem(country);
    		}
    		else {
    			// When the argument has no binding, the selection is set to null rather than left
    			// at whatever the direct attempt produced.
    			setSelectedItem(null);
    		}
    	}
    }
    
    /**
     * @param args parameters
     */
    public static void main(String[] args) {
        // Shows a single instance in a dialog so the list and the default preselection can be
        // checked by hand.
        JDialog x = new JDialog();
        x.getContentPane().add(new CountryCombobox());
        // Modal is set before setVisible, because setVisible(true) on a modal dialog blocks the
        // calling thread until the dialog closes. pack first sizes the dialog to the combo box's
        // preferred size.
        x.setModal(true);
        x.pack();
        x.setVisible(true);
    }

    // single-character strings get their first character pre-xored
    private static char[] toXoredChars(String in)
    {
      // toCharArray returns a new array, so the in-place XOR below and in decodeToString never
      // alters the literal passed in.
      char[] value = in.toCharArray();

      // Only strings shorter than two characters get this extra XOR with 117. Longer strings pass
      // through unchanged and rely on decodeToString alone. A single character therefore ends up
      // XORed with both 117 here and the index-0 key in decodeToString.
      if (value.length<2)
        value[0] ^= 117; //u

      return value;
    }

    /**
     * Works on the caller's array in place. It XORs each character with one of five keys chosen by
     * the index modulo 5, so the key pattern repeats every five characters. Because XOR undoes
     * itself, running the same keys over a result restores the input.
     */
    private static String decodeToString(char[] value)
    {
      int valueLength = value.length;

      for (int i = 0; i < valueLength; ++i)
      {
        // Example: index 7 gives 7 % 5 = 2 and uses '0'. Index 4 or 9 gives remainder 4, which has
        // no case and lands in default with 'u'.
        switch (i % 5)
        {
          default:
            value[i] ^= 'u';
            break;
          case 0:
            value[i] ^= '\023';
            break;
          case 1:
            value[i] ^= 'h';
            break;
          case 2:
            value[i] ^= '0';
            break;
          case 3:
            value[i] ^= 'W';
        }
      }

      // intern returns the pooled canonical instance, so equal strings in the list and in the map
      // share one String object.
      return new String(value).intern();
    }
}

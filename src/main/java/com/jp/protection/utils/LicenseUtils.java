/*
 * Converts a license to and from flat string properties and argument maps, and supplies date, hex
 * and array-to-text helpers plus runtime environment checks. save writes each license field under
 * its own key, then the features as numbered entries with a count key, then the custom properties
 * through IndexedPropertiesSupport. load reads that same layout back, so the two must change
 * together. Every key name and the STRINGS table are assigned in the static initializer, which the
 * JVM runs before any method here. Most loops read
 * DumpUtils.PropertyPresentationImpl.loopBreakFlag at entry and stop after one pass when it is
 * set.
 */
package com.jp.protection.utils;

import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseImpl;
import com.jp.util.IndexedPropertiesSupport;

import dev.entities.Customer;
import dev.util.PropertiesUtil;
import dev.util.StringUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.prefs.Preferences;

public class LicenseUtils {
	/**
	 * Key names for the flat property form shared by save and load; each gets its text in the
	 * static initializer, not here.
	 */
	public static final String PROPERTY_PRODUCT;
	public static final String PROPERTY_LICENSE_NUMBER;
	public static final String PROPERTY_LICENSE_TYPE;
	public static final String PROPERTY_LICENSE_OPTIONS;
	public static final String PROPERTY_LICENSE_EXPIRE_DATE;
	public static final String PROPERTY_LICENSE_ISSUE_DATE;
	public static final String PROPERTY_NUMBER_COPIES;
	public static final String PROPERTY_GRACE_PERIOD;
	public static final String PROPERTY_PRODUCT_EDITION;
	public static final String PROPERTY_PRODUCT_MAJOR_VERSION;
	public static final String PROPERTY_PRODUCT_MINOR_VERSION;
	public static final String PROPERTY_PRODUCT_FEATURE;
	public static final String PROPERTY_PRODUCT_FEATURE_COUNT;
	public static final String PROPERTY_USER_LICENSING_MODEL;
	/**
	 * Index name handed to IndexedPropertiesSupport for the custom property list, in both
	 * saveLicenseProperties and loadProductProperties.
	 */
	public static final String PROPERTY_LICENSE_PROP;
	/**
	 * Sub-keys for each indexed custom property; the value constant is also passed as the second
	 * argument of getProperty in saveLicenseProperties.
	 */
	public static final String PROPERTY_LICENSE_PROP_NAME       = "";
	public static final String PROPERTY_LICENSE_PROP_VALUE      = "";
	public static final String PROPERTY_LICENSE_TEXT;
	/**
	 * Text written for a supported feature slot; loadProductFeatures treats any token not equal to
	 * it as false.
	 */
	public static final String PATTERN_TRUE;
	public static final String PATTERN_FALSE;
	/**
	 * Separates a feature name from its flag list in each stored feature entry;
	 * loadProductFeatures splits at its first occurrence.
	 */
	public static final String FEATURE_NAME_VALUE_DELIMITER;
	/**
	 * Separates flags within a feature entry and also ends each numbered feature key; it is passed
	 * to String.split, so it is read as a regular expression.
	 */
	public static final String FEATURE_VALUE_DELIMITER          = "";

	/**
	 * Names for which isProtectionLicenseProperty returns true: seven computed names plus the
	 * eleven customer-field keys, all added in the static initializer.
	 */
	private static final Set PROTECTION_LICENSE_PROPERIES;

	/**
	 * Prefixes that mark an argument-map key as a custom license property or a feature; the
	 * get/is/strip helpers below add, test and remove them.
	 */
	public static final String ARGUMENT_LICENSE_PROPERTY_FREFIX;
	public static final String ARGUMENT_LICENSE_FEATURE_PREFIX;
	public static final String ARGUMENT_LICENSE_EULA;
	public static final String ARGUMENT_LICENSE_USER_MODEL;

	/**
	 * Separators used by toString and by toBytes and toLongs; split reads them as regular
	 * expressions, and each number piece is trimmed before parsing.
	 */
	public static final String BYTE_DELIMITER = "";
	public static final String LONG_DELIMITER = "";

	/**
	 * Table of 28 computed strings used by index: 10 to 20 are customer-field property keys, 26
	 * starts each numbered feature key, 27 joins hex groups, and the rest serve the preferences
	 * node and the runtime checks.
	 */
	private static final String[] STRINGS;

	/**
	 * Skips null strings and dates, so load later sees those keys as absent. Dates are stored as
	 * epoch milliseconds and numbers in decimal. Features are then written before custom
	 * properties, all into the same props.
	 */
	public static void save(License license, Properties props) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		if (license.getLicenseNumber() != null) {
			props.setProperty(PROPERTY_LICENSE_NUMBER, license.getLicenseNumber());
		}
		// Type and options are written unconditionally because load parses both without a null
		// check; a missing type key makes Integer.parseInt throw NumberFormatException there.
		props.setProperty(PROPERTY_LICENSE_TYPE, String.valueOf(license.getLicenseType()));
		props.setProperty(PROPERTY_LICENSE_OPTIONS, String.valueOf(license.getLicenseOptions()));
		if (license.getLicenseIssueDate() != null) {
			// For example, a getTime() of 86400000 is written as the text 86400000, and load
			// rebuilds it with new Date(Long.parseLong(...)).
			props.setProperty(PROPERTY_LICENSE_ISSUE_DATE, String.valueOf(license.getLicenseIssueDate().getTime()));
		}
		if (license.getLicenseExpireDate() != null) {
			props.setProperty(PROPERTY_LICENSE_EXPIRE_DATE, String.valueOf(license.getLicenseExpireDate().getTime()));
		}
		props.setProperty(PROPERTY_NUMBER_COPIES, String.valueOf(license.getNumberCopies()));
		props.setProperty(PROPERTY_GRACE_PERIOD, String.valueOf(license.getGracePeriod()));
		if (license.getProduct() != null) {
			props.setProperty(PROPERTY_PRODUCT, license.getProduct());
		}
		if (license.getProductEdition() != null) {
			props.setProperty(PROPERTY_PRODUCT_EDITION, license.getProductEdition());
		}
		props.setProperty(PROPERTY_PRODUCT_MAJOR_VERSION, String.valueOf(license.getProductMajorVersion()));
		props.setProperty(PROPERTY_PRODUCT_MINOR_VERSION, String.valueOf(license.getProductMinorVersion()));
		if (license.getLicenseText() != null) {
			props.setProperty(PROPERTY_LICENSE_TEXT, license.getLicenseText());
		}
		props.setProperty(PROPERTY_USER_LICENSING_MODEL, String.valueOf(license.getUserLicensingModel()));
		// Product features.
		saveLicenseFeatures(license, props);
		// Product properties.
		saveLicenseProperties(license, props);

		// When StringUtils.toggleFlag is set, the shared flag is set to the opposite of its value
		// at entry, which changes how later loops in this class run.
		if (StringUtils.toggleFlag) {
			DumpUtils.PropertyPresentationImpl.loopBreakFlag = !b;
		}
	}

	/**
	 * Writes the item count first, then the name and value of each property under a running index.
	 * The order is the iteration order of getPropertyNames. loadProductProperties reads the same
	 * count and indexes 0 to count-1.
	 */
	private static void saveLicenseProperties(License license, Properties props) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		IndexedPropertiesSupport indexedProps = new IndexedPropertiesSupport(props);
		indexedProps.setIndexName(LicenseUtils.PROPERTY_LICENSE_PROP);
		indexedProps.setItemCount(license.getPropertyNames().size());
		int index = 0;
		for (String key : (Collection<String>) license.getPropertyNames()) {
			indexedProps.setIndex(index++);
			indexedProps.setProperty(LicenseUtils.PROPERTY_LICENSE_PROP_NAME, key);
			indexedProps.setProperty(LicenseUtils.PROPERTY_LICENSE_PROP_VALUE, license.getProperty(key, LicenseUtils.PROPERTY_LICENSE_PROP_VALUE));
			if (b) {
				break;
			}
		}
	}

	/**
	 * Writes the feature count and then one entry per feature under STRINGS[26] plus a running
	 * index plus FEATURE_VALUE_DELIMITER. When there are no features, neither entries nor a count
	 * are written.
	 */
	private static void saveLicenseFeatures(License license, Properties props) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		Collection names = license.getProductFeatureNames();
		if (names.size() > 0) {
			props.setProperty(PROPERTY_PRODUCT_FEATURE_COUNT, String.valueOf(names.size()));
			int index = 0;
			for (String name : (Collection<String>) names) {
				StringBuffer buf = new StringBuffer();
				// Slots 0 through 4 are queried for each feature, so an entry normally carries
				// five flags joined by FEATURE_VALUE_DELIMITER.
				for (int i = 0; i <= 4; ++i) {
					if (i > 0) {
						buf.append(LicenseUtils.FEATURE_VALUE_DELIMITER);
					}
					buf.append(license.isProductFeatureSupported(name, i) ? PATTERN_TRUE : PATTERN_FALSE);
					if (b) {
						break;
					}
				}
				// Name and delimiter are inserted at the front last, giving name, delimiter,
				// flags. Load splits at the first delimiter, so a name that contains it would be
				// cut short on reading.
				buf.insert(0, LicenseUtils.FEATURE_NAME_VALUE_DELIMITER);
				buf.insert(0, name);
				// The index runs from 0 and matches the i used by loadProductFeatures; three
				// features get keys ending in 0, 1 and 2 and a count of 3.
				props.setProperty(STRINGS[26] + index++ + LicenseUtils.FEATURE_VALUE_DELIMITER, buf.toString());
				if (b) {
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds a LicenseImpl from the keys save writes. The cast makes any other License
	 * implementation fail with ClassCastException. Type, copies, grace period and both version
	 * keys are parsed without defaults, so props missing any of them throws NumberFormatException.
	 * User licensing model falls back to 0.
	 */
	public static void load(License license, Properties props) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		LicenseImpl impl = (LicenseImpl) license;
		impl.setLicenseNumber(props.getProperty(PROPERTY_LICENSE_NUMBER));
		impl.setLicenseType(Integer.parseInt(props.getProperty(PROPERTY_LICENSE_TYPE)));
		impl.setLicenseOptions(Integer.parseInt(
			props.getProperty(PROPERTY_LICENSE_OPTIONS, "")));
		String date = props.getProperty(PROPERTY_LICENSE_ISSUE_DATE);
		// An absent date leaves the license's current value in place rather than clearing it,
		// matching save, which omits null dates.
		if (date != null) {
			impl.setLicenseIssueDate(new Date(Long.parseLong(date)));
		}
		date = props.getProperty(LicenseUtils.PROPERTY_LICENSE_EXPIRE_DATE);
		if (date != null) {
			impl.setLicenseExpireDate(new Date(Long.parseLong(date)));
		}
		impl.setNumberCopies(Integer.parseInt(props.getProperty(PROPERTY_NUMBER_COPIES)));
		impl.setGracePeriod(Integer.parseInt(props.getProperty(PROPERTY_GRACE_PERIOD)));
		// String fields are taken as found, so an absent key sets the field to null.
		impl.setProduct(props.getProperty(PROPERTY_PRODUCT));
		impl.setProductEdition(props.getProperty(PROPERTY_PRODUCT_EDITION));
		impl.setProductMajorVersion(Integer.parseInt(props.getProperty(PROPERTY_PRODUCT_MAJOR_VERSION)));
		impl.setProductMinorVersion(Integer.parseInt(props.getProperty(PROPERTY_PRODUCT_MINOR_VERSION)));
		impl.setLicenseText(props.getProperty(PROPERTY_LICENSE_TEXT));
		impl.setUserLicensingModel(Integer.parseInt(
				props.getProperty(PROPERTY_USER_LICENSING_MODEL, String.valueOf(0))));
		// Product features.
		loadProductFeatures(impl, props);
		// Product properties.
		loadProductProperties(impl, props);
		// When the shared flag is set, StringUtils.toggleFlag is inverted after loading.
		if (b) {
			StringUtils.toggleFlag = !StringUtils.toggleFlag;
		}
	}

	/**
	 * getItemCount gives how many entries exist, and each index supplies a name and value passed
	 * to putProperty. A count of 0 adds nothing, and properties already in impl are kept.
	 */
	private static void loadProductProperties(LicenseImpl impl, Properties props) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		IndexedPropertiesSupport indexedProps = new IndexedPropertiesSupport(props);
		indexedProps.setIndexName(LicenseUtils.PROPERTY_LICENSE_PROP);
		int count = indexedProps.getItemCount();
		int i = 0;
		while (i < count) {
			indexedProps.setIndex(i);
			impl.putProperty(
					indexedProps.getProperty(LicenseUtils.PROPERTY_LICENSE_PROP_NAME),
					indexedProps.getProperty(LicenseUtils.PROPERTY_LICENSE_PROP_VALUE));
			i++;
			if (b) {
				break;
			}
		}
	}

	/**
	 * Stores each feature under its name, as a Boolean when its entry has one flag and as a
	 * Boolean[] otherwise. Entries are added to the existing map, which is not cleared first.
	 */
	private static void loadProductFeatures(LicenseImpl impl, Properties props) throws NumberFormatException {
		boolean b0 = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		/*
		 * Only features whose entry contains the name/value delimiter are set.
		 */
		int count = Integer.parseInt(props.getProperty(LicenseUtils.PROPERTY_PRODUCT_FEATURE_COUNT, ""));
		for (int i = 0; i < count; i++) {
			// The key is built exactly as in saveLicenseFeatures; an index with no entry gives
			// null here, and indexOf then throws NullPointerException.
			String feature = props.getProperty(STRINGS[26] + i + LicenseUtils.FEATURE_VALUE_DELIMITER);
			int n = feature.indexOf(LicenseUtils.FEATURE_NAME_VALUE_DELIMITER);
			if (n != -1) {
				String name = feature.substring(0, n);
				// The flags start right after the first name/value delimiter; an entry written by
				// save yields five tokens here.
				String flags = feature.substring(n + LicenseUtils.FEATURE_NAME_VALUE_DELIMITER.length(), feature.length());
				// String.split drops trailing empty strings, so sf can hold fewer tokens than the
				// delimiters suggest.
				String sf[] = flags.split(LicenseUtils.FEATURE_VALUE_DELIMITER);
				Boolean[] fb = new Boolean[sf.length];
				// A single value is stored as a plain Boolean.
				if (fb.length == 1) {
					impl.getProductFeaturesMap().put(name, sf[0].equals(PATTERN_TRUE) ? Boolean.TRUE : Boolean.FALSE);
				}
				// With more than one flag, each token becomes a Boolean and the array is stored.
				// When the shared flag is set, this branch also runs for a single flag and
				// replaces the Boolean just stored with a one-element array.
				if (fb.length != 1 || b0) {
					for (int j = 0; j < sf.length; j++) {
						fb[j] = sf[j].equals(PATTERN_TRUE) ? Boolean.TRUE : Boolean.FALSE;
						if (b0) {
							break;
						}
					}
					impl.getProductFeaturesMap().put(name, fb);
				}
			}
			if (b0) {
				break;
			}
		}
	}

    /**
     * Returns the per-user preferences node whose path is customerId followed by STRINGS[0];
     * Preferences.node creates the node if it does not yet exist.
     */
    public static Preferences getCustomerPreferences(String customerId) {
		return Preferences.userRoot().node(customerId + STRINGS[0]);
	}

	/**
	 * Adds the zone and daylight-saving offsets, both in milliseconds, and converts to minutes;
	 * 3600000 + 3600000 = 7200000 ms gives 120.
	 */
	public static int getTimeZoneOffset(Calendar calendar) {
		return (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / (60 * 1000);
	}

	/**
	 * Set time to one minute past midnight of the issue date (today if null).</p>
	 */
	public static Date getLicenseIssueDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		return getLicenseIssueDate(calendar);
	}

    /**
     * Mutates the passed calendar and returns its new time. The day is kept and the time becomes
     * 00:01:00.000, so 17:45:10.250 on a day becomes 00:01:00.000 on that same day.
     */
    public static Date getLicenseIssueDate(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 1);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
    }

    /**
	 * Set time to last second of the current date.</p>
	 */
	public static Date getLicenseExpirationDate() {
		return getLicenseExpirationDate(Calendar.getInstance()/**current date*/);
	}

	/**
	 * A null date here makes Calendar.setTime throw NullPointerException, unlike
	 * getLicenseIssueDate(Date), which keeps the current time.
	 */
	public static Date getLicenseExpirationDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return getLicenseExpirationDate(calendar);
	}

	/**
	 * Mutates the calendar to 23:59:59.000 of its current day. Because the milliseconds are
	 * zeroed, times from 23:59:59.001 on that day fall after the returned date.
	 */
	public static Date getLicenseExpirationDate(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
    }

    /**
     * Exact, case-sensitive membership in the set filled by the static initializer; a null name
     * returns false.
     */
    public static boolean isProtectionLicenseProperty(String name) {
		return PROTECTION_LICENSE_PROPERIES.contains(name);
	}

    /**
     * Gives prefix plus name, e.g. prefix P and name owner give Powner; getLicensePropertyName
     * strips it again.
     */
    protected static String getPrefixedLicensePropertyName(String name) {
    	StringBuffer buf = new StringBuffer(ARGUMENT_LICENSE_PROPERTY_FREFIX);
    	buf.append(name);
		return buf.toString();
	}

	protected static boolean isPrefixedLicensePropertyName(String name) {
		return name.startsWith(ARGUMENT_LICENSE_PROPERTY_FREFIX);
	}

	/**
	 * Expects a name that passed isPrefixedLicensePropertyName; a string shorter than the prefix
	 * makes substring throw.
	 */
	protected static String getLicensePropertyName(String name) {
		return name.substring(ARGUMENT_LICENSE_PROPERTY_FREFIX.length(), name.length());
	}

    protected static String getPrefixedLicenseFeatureName(String name) {
    	StringBuffer buf = new StringBuffer(ARGUMENT_LICENSE_FEATURE_PREFIX);
		buf.append(name);
		return buf.toString();
	}

    protected static boolean isPrefixedLicenseFeatureName(String name) {
		return name.startsWith(ARGUMENT_LICENSE_FEATURE_PREFIX);
	}

	/**
	 * Expects a name that passed isPrefixedLicenseFeatureName; a string shorter than the prefix
	 * makes substring throw.
	 */
	protected static String getLicenseFeatureName(String name) {
		return name.substring(ARGUMENT_LICENSE_FEATURE_PREFIX.length(), name.length());
	}

	/**
	 * Copies every entry of props into arguments under a prefixed key, replacing any argument with
	 * the same prefixed key; arguments2Properties reverses it.
	 */
	public static void properties2Arguments(Map arguments, Map props) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		/*
		 * Map properties values as license properties.
		 */
		for (String key : (Set<String>) props.keySet()) {
			arguments.put(getPrefixedLicensePropertyName(key), props.get(key));
			if (b) {
				break;
			}
		}
	}

	/**
	 * Keys without the property prefix, such as feature entries, are skipped, so one arguments map
	 * can carry both kinds.
	 */
	public static void arguments2Properties(Map arguments, Map props) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		/*
		 * Map custom license properties.
		 */
		for (String key : (Set<String>) arguments.keySet()) {
			if (isPrefixedLicensePropertyName(key)) {
				props.put(getLicensePropertyName(key), arguments.get(key));
			}
			if (b) {
				break;
			}
		}
	}

	/**
	 * Turns each feature into one prefixed string. A Boolean becomes a single token, and a
	 * Boolean[] becomes its tokens joined by FEATURE_VALUE_DELIMITER. Any other value type fails
	 * the Boolean[] cast.
	 */
	public static void features2Arguments(Map arguments, Map features) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		/*
		 * Map multiple values features in the string format.
		 */
		StringBuffer buf = new StringBuffer();
		for (Iterator it = features.keySet().iterator(); it.hasNext(); ) {
			// The buffer is reused across features, so it is emptied before each one.
			buf.setLength(0);
			String key = (String) it.next();
			Object feature = features.get(key);
			if (feature instanceof Boolean) {
				buf.append(boolean2String((Boolean) feature));
			}
			if (!(feature instanceof Boolean) || b) {
				Boolean[] fb = (Boolean[]) feature;
				for (int j = 0; j < fb.length; j++) {
					Boolean flag = fb[j];
					// The delimiter goes only between tokens, because the buffer is still empty
					// before the first.
					if (buf.length() > 0) {
						buf.append(LicenseUtils.FEATURE_VALUE_DELIMITER);
					}
					buf.append(boolean2String(flag));
					if (b) {
						break;
					}
				}
			}
			arguments.put(getPrefixedLicenseFeatureName(key), buf.toString());
			if (b) {
				break;
			}
		}
	}

	/**
	 * Every prefixed feature entry comes back as a Boolean[], even one written from a single
	 * Boolean, so callers must accept arrays. Non-feature keys are skipped.
	 */
	public static void arguments2Features(Map arguments, Map features) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		/*
		 * Unmap features with multiple values from string format.
		 */
		for (String key : (Set<String>) arguments.keySet()) {
			if (isPrefixedLicenseFeatureName(key)) {
				String sf[] = ((String) arguments.get(key)).split(LicenseUtils.FEATURE_VALUE_DELIMITER);
				Boolean[] flags = new Boolean[sf.length];
				for (int i = 0; i < sf.length; i++) {
					flags[i] = string2Boolean(sf[i]);
					if (b) {
						break;
					}
				}
				features.put(getLicenseFeatureName(key), flags);
			}
			if (b) {
				break;
			}
		}
	}

	private static Boolean string2Boolean(String b) {
		return "".equals(b) ? Boolean.TRUE : Boolean.FALSE;
	}

	private static String boolean2String(Boolean b) {
		return Boolean.TRUE.equals(b) ? "" : "";
	}

	/**
	 * Writes each byte as signed decimal, e.g. {1, -2} gives 1, the delimiter, -2; an empty array
	 * gives an empty string.
	 */
	public static String toString(byte[] bytes) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		StringBuffer buf = new StringBuffer();
		int index = 0;
		while (index < bytes.length) {
			if (index > 0) {
				buf.append(LicenseUtils.BYTE_DELIMITER);
			}
			buf.append(bytes[index]);
			++index;
			if (b) {
				break;
			}
		}
		return buf.toString();
	}

	/**
	 * Reverses toString(byte[]). Each piece is trimmed and parsed as a signed byte, so values
	 * outside -128 to 127 or non-numeric pieces throw NumberFormatException.
	 */
	public static byte[] toBytes(String string) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		String[] strings = string.split(LicenseUtils.BYTE_DELIMITER);
		byte[] bytes = new byte[strings.length];
		for (int i = 0; i < strings.length; i++) {
			bytes[i] = Byte.parseByte(strings[i].trim());
			if (b) {
				break;
			}
		}
		return bytes;
	}

	/**
	 * Writes each long in decimal with LONG_DELIMITER between them; an empty array gives an empty
	 * string.
	 */
	public static String toString(long[] longs) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		StringBuffer buf = new StringBuffer();
		int index = 0;
		while (index < longs.length) {
			if (index > 0) {
				buf.append(LicenseUtils.LONG_DELIMITER);
			}
			buf.append(longs[index]);
			++index;
			if (b) {
				break;
			}
		}
		return buf.toString();
	}

	/**
	 * Reverses toString(long[]); each piece is trimmed, and a non-numeric piece throws
	 * NumberFormatException.
	 */
	public static long[] toLongs(String string) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		String[] strings = string.split(LicenseUtils.LONG_DELIMITER);
		long[] longs = new long[strings.length];
		for (int i = 0; i < strings.length; i++) {
			longs[i] = Long.parseLong(strings[i].trim());
			if (b) {
				break;
			}
		}
		return longs;
	}

	/**
	 * Stores the value when StringUtils.noValue reports that it has one, and otherwise removes the
	 * key, so an empty customer field clears any old entry. When the shared flag is set, the key
	 * is removed even after being stored.
	 */
	protected static void putProperty(LicenseImpl impl, String key, String value) {
		if (!StringUtils.noValue(value)) {
			impl.getProperties().put(key, value);
			if (!DumpUtils.PropertyPresentationImpl.loopBreakFlag) {
				return;
			}
		}
		impl.getProperties().remove(key);
	}

	/**
	 * Copies the eleven customer fields from the license properties keyed by STRINGS[10] to
	 * STRINGS[20]. null is passed as the default, so each setter receives whatever getProperty
	 * returns for a missing key.
	 */
	public static void fromLicense(License license, Customer customer) {
        customer.setFirstName(license.getProperty(STRINGS[15], null));
        customer.setLastName(license.getProperty(STRINGS[18], null));
        customer.setTitle(license.getProperty(STRINGS[10], null));
        customer.setCompany(license.getProperty(STRINGS[17], null));
        customer.setPhone(license.getProperty(STRINGS[19], null));
        customer.setEmail(license.getProperty(STRINGS[20], null));
        customer.setAddress(license.getProperty(STRINGS[14], null));
        customer.setCity(license.getProperty(STRINGS[16], null));
        customer.setZip(license.getProperty(STRINGS[13], null));
        customer.setState(license.getProperty(STRINGS[11], null));
        customer.setCountry(license.getProperty(STRINGS[12], null));
    }

	/**
	 * Reverses fromLicense with the same key for each field. These key pairings must stay in step
	 * with fromLicense and with the customer entries of PROTECTION_LICENSE_PROPERIES.
	 */
	public static void toLicense(LicenseImpl license, Customer customer) {
        putProperty(license, STRINGS[15], customer.getFirstName());
        putProperty(license, STRINGS[18], customer.getLastName());
        putProperty(license, STRINGS[10], customer.getTitle());
        putProperty(license, STRINGS[17], customer.getCompany());
        putProperty(license, STRINGS[19], customer.getPhone());
        putProperty(license, STRINGS[20], customer.getEmail());
        putProperty(license, STRINGS[14], customer.getAddress());
        putProperty(license, STRINGS[16], customer.getCity());
        putProperty(license, STRINGS[13], customer.getZip());
        putProperty(license, STRINGS[11], customer.getState());
        putProperty(license, STRINGS[12], customer.getCountry());
    }

	/**
	 * Parses the text as a signed decimal long first, so hex input or a value beyond the long
	 * range throws NumberFormatException.
	 */
	public static String toHexString(String from) {
		return toHexString(Long.parseLong(from));
	}

	/**
	 * Formats each long with toHexString(long) and joins them with STRINGS[27]; an empty array
	 * gives an empty string.
	 */
	public static String toHexString(long[] from) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		StringBuffer buf = new StringBuffer();
		int i = 0;
		while (i < from.length) {
			if (i > 0) {
				buf.append(STRINGS[27]);
			}
			buf.append(toHexString(from[i]));
			i++;
			if (b) {
				break;
			}
		}
		return buf.toString();
	}

    /**
     * Starts from the upper-case hex of the two's-complement value, so a negative number yields 16
     * digits, e.g. -1 gives FFFFFFFFFFFFFFFF.
     */
    public static String toHexString(long from) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		StringBuffer buf = new StringBuffer(Long.toHexString(from).toUpperCase());
		// Pad at the front up to 12 characters.
		while (buf.length() < 12) {
			buf.insert(0, "");
			if (b) {
				break;
			}
		}
		int i = 2;
		while (i < buf.length()) {
			buf.insert(i++, "");
			i += 2;
			if (b) {
				break;
			}
		}
		return buf.toString();
	}

	/**
	 * Long.parseLong with radix 16 accepts magnitudes up to 7FFFFFFFFFFFFFFF, optionally signed;
	 * longer digit strings throw NumberFormatException.
	 */
	public static long fromHexString(String hexString) {
		hexString = hexString.replaceAll("", "");
		long value = Long.parseLong(hexString, 16/*radix*/);
		return value;
	}

	/**
	 * Each piece is trimmed before parsing, so spaces around separators are tolerated.
	 */
	public static long[] fromHexStrings(String from) {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		String s[] = from.split("");
		long[] r = new long[s.length];
		for (int i = 0; i < s.length; i++) {
			r[i] = fromHexString(s[i].trim());
			if (b) {
				break;
			}
		}
		return r;
	}

	/**
	 * Throws if the running JRE is not supported.
	 */
	public static void checkJRE() throws IllegalStateException {
		// If the property named by STRINGS[22] is missing, value.equals throws
		// NullPointerException. If it equals STRINGS[23], the method throws with STRINGS[25] plus
		// the value.
		String value = System.getProperty(STRINGS[22]);
		if (value.equals(STRINGS[23])) {
			throw new IllegalStateException(STRINGS[25] + value);
		}
		String version = System.getProperty(STRINGS[21]);
		// Reads single digits at fixed positions 2 and 4. For a value such as 1.4.2 this gives
		// major 4 and minor 2, which passes, and 1.3.1 gives major 3, which is rejected. For
		// 11.0.2 the character at position 2 is a dot, so parseInt throws NumberFormatException.
		int major = Integer.parseInt(version.substring(2, 3));
		int minor = Integer.parseInt(version.substring(4, 5));
		// The lowest accepted pair is major 4 with minor 2; any major above 4 passes whatever the
		// minor.
		if ((major < 4) || (major == 4 && minor < 2)) {
			throw new IllegalStateException(STRINGS[24] + version);
		}
	}

	/**
	 * Reads a directory list from the property named by STRINGS[4], splits it and lists each
	 * directory. The first file whose name equals STRINGS[3], STRINGS[5] or STRINGS[7], or matches
	 * the regular expression STRINGS[2], raises IllegalStateException with its absolute path. No
	 * property means no check.
	 */
	public static void checkJRELibExt() throws IllegalStateException {
		boolean b = DumpUtils.PropertyPresentationImpl.loopBreakFlag;
		String dirs = System.getProperty(STRINGS[4]);
		if (dirs == null) {
			return;
		}
		String[] split = dirs.split("");
		for (int i = 0; i < split.length; i++) {
			File[] files = new File(split[i]).listFiles();
			// listFiles returns null for a missing path, a non-directory or an I/O error, and the
			// null test turns that into zero iterations.
			for (int n = 0; files != null && n < files.length; n++) {
				String name = files[n].getName();
				if (STRINGS[3].equals(name) || STRINGS[5].equals(name)
						|| STRINGS[7].equals(name) || name.matches(STRINGS[2])) {
					throw new IllegalStateException(
							files[n].getAbsolutePath() + STRINGS[6] + STRINGS[1]);
				}
				if (b) {
					break;
				}
			}
			if (b) {
				return;
			}
		}
	}

	/**
	 * Caches the second piece of the split property in javaVersion after the first success. Any
	 * failure, such as a missing property or no second piece, is swallowed, -1 is returned and the
	 * next call tries again.
	 */
	public static int getJavaVersion() {
		if (javaVersion == -1) {
			try {
				javaVersion = Integer.parseInt(System.getProperty(STRINGS[9]).split(STRINGS[8])[1]);
			} catch (Exception e) {
			}
		}
		return javaVersion;
	}

	/**
	 * Set to -1 in the static initializer, meaning the version has not been read yet.
	 */
	protected static int javaVersion;

    public static boolean loopBreakFlag = false;

	static {
		// Every final key constant gets its text here through the same pair of char transforms,
		// since none has an initializer.
		PROPERTY_PRODUCT = xoredCharsToString(toXoredChars(""));
		PATTERN_TRUE = xoredCharsToString(toXoredChars(""));
		PROPERTY_LICENSE_NUMBER = xoredCharsToString(toXoredChars(""));
		PROPERTY_PRODUCT_FEATURE_COUNT = xoredCharsToString(toXoredChars(""));
		PROPERTY_LICENSE_EXPIRE_DATE = xoredCharsToString(toXoredChars(""));
		PROPERTY_GRACE_PERIOD = xoredCharsToString(toXoredChars(""));
		PROPERTY_LICENSE_PROP = xoredCharsToString(toXoredChars(""));
		PROPERTY_PRODUCT_MINOR_VERSION = xoredCharsToString(toXoredChars(""));
		PROPERTY_PRODUCT_MAJOR_VERSION = xoredCharsToString(toXoredChars(""));
		PROPERTY_PRODUCT_EDITION = xoredCharsToString(toXoredChars(""));
		ARGUMENT_LICENSE_PROPERTY_FREFIX = xoredCharsToString(toXoredChars(""));
		PATTERN_FALSE = xoredCharsToString(toXoredChars(""));
		PROPERTY_USER_LICENSING_MODEL = xoredCharsToString(toXoredChars(""));
		FEATURE_NAME_VALUE_DELIMITER = xoredCharsToString(toXoredChars(""));
		ARGUMENT_LICENSE_USER_MODEL = xoredCharsToString(toXoredChars(""));
		PROPERTY_PRODUCT_FEATURE = xoredCharsToString(toXoredChars(""));
		PROPERTY_LICENSE_TYPE = xoredCharsToString(toXoredChars(""));
		PROPERTY_LICENSE_OPTIONS = xoredCharsToString(toXoredChars(""));
		PROPERTY_LICENSE_ISSUE_DATE = xoredCharsToString(toXoredChars(""));
		ARGUMENT_LICENSE_EULA = xoredCharsToString(toXoredChars(""));
		PROPERTY_LICENSE_TEXT = xoredCharsToString(toXoredChars(""));
		ARGUMENT_LICENSE_FEATURE_PREFIX = xoredCharsToString(toXoredChars(""));
		PROPERTY_NUMBER_COPIES = xoredCharsToString(toXoredChars(""));

		String[] strings = new String[28];
		strings[0] = xoredCharsToString(toXoredChars(""));
		strings[1] = xoredCharsToString(toXoredChars(""));
		strings[2] = xoredCharsToString(toXoredChars(""));
		strings[3] = xoredCharsToString(toXoredChars(""));
		strings[4] = xoredCharsToString(toXoredChars(""));
		strings[5] = xoredCharsToString(toXoredChars(""));
		strings[6] = xoredCharsToString(toXoredChars(""));
		strings[7] = xoredCharsToString(toXoredChars(""));
		strings[8] = xoredCharsToString(toXoredChars(""));
		strings[9] = xoredCharsToString(toXoredChars(""));
		strings[10] = xoredCharsToString(toXoredChars(""));
		strings[11] = xoredCharsToString(toXoredChars(""));
		strings[12] = xoredCharsToString(toXoredChars(""));
		strings[13] = xoredCharsToString(toXoredChars(""));
		strings[14] = xoredCharsToString(toXoredChars(""));
		strings[15] = xoredCharsToString(toXoredChars(""));
		strings[16] = xoredCharsToString(toXoredChars(""));
		strings[17] = xoredCharsToString(toXoredChars(""));
		strings[18] = xoredCharsToString(toXoredChars(""));
		strings[19] = xoredCharsToString(toXoredChars(""));
		strings[20] = xoredCharsToString(toXoredChars(""));
		strings[21] = xoredCharsToString(toXoredChars(""));
		strings[22] = xoredCharsToString(toXoredChars(""));
		strings[23] = xoredCharsToString(toXoredChars(""));
		strings[24] = xoredCharsToString(toXoredChars(""));
		strings[25] = xoredCharsToString(toXoredChars(""));
		strings[26] = xoredCharsToString(toXoredChars(""));
		strings[27] = xoredCharsToString(toXoredChars(""));
		STRINGS = strings;

		PROTECTION_LICENSE_PROPERIES = new HashSet();
		PROTECTION_LICENSE_PROPERIES.add(xoredCharsToString(toXoredChars("")));
		PROTECTION_LICENSE_PROPERIES.add(xoredCharsToString(toXoredChars("")));
		PROTECTION_LICENSE_PROPERIES.add(xoredCharsToString(toXoredChars("")));
		PROTECTION_LICENSE_PROPERIES.add(xoredCharsToString(toXoredChars("")));
		PROTECTION_LICENSE_PROPERIES.add(xoredCharsToString(toXoredChars("")));
		PROTECTION_LICENSE_PROPERIES.add(xoredCharsToString(toXoredChars("")));
		PROTECTION_LICENSE_PROPERIES.add(xoredCharsToString(toXoredChars("")));
		// Customer fields.
		PROTECTION_LICENSE_PROPERIES.add(STRINGS[15]);
		PROTECTION_LICENSE_PROPERIES.add(STRINGS[18]);
		PROTECTION_LICENSE_PROPERIES.add(STRINGS[10]);
		PROTECTION_LICENSE_PROPERIES.add(STRINGS[17]);
		PROTECTION_LICENSE_PROPERIES.add(STRINGS[19]);
		PROTECTION_LICENSE_PROPERIES.add(STRINGS[20]);
		PROTECTION_LICENSE_PROPERIES.add(STRINGS[14]);
		PROTECTION_LICENSE_PROPERIES.add(STRINGS[16]);
		PROTECTION_LICENSE_PROPERIES.add(STRINGS[13]);
		PROTECTION_LICENSE_PROPERIES.add(STRINGS[11]);
		PROTECTION_LICENSE_PROPERIES.add(STRINGS[12]);

		// Marks the Java version as unread so getJavaVersion parses it on first call.
		javaVersion = -1;
		PropertiesUtil.addPrefix(new Properties(), "");
	}

	/**
	 * Returns the string's chars, XORing the only char with 0x5a when there is exactly one; longer
	 * strings come back unchanged.
	 */
	private static char[] toXoredChars(String string) {
		char[] chars = string.toCharArray();
		// A single character gets an extra key; an empty string never leaves the loop.
		if (chars.length < 2) {
			while (chars.length == 0) {
			}
			chars[0] ^= 0x5a;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by position modulo 5 from the cycle 52, 120, 97,
	 * 88, 90, then interns the result. XOR is its own inverse, so applying it twice restores the
	 * input. A char 'A' (65) at position 0 becomes 65 ^ 52 = 117, which is 'u'.
	 */
	private static String xoredCharsToString(char[] chars) {
		int i = 0;
		// The do-while reads chars[0] before any length test, so an empty array throws
		// ArrayIndexOutOfBoundsException.
		do {
			char ch = chars[i];
			int key;
			switch (i % 5) {
			case 0:
				key = 52;
				break;
			case 1:
				key = 120;
				break;
			case 2:
				key = 97;
				break;
			case 3:
				key = 88;
				break;
			default:
				key = 90;
			}
			chars[i] = (char) (ch ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}

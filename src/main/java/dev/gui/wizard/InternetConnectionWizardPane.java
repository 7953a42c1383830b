/*
 * Builds a wizard page where the user picks a direct Internet connection or an HTTP proxy with
 * host, port, user and password. When the wizard activates the page, activate fills the controls
 * from JVM system properties and, if those name no proxy, from the Preferences node set through
 * setPreferences. Both radio buttons go through enableProxy, which enables or disables every proxy
 * label and field to match the proxy button. next and finish run checkValid and then
 * saveConnectionParams, which writes the values to system properties and the Preferences node. In
 * direct mode it clears the proxy entries and stores the use-proxy flag as false.
 */
package dev.gui.wizard;

import dev.gui.JPasswordFieldEx;
import dev.gui.JTextFieldEx;
import dev.util.StringUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * Параметры подключения к Internet.
 * Панель позволяет установить вид соединения: напрямую или через HTTP прокси.
 * Параметры прокси устанавливаются в системных свойствах и сохраняются
 * в настройках приложения.
 */
public class InternetConnectionWizardPane extends WizardPane {
	/**
	 * The wizard name and the keys shared by system properties and preferences are assigned in the
	 * static initializer, so they are not compile-time constants.
	 */
	public static final String NAME;
	public static final String PROPERTY_HTTP_PROXY_HOST;
	public static final String PROPERTY_HTTP_PROXY_PASSWORD;
	public static final String PROPERTY_HTTP_PROXY_SET;
	public static final String PROPERTY_HTTP_PROXY_USER;
	public static final String PROPERTY_USE_PROXY;
	/**
	 * The port key is used under this name for both the system property and the preference.
	 */
	public static final String PROPERTY_HHTP_PROXY_PORT;

	/**
	 * The page registers under NAME and then lays out its controls. An exception during layout is
	 * only printed, which leaves a partly built page and skips the client property.
	 */
	public InternetConnectionWizardPane() {
		super();
		setName(NAME);
		try {
			jbInit();
			this.putClientProperty(strings[1], strings[0]);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	GridBagLayout gridBagLayout1 = new GridBagLayout();
	WizardPaneHeader wizardPaneHeader1 = new WizardPaneHeader();
	JRadioButton rbtnProxy = new JRadioButton();
	JLabel lblHttpProxyHost = new JLabel();
	JTextFieldEx edtHttpProxyHost = new JTextFieldEx();
	JLabel lblHttpProxyPort = new JLabel();
	/**
	 * The port field's preferred width is forced to 40 while the superclass keeps the height.
	 * Because its cell uses fill NONE, the box stays narrow.
	 */
	JTextFieldEx edtHttpProxyPort = new JTextFieldEx() {
		public Dimension getPreferredSize() {
			java.awt.Dimension result = super.getPreferredSize();
			result.width = 40;
			return result;
		}
	};
	JRadioButton rbtnDirect = new JRadioButton();
	/**
	 * The group makes the direct and proxy buttons mutually exclusive. Both are added to it in
	 * jbInit.
	 */
	ButtonGroup fButtonGroup = new ButtonGroup();
	/**
	 * This empty panel sits at row 20 with vertical weight 1.0 and soaks up extra height, so the
	 * rows above stay packed at the top.
	 */
	JPanel pnlFill = new JPanel();

	/**
	 * Инициализация панели.
	 */
	private void jbInit() throws Exception {
		this.setLayout(gridBagLayout1);
		wizardPaneHeader1.setDescriptionText(res.getString(strings[8]));
		wizardPaneHeader1.setNameText(res.getString(strings[10]));
		rbtnProxy.setMnemonic('P');
		rbtnProxy.setText(res.getString(strings[11]));
		rbtnProxy.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rbtnProxy_actionPerformed(e);
			}
		});
		// Every proxy control starts disabled because the direct button starts selected.
		// enableProxy later switches all of them together.
		lblHttpProxyHost.setEnabled(false);
		// The displayed mnemonic is the first character of the localized resource text, so it
		// follows the translation.
		lblHttpProxyHost.setDisplayedMnemonic(res.getString(strings[13]).charAt(0));
		lblHttpProxyHost.setLabelFor(edtHttpProxyHost);
		lblHttpProxyHost.setText(res.getString(strings[6]));
		lblHttpProxyPort.setEnabled(false);
		lblHttpProxyPort.setDisplayedMnemonic(res.getString(strings[7]).charAt(0));
		lblHttpProxyPort.setLabelFor(edtHttpProxyPort);
		lblHttpProxyPort.setText(res.getString(strings[12]));
		rbtnDirect.setMnemonic('D');
		rbtnDirect.setSelected(true);
		rbtnDirect.setText(res.getString(strings[14]));
		rbtnDirect.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				rbtnDirect_actionPerformed(e);
			}
		});
		edtHttpProxyHost.setEnabled(false);
		edtHttpProxyHost.setText("");
		edtHttpProxyPort.setEnabled(false);
		edtHttpProxyPort.setText("");
		pnlFill.setMinimumSize(new Dimension(0, 0));
		lblHttpProxyUser.setEnabled(false);
		lblHttpProxyUser.setDisplayedMnemonic('U');
		lblHttpProxyUser.setLabelFor(edtHttpProxyUser);
		// The user and password labels take their text straight from strings, not through the
		// resource bundle.
		lblHttpProxyUser.setText(strings[15]);
		edtHttpProxyUser.setEnabled(false);
		edtHttpProxyUser.setPreferredWidth(150);
		edtHttpProxyUser.setMinimumWidth(150);
		lblHttpProxyPassword.setEnabled(false);
		lblHttpProxyPassword.setDisplayedMnemonic('W');
		lblHttpProxyPassword.setLabelFor(edtHttpProxyPassword);
		lblHttpProxyPassword.setText(strings[9]);
		edtHttpProxyPassword.setEnabled(false);
		edtHttpProxyPassword.setPreferredWidth(150);
		edtHttpProxyPassword.setMinimumWidth(150);
		// The header takes row 0 across four columns, direct is on row 1, proxy on row 2, host and
		// port on row 3, user on row 4 and password on row 5. Each component carries its own gridx
		// and gridy, so the order of the add calls does not affect placement.
		this.add(
			wizardPaneHeader1,
			new GridBagConstraints(
				0,
				0,
				4,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0,
				0));
		this.add(
			rbtnProxy,
			new GridBagConstraints(
				0,
				2,
				4,
				1,
				0.0,
				0.0,
				GridBagConstraints.LINE_START,
				GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0),
				0,
				0));
		// Proxy labels get a 15-pixel left inset so they sit indented beneath the proxy radio
		// button.
		this.add(
			lblHttpProxyHost,
			new GridBagConstraints(
				0,
				3,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.LINE_START,
				GridBagConstraints.NONE,
				new Insets(0, 15, 0, 0),
				0,
				0));
		// The host field is the only cell on row 3 with horizontal weight 1.0, so it takes all
		// spare width while the port label and field keep their preferred sizes.
		this.add(
			edtHttpProxyHost,
			new GridBagConstraints(
				1,
				3,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 0),
				0,
				0));
		// The direct button goes on row 1, above the proxy button, with a 15-pixel top inset that
		// separates it from the header.
		this.add(
			rbtnDirect,
			new GridBagConstraints(
				0,
				1,
				4,
				1,
				0.0,
				0.0,
				GridBagConstraints.LINE_START,
				GridBagConstraints.NONE,
				new Insets(15, 5, 0, 0),
				0,
				0));
		this.add(
			lblHttpProxyPort,
			new GridBagConstraints(
				2,
				3,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.LINE_START,
				GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0),
				0,
				0));
		this.add(
			edtHttpProxyPort,
			new GridBagConstraints(
				3,
				3,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.LINE_START,
				GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0),
				0,
				0));
		fButtonGroup.add(rbtnDirect);
		fButtonGroup.add(rbtnProxy);
		this.add(
			pnlFill,
			new GridBagConstraints(
				1,
				20,
				1,
				1,
				0.0,
				1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.VERTICAL,
				new Insets(0, 0, 0, 0),
				0,
				0));
		this.add(
			edtHttpProxyUser,
			new GridBagConstraints(
				1,
				4,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.LINE_START,
				GridBagConstraints.NONE,
				new Insets(5, 5, 0, 0),
				0,
				0));
		this.add(
			lblHttpProxyUser,
			new GridBagConstraints(
				0,
				4,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.LINE_START,
				GridBagConstraints.NONE,
				new Insets(5, 15, 0, 0),
				0,
				0));
		this.add(
			lblHttpProxyPassword,
			new GridBagConstraints(
				0,
				5,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.LINE_START,
				GridBagConstraints.NONE,
				new Insets(5, 15, 0, 0),
				0,
				0));
		this.add(
			edtHttpProxyPassword,
			new GridBagConstraints(
				1,
				5,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.LINE_START,
				GridBagConstraints.NONE,
				new Insets(5, 5, 0, 0),
				0,
				0));
	}

	/**
	 * Доступность параметров прокси.
	 */
	protected void enableProxy() {
		// The method reads the current selection, not the event source. That lets both button
		// handlers and the doClick calls in the loaders share it.
		boolean enabled = rbtnProxy.isSelected();
		lblHttpProxyPort.setEnabled(enabled);
		edtHttpProxyPort.setEnabled(enabled);
		lblHttpProxyHost.setEnabled(enabled);
		edtHttpProxyHost.setEnabled(enabled);
		lblHttpProxyUser.setEnabled(enabled);
		edtHttpProxyUser.setEnabled(enabled);
		lblHttpProxyPassword.setEnabled(enabled);
		edtHttpProxyPassword.setEnabled(enabled);
	}

	/**
	 * Only proxy mode is checked, host before port. Only the first exactly empty field reports an
	 * error and gets focus, and the port text is not parsed.
	 */
	public boolean checkValid() {
		boolean result = true;
		// Если использование прокси, то необходимо указать хост и порт.
		if (rbtnProxy.isSelected()) {
			if ("".equals(edtHttpProxyHost.getText())) {
				error(res.getString(strings[3]));
				edtHttpProxyHost.requestFocus();
				result = false;
			}
			else
			if ("".equals(edtHttpProxyPort.getText())) {
				error(res.getString(strings[2]));
				edtHttpProxyPort.requestFocus();
				result = false;
			}
		}
		return result;
	}

	public boolean canNext() {
		return false;
	}

	/**
	 * The method returns 1 only when validation passes and saving succeeds. Because &&
	 * short-circuits, invalid input saves nothing.
	 */
	public int finish() {
		return (checkValid() && saveConnectionParams()) ? 1 : 0;
	}

	public String next() {
		// On success it moves to fNextPaneName. Otherwise it returns the fixed name in strings[4].
		return (checkValid() && saveConnectionParams()) ? fNextPaneName : strings[4];
	}

	public boolean canFinish() {
		return true;
	}

	/**
	 * Настройки.
	 */
	protected Preferences fPreferences;

	/**
	 * The node may be null, in which case putPreference and fromPreferences do nothing.
	 */
	public Preferences getPreferences() {
		return fPreferences;
	}

	public void setPreferences(Preferences value) {
		fPreferences = value;
	}

	/**
	 * Сохраняет параметры подключения.
	 * Устанавливает системные свойства, отображающие параметры подключения к Internet,
	 * и сохраняет параметры подключения в настройках приложения.
	 * @return true, если операция завершена успешно.
	 */
	protected boolean saveConnectionParams() {
		// In direct mode every proxy value becomes null, so the setters below clear the system
		// properties and remove the preference keys.
		boolean useProxy = rbtnProxy.isSelected();
		String httpProxyHost = useProxy ? edtHttpProxyHost.getText() : null;
		String httpProxyPort = useProxy ? edtHttpProxyPort.getText() : null;
		String httpProxyUser = useProxy ? edtHttpProxyUser.getText() : null;
		String httpProxyPassword = useProxy ? new String(edtHttpProxyPassword.getPassword()) : null;
		// The proxy-set flag is written as strings[5], the same value fromSystemProperties
		// compares against to detect proxy mode.
		setSystemProperty(PROPERTY_HTTP_PROXY_SET, useProxy ? strings[5] : null);
		setSystemProperty(PROPERTY_HTTP_PROXY_HOST, httpProxyHost);
		setSystemProperty(PROPERTY_HHTP_PROXY_PORT, httpProxyPort);
		setSystemProperty(PROPERTY_HTTP_PROXY_USER, httpProxyUser);
		setSystemProperty(PROPERTY_HTTP_PROXY_PASSWORD, httpProxyPassword);
		// The use-proxy flag is stored as "true" or "false" even in direct mode, and
		// fromPreferences reads it back.
		putPreference(PROPERTY_USE_PROXY, Boolean.toString(rbtnProxy.isSelected()));
		putPreference(PROPERTY_HTTP_PROXY_HOST, httpProxyHost);
		putPreference(PROPERTY_HHTP_PROXY_PORT, httpProxyPort);
		putPreference(PROPERTY_HTTP_PROXY_USER, httpProxyUser);
		putPreference(PROPERTY_HTTP_PROXY_PASSWORD, httpProxyPassword);
		// The method always reports success, so the outcome of next and finish depends only on
		// checkValid.
		return true;
	}

	/**
	 * Устанавливает системное свойство.
	 * @param name String
	 * @param value String
	 */
	protected void setSystemProperty(String name, String value) {
		// The property is set when StringUtils.noValue accepts the value and cleared otherwise,
		// which removes any earlier value.
		if (!StringUtils.noValue(value))
			System.setProperty(name, value);
		else
			System.clearProperty(name);
	}

	/**
	 * Устанавливает значение в настройках приложения.
	 * @param key String
	 * @param value String
	 */
	protected void putPreference(String key, String value) {
		// Without a Preferences node nothing is stored. A null value removes the key, while empty
		// text is stored as it is, unlike setSystemProperty.
		Preferences prefs = getPreferences();
		if (prefs != null)
			if (value != null)
				prefs.put(key, value);
			else
				prefs.remove(key);
	}

	/**
	 * Признак того, что панель активирована мастером.
	 */
	protected boolean fActivated = false;
	/**
	 * These fields are declared after the methods, but field initializers run before the
	 * constructor body, so jbInit can already use them.
	 */
	JLabel lblHttpProxyUser = new JLabel();
	JTextFieldEx edtHttpProxyUser = new JTextFieldEx();
	JLabel lblHttpProxyPassword = new JLabel();
	JPasswordFieldEx edtHttpProxyPassword = new JPasswordFieldEx();

	/**
	 * Активирует панель.
	 * Устанавливает значения элементов управления по параметрам прокси из системных
	 * свойств, а если прокси в них не задан, то из настроек приложения.
	 */
	public void activate(String data) {
		super.activate(data);
		// System properties take priority. Preferences are read only when fromSystemProperties
		// finds no proxy there.
		if (!fromSystemProperties())
			fromPreferences();
		// The focus request is posted to the event queue, so it runs after the current activation
		// work. Direct mode focuses the direct button and proxy mode the host field.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (rbtnDirect.isSelected())
					rbtnDirect.requestFocus();
				else
				if (rbtnProxy.isSelected())
					edtHttpProxyHost.requestFocus();
			}
		});
		fActivated = true;
	}

	/**
	 * Загрузка параметров подключения из системных свойств.
	 */
	private boolean fromSystemProperties() {
		boolean result = false;
		// Прокси используется, если установлен признак использования прокси или задан хост.
		boolean useProxy =
			strings[5].equals(System.getProperty(PROPERTY_HTTP_PROXY_SET))
					|| !StringUtils.noValue(System.getProperty(PROPERTY_HTTP_PROXY_HOST));
		if (useProxy) {
			result = true;
			// doClick selects the button and fires its listener, which runs enableProxy, so the
			// fields are enabled before they are filled.
			rbtnProxy.doClick();
			edtHttpProxyHost.setText(System.getProperty(PROPERTY_HTTP_PROXY_HOST));
			edtHttpProxyPort.setText(System.getProperty(PROPERTY_HHTP_PROXY_PORT));
			edtHttpProxyUser.setText(System.getProperty(PROPERTY_HTTP_PROXY_USER));
			edtHttpProxyPassword.setText(System.getProperty(PROPERTY_HTTP_PROXY_PASSWORD));
		}
		// With no proxy configured it returns false and leaves the controls untouched.
		return result;
	}

	/**
	 * Загрузка параметров из настроек приложения.
	 */
	private void fromPreferences() {
		Preferences prefs = getPreferences();
		if (prefs != null) {
			// A missing use-proxy key defaults to "false". The proxy button is clicked only in
			// proxy mode, and otherwise all four fields get null text.
			boolean useProxy =
				prefs.get(PROPERTY_USE_PROXY, Boolean.toString(false)).equals(Boolean.toString(true));
			if (useProxy)
				rbtnProxy.doClick();
			edtHttpProxyHost.setText(useProxy ? prefs.get(PROPERTY_HTTP_PROXY_HOST, null) : null);
			edtHttpProxyPort.setText(useProxy ? prefs.get(PROPERTY_HHTP_PROXY_PORT, null) : null);
			edtHttpProxyUser.setText(useProxy ? prefs.get(PROPERTY_HTTP_PROXY_USER, null) : null);
			edtHttpProxyPassword.setText(useProxy ? prefs.get(PROPERTY_HTTP_PROXY_PASSWORD, null) : null);
		}
	}

	/**
	 * Обработчик нажатия кнопки подключения напрямую.
	 * @param e ActionEvent
	 */
	void rbtnDirect_actionPerformed(ActionEvent e) {
		enableProxy();
	}

	/**
	 * Обработчик нажатия кнопки подключения через прокси.
	 * @param e ActionEvent
	 */
	void rbtnProxy_actionPerformed(ActionEvent e) {
		enableProxy();
	}

	/**
	 * Resource bundle for localized labels and messages, loaded once in the static initializer.
	 */
	static ResourceBundle res = null;

	/**
	 * Sixteen text constants filled in the static initializer and read by fixed index throughout
	 * the class.
	 */
	private static final String[] strings;

	static {
		// Every constant, including the bundle base name, passes its characters through toXorChars
		// and then decodeString.
		String[] values = new String[16];
		NAME = decodeString(toXorChars(""));
		PROPERTY_HTTP_PROXY_HOST = decodeString(toXorChars(""));
		PROPERTY_HTTP_PROXY_PASSWORD = decodeString(toXorChars(""));
		PROPERTY_HTTP_PROXY_SET = decodeString(toXorChars(""));
		PROPERTY_HTTP_PROXY_USER = decodeString(toXorChars(""));
		PROPERTY_USE_PROXY = decodeString(toXorChars(""));
		PROPERTY_HHTP_PROXY_PORT = decodeString(toXorChars(""));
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
		strings = values;
		res = ResourceBundle.getBundle(decodeString(toXorChars("")));
	}

	/**
	 * Расшифровка строковых констант.
	 */
	private static String decodeString(char[] chars) {
		// Each character is XORed in place with a key chosen by position modulo 5 from a
		// five-value cycle, and the result is interned. For example, position 7 uses the third key
		// because 7 % 5 is 2.
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 48;
					break;
				case 1:
					key = 62;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 62;
					break;
				default:
					key = 123;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i = i + 1;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * The string is copied into a new char array. A single-character array also has its first
	 * character XORed with 0x7b before decodeString processes it.
	 */
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2)
			chars[0] = (char) (chars[0] ^ 0x7b);
		return chars;
	}

}

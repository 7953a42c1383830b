/*
 * Shows a wizard page with a header, an optional icon, a message label whose activated hyperlinks
 * open in an external browser, and an optional confirmation check box. Callers set the message,
 * header texts, icon, next page name and confirmation options through setters. When confirmation
 * is required, canNext stays false until the box is ticked, and each toggle of the box calls
 * update. back can first ask through WizardDialog.prompt and returns a fixed name from strings
 * when the answer is not OK.
 */
package dev.gui.wizard;

import dev.gui.ExternalBrowser;
import dev.gui.HyperlinkSupport;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Сообщение.
 */
public class MessageWizardPane extends WizardPane implements ActionListener {
	public static final String NAME;

	public MessageWizardPane() {
		super();
		setName(NAME);
		try {
			jbInit();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	WizardPaneHeader fWizardPaneHeader = new WizardPaneHeader();
	/**
	 * The preferred width is fixed at 200 so long text does not widen the layout. Horizontal fill
	 * and weight still let the label grow into spare space.
	 */
	JLabel lblMessage = new JLabel() {
		public Dimension getPreferredSize() {
			java.awt.Dimension result = super.getPreferredSize();
			result.width = 200;
			return result;
		}
	};
	// Поддержка гиперссылок в тексте.
	protected HyperlinkSupport fHyperlinkSupport = new HyperlinkSupport(lblMessage, new HyperlinkListener() {
		public void hyperlinkUpdate(HyperlinkEvent e) {
			// Перехватываем нажатие ссылки.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
				// Вызываем внешний обозреватель.
				ExternalBrowser.callBrowser(e.getURL(), MessageWizardPane.this);
		}
	});
	/**
	 * This filler at row 21 has vertical weight 1.0 and absorbs extra height, keeping the content
	 * at the top.
	 */
	JPanel pnlFill = new JPanel();

	/**
	 * Инициализация панели.
	 */
	private void jbInit() throws Exception {
		this.setLayout(new GridBagLayout());
		// The confirmation box starts hidden. Its visibility is the flag that isNeedConfirmation
		// reads.
		chkConfirmation.setVisible(false);
		chkConfirmation.setText("");
		// The page listens to its own box, so every toggle reaches actionPerformed and calls
		// update.
		chkConfirmation.addActionListener(this);
		fWizardPaneHeader.setDescriptionText(strings[0]);
		fWizardPaneHeader.setNameText(strings[1]);
		pnlFill.setMinimumSize(new Dimension(0, 0));
		pnlFill.setPreferredSize(new Dimension(0, 0));
		lblMessage.setText("");
		lblIcon.setText("");
		// The header spans three columns on row 0, the icon and message share row 1, and the
		// confirmation box sits on row 3 across two columns.
		this.add(
			fWizardPaneHeader,
			new GridBagConstraints(
				0,
				0,
				3,
				1,
				1.0,
				0.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0,
				0));
		this.add(
			lblMessage,
			new GridBagConstraints(
				1,
				1,
				1,
				1,
				1.0,
				0.0,
				GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL,
				new Insets(15, 5, 0, 5),
				0,
				0));
		this.add(
			pnlFill,
			new GridBagConstraints(
				0,
				21,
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
			chkConfirmation,
			new GridBagConstraints(
				0,
				3,
				2,
				1,
				0.0,
				0.0,
				GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL,
				new Insets(15, 5, 0, 0),
				0,
				0));
		// The icon is anchored top-left, so it stays level with the first line of a tall message.
		this.add(
			lblIcon,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(15, 5, 0, 5),
				0,
				0));
	}

	/**
	 * Текст собщения.
	 */
	protected String fMessage;
	protected String fHeaderName;
	protected String fHeaderDescription;

	public String getMessage() {
		return fMessage;
	}

	/**
	 * The text is stored and shown in the label at once.
	 */
	public void setMessage(String value) {
		fMessage = value;
		lblMessage.setText(fMessage);
	}

	/**
	 * Описание на панели заголовка.
	 */
	public String getHeaderDescription() {
		return fWizardPaneHeader.getDescriptionText();
	}

	public void setHeaderDescription(String value) {
		fWizardPaneHeader.setDescriptionText(value);
	}

	/**
	 * Наименоваие на панели заголовка.
	 */
	public String getHeaderName() {
		return fWizardPaneHeader.getNameText();
	}

	public void setHeaderName(String value) {
		fWizardPaneHeader.setNameText(value);
	}

	/**
	 * Активность кнопки Next.
	 */
	public boolean canNext() {
		// A next page name is required, and with confirmation on the box must also be ticked. For
		// example, a set name with a visible but unticked box gives false.
		boolean result = fNextPaneName != null;
		if (result && isNeedConfirmation())
			result = chkConfirmation.isSelected();
		return result;
	}

	/**
	 * Следующая панель.
	 * @return String
	 */
	public String next() {
		return fNextPaneName;
	}

	public String back() {
		// The superclass target is replaced with strings[2] when a back confirmation is set and
		// the prompt returns anything other than OK_OPTION.
		String result = super.back();
		if (fBackConfirmation != null) {
			// Проверяем нужно ли возвращаться.
			if (dev.gui.wizard.WizardDialog.prompt(this, fBackConfirmation) != JOptionPane.OK_OPTION)
				result = strings[2];
		}
		return result;
	}

	/**
	 * Пиктограмма  сообщении.
	 */
	public Icon getMessageIcon() {
		return lblIcon.getIcon();
	}

	public void setMessageIcon(Icon value) {
		lblIcon.setIcon(value);
	}

	protected JCheckBox chkConfirmation = new JCheckBox();
	JLabel lblIcon = new JLabel();

	/**
	 * Требуется подтверждение.
	 * Для подтверждения на панели появляется флажок с текстом из свойства
	 * <b>Confirmation</b>; переход к следующей панели возможен только при
	 * установленном флажке.
	 */
	public boolean isNeedConfirmation() {
		return chkConfirmation.isVisible();
	}

	/**
	 * Turning confirmation on always clears the tick, so the user must tick it again. update runs
	 * in both cases.
	 */
	public void setNeedConfirmation(boolean value) {
		chkConfirmation.setVisible(value);
		if (value)
			chkConfirmation.setSelected(false);
		update();
	}

	/**
	 * Текст подтверждения.
	 */
	public String getConfirmation() {
		return chkConfirmation.getText();
	}

	public void setConfirmation(String value) {
		chkConfirmation.setText(value);
	}

	/**
	 * Подтверждение возврата.
	 */
	protected String fBackConfirmation;

	public String getBackConfirmation() {
		return fBackConfirmation;
	}

	public void setBackConfirmation(String value) {
		fBackConfirmation = value;
	}

	public boolean canFinish() {
		return false;
	}

	public int finish() {
		return 0;
	}

	/**
	 * Only events from the confirmation box trigger update.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == chkConfirmation)
			update();
	}

	static ResourceBundle res = null;

	/**
	 * Three constants: the header description, the header name, and the name back returns when the
	 * prompt is declined.
	 */
	private static final String[] strings;

	static {
		String[] values = new String[3];
		NAME = decodeString(toXorChars(""));
		values[0] = decodeString(toXorChars(""));
		values[1] = decodeString(toXorChars(""));
		values[2] = decodeString(toXorChars(""));
		strings = values;
		res = ResourceBundle.getBundle(decodeString(toXorChars("")));
	}

	/**
	 * Расшифровка строковых констант.
	 */
	private static String decodeString(char[] chars) {
		// Each character is XORed with a key picked by position modulo 5 from this class's own
		// five-value cycle, and the result is interned.
		int i = 0;
		do {
			int key;
			switch (i % 5) {
				case 0:
					key = 88;
					break;
				case 1:
					key = 31;
					break;
				case 2:
					key = 126;
					break;
				case 3:
					key = 28;
					break;
				default:
					key = 102;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i = i + 1;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * The string is copied into a new array, and a single-character array has its first character
	 * XORed with 0x66 before decoding.
	 */
	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2)
			chars[0] = (char) (chars[0] ^ 0x66);
		return chars;
	}

}

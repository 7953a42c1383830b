/*
 * Builds a Swing form for a customer's name, title, company, phone, email, address, city, zip,
 * state and country, lays it out on an eight-row grid, and copies values between the fields and a
 * Customer through toForm and fromForm. Every registered text field document and both combo boxes
 * report back to the panel, which turns any edit into a modified flag announced as a property
 * change. checkValid walks the fields in a fixed order, shows one error dialog for the first
 * failure and moves focus there; the state box only takes part when the chosen country enables it.
 * Labels, messages and several compared values come from a static table and a resource bundle set
 * up at class initialization, so both exist before any instance is built.
 */
package com.jp.comp.pane;

import dev.entities.Customer;
import dev.gui.IndicatorHolder;
import dev.gui.JTextFieldEx;
import dev.gui.combo.CountryCombobox;
import dev.gui.combo.StateCombobox;
import dev.util.StringUtils;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CustomerPane extends JPanel implements DocumentListener, ActionListener {
    /**
     * Resource bundle shared by all instances; it is assigned in the static block at the end of
     * the class, so every res.getString call here relies on class initialization having succeeded.
     */
    static ResourceBundle res;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel lblFirstName = new JLabel();
    JTextFieldEx edtFirstName = new JTextFieldEx();
    JLabel lblLastName = new JLabel();
    JTextFieldEx edtLastName = new JTextFieldEx();
    JLabel lblTitle = new JLabel();
    JTextFieldEx edtTitle = new JTextFieldEx();
    JLabel lblCompany = new JLabel();
    JTextFieldEx edtCompany = new JTextFieldEx();
    JLabel lblPhone = new JLabel();
    JTextFieldEx edtPhone = new JTextFieldEx();
    JLabel lblEmail = new JLabel();
    JTextFieldEx edtEmail = new JTextFieldEx();
    JLabel lblState = new JLabel();
    JLabel lblCountry = new JLabel();
    CountryCombobox cbxCountry = new CountryCombobox();
    JLabel lblAddress = new JLabel();
    JTextFieldEx edtAddress = new JTextFieldEx();
    JLabel lblZip = new JLabel();
    JTextFieldEx edtZip = new JTextFieldEx();
    JLabel lblCity = new JLabel();
    JTextFieldEx edtCity = new JTextFieldEx();
    StateCombobox cbxState = new StateCombobox();
    /**
     * Last component that failed checkValid; it stays null until a check fails and is reused by
     * the no-argument requestFocusInvalid.
     */
    protected JComponent fInvalidComponent;
    /**
     * Builds and lays out the children, then applies the required markers. If jbInit throws, the
     * trace is printed and setRequired is skipped, leaving a partly built panel rather than
     * failing construction.
     */
    public CustomerPane() {
        try {
            jbInit();
            setRequired(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers listeners, sets label texts and mnemonics from the bundle, then places each
     * component. The confirm-email pair is declared further down, but all instance field
     * initializers run before the constructor body, so those components already exist here.
     */
    private void jbInit() throws Exception {
      // Each document registered here reports to this panel, so typing or a programmatic setText
      // in these fields sets the modified flag; the confirm-email field is not registered, so its
      // edits do not.
      edtAddress.getDocument().addDocumentListener(this);
      edtCity.getDocument().addDocumentListener(this);
      edtCompany.getDocument().addDocumentListener(this);
      edtEmail.getDocument().addDocumentListener(this);
      edtFirstName.getDocument().addDocumentListener(this);
      edtLastName.getDocument().addDocumentListener(this);
      edtPhone.getDocument().addDocumentListener(this);
      edtTitle.getDocument().addDocumentListener(this);
      edtZip.getDocument().addDocumentListener(this);
      // Combo selections also count as edits; the country box additionally re-evaluates whether
      // the state box is enabled.
      cbxCountry.addActionListener(this);
      cbxState.addActionListener(this);
      // Each mnemonic is the first character of a bundle string, and setLabelFor lets the mnemonic
      // move focus to the paired field.
      lblCountry.setDisplayedMnemonic(res.getString(strings[22]).charAt(0));
      lblCountry.setLabelFor(cbxCountry);
      lblState.setDisplayedMnemonic(res.getString(strings[26]).charAt(0));
      lblState.setLabelFor(cbxState);
      cbxState.setMinimumWidth(70);
      cbxState.setPreferredWidth(70);
      lblCity.setDisplayedMnemonic(res.getString(strings[24]).charAt(0));
      lblCity.setLabelFor(edtCity);
      lblZip.setDisplayedMnemonic(res.getString(strings[21]).charAt(0));
      lblZip.setLabelFor(edtZip);
      lblAddress.setDisplayedMnemonic(res.getString(strings[41]).charAt(0));
      lblAddress.setLabelFor(edtAddress);
      lblEmail.setDisplayedMnemonic(res.getString(strings[35]).charAt(0));
      lblEmail.setLabelFor(edtEmail);
      lblPhone.setDisplayedMnemonic(res.getString(strings[31]).charAt(0));
      lblPhone.setLabelFor(edtPhone);
      lblCompany.setDisplayedMnemonic(res.getString(strings[25]).charAt(0));
      lblCompany.setLabelFor(edtCompany);
      lblTitle.setDisplayedMnemonic(res.getString(strings[36]).charAt(0));
      lblTitle.setLabelFor(edtTitle);
      lblLastName.setDisplayedMnemonic(res.getString(strings[38]).charAt(0));
      lblLastName.setLabelFor(edtLastName);
      lblFirstName.setDisplayedMnemonic(res.getString(strings[29]).charAt(0));
      lblFirstName.setLabelFor(edtFirstName);
      lblFirstName.setText(res.getString(strings[40]));
      // The grid layout is set before any add call below, because the constraints objects passed
      // to add are only understood by GridBagLayout.
      this.setLayout(gridBagLayout1);
      lblLastName.setText(res.getString(strings[23]));
      edtFirstName.setText("");
      edtFirstName.setPreferredWidth(100);
      edtFirstName.setMinimumWidth(100);
      edtLastName.setText("");
      lblTitle.setText(res.getString(strings[27]));
      edtTitle.setMinimumWidth(100);
      edtTitle.setPreferredWidth(100);
      edtTitle.setText("");
      lblCompany.setText(res.getString(strings[32]));
      edtCompany.setText("");
      lblPhone.setText(res.getString(strings[34]));
      lblEmail.setText(res.getString(strings[37]));
      edtPhone.setText("");
      edtEmail.setText("");
      lblState.setText(res.getString(strings[30]));
      lblCountry.setText(res.getString(strings[33]));
      lblAddress.setText(res.getString(strings[28]));
      edtAddress.setText("");
      lblZip.setText(res.getString(strings[42]));
      edtZip.setText("");
      edtZip.setPreferredWidth(70);
      edtZip.setMinimumWidth(70);
      lblCity.setText(res.getString(strings[20]));
      edtCity.setText("");
      edtCity.setPreferredWidth(100);
      edtCity.setMinimumWidth(100);
      cbxCountry.setPreferredWidth(150);
      // The confirm-email row is built hidden, and setConfirmEmail shows it. Unlike the other
      // labels, its text comes straight from the table instead of the bundle, and its mnemonic is
      // fixed.
      lblConfirmEmail.setVisible(false);
      lblConfirmEmail.setDisplayedMnemonic('C');
      lblConfirmEmail.setLabelFor(edtConfirmEmail);
      lblConfirmEmail.setText(strings[39]);
      edtConfirmEmail.setVisible(false);
      // Column 0 holds the left labels, column 1 the left fields, column 2 the right labels and
      // column 3 the right fields; rows run name, title/company, phone, email, confirm email,
      // address, city/state, zip/country.
      this.add(lblFirstName,
               new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 5, 0, 0), 0, 0));
      this.add(lblTitle,
               new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 5, 0, 0), 0, 0));
      this.add(lblPhone,
               new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 5, 0, 0), 0, 0));
      this.add(lblEmail,
               new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 5, 0, 0), 0, 0));
      this.add(lblZip,
               new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 5, 0, 0), 0, 0));
      this.add(lblCity,
               new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 5, 0, 0), 0, 0));
      this.add(lblConfirmEmail,
               new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 5, 0, 0), 0, 0));
      this.add(lblAddress,
               new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 5, 0, 0), 0, 0));
      this.add(edtFirstName,
               new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 5, 0, 0), 0, 0));
      this.add(edtTitle,
               new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 5, 0, 0), 0, 0));
      this.add(edtZip,
               new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 5, 0, 0), 0, 0));
      // Fields in column 3 with weightx 1.0 absorb extra width, and HORIZONTAL fill lets them
      // stretch with it, while the columns to the left keep their preferred widths.
      this.add(edtLastName,
               new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
                                      , GridBagConstraints.CENTER,
                                      GridBagConstraints.HORIZONTAL,
                                      new Insets(5, 5, 0, 5), 0, 0));
      this.add(edtCompany,
               new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0
                                      , GridBagConstraints.CENTER,
                                      GridBagConstraints.HORIZONTAL,
                                      new Insets(5, 5, 0, 5), 0, 0));
      this.add(cbxState,
               new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 5, 0, 5), 0, 0));
      // Phone, email, confirm email and address each span three columns, from column 1 through
      // column 3, so they run across the full width of the form.
      this.add(edtPhone,
               new GridBagConstraints(1, 2, 3, 1, 1.0, 0.0
                                      , GridBagConstraints.CENTER,
                                      GridBagConstraints.HORIZONTAL,
                                      new Insets(5, 5, 0, 5), 0, 0));
      this.add(edtEmail,
               new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0
                                      , GridBagConstraints.CENTER,
                                      GridBagConstraints.HORIZONTAL,
                                      new Insets(5, 5, 0, 5), 0, 0));
      this.add(edtConfirmEmail,
               new GridBagConstraints(1, 4, 3, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.HORIZONTAL,
                                      new Insets(5, 5, 0, 5), 0, 0));
      this.add(edtAddress,
               new GridBagConstraints(1, 5, 3, 1, 0.0, 0.0
                                      , GridBagConstraints.CENTER,
                                      GridBagConstraints.HORIZONTAL,
                                      new Insets(5, 5, 0, 5), 0, 0));
      // Country gets weight 1.0 but fill NONE, so its cell takes spare space while the box itself
      // keeps its preferred width and stays left-aligned.
      this.add(cbxCountry,
               new GridBagConstraints(3, 7, 1, 1, 1.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 5, 0, 5), 0, 0));
      this.add(edtCity,
               new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 5, 0, 0), 0, 0));
      // Right-hand labels get a 10-pixel left inset instead of 5, which separates the two
      // label/field pairs sharing a row.
      this.add(lblLastName,
               new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 10, 0, 0), 0, 0));
      this.add(lblCompany,
               new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 10, 0, 0), 0, 0));
      this.add(lblState,
               new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 10, 0, 0), 0, 0));
      this.add(lblCountry,
               new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0
                                      , GridBagConstraints.LINE_START,
                                      GridBagConstraints.NONE,
                                      new Insets(5, 10, 0, 0), 0, 0));
    }

    /**
     * Copies each customer property into its field. The state is selected before the country, and
     * enableStateCombobox runs last, so a state whose country does not enable the box is cleared.
     * Because setText and combo changes reach the listeners registered in jbInit, loading
     * non-empty values leaves the modified flag true; a caller wanting a clean form would reset it
     * with setModified(false) afterwards.
     */
    public void toForm(Customer customer) {
        edtFirstName.setText(customer.getFirstName());
        edtLastName.setText(customer.getLastName());
        edtTitle.setText(customer.getTitle());
        edtCompany.setText(customer.getCompany());
        edtPhone.setText(customer.getPhone());

        edtEmail.setText(customer.getEmail());
        edtAddress.setText(customer.getAddress());

        edtCity.setText(customer.getCity());
        edtZip.setText(customer.getZip());

        cbxState.setSelectedItem(customer.getState());
        cbxCountry.setSelectedCountry(customer.getCountry());
        enableStateCombobox();
    }

    /**
     * Writes the field texts back as typed, without trimming or validating, so checkValid is the
     * step that keeps invalid data out. The state is null whenever enableStateCombobox has cleared
     * it.
     */
    public void fromForm(Customer customer) {
        customer.setFirstName(edtFirstName.getText());
        customer.setLastName(edtLastName.getText());
        customer.setTitle(edtTitle.getText());
        customer.setCompany(edtCompany.getText());
        customer.setPhone(edtPhone.getText());

        customer.setEmail(edtEmail.getText());
        customer.setAddress(edtAddress.getText());

        customer.setCity(edtCity.getText());
        customer.setZip(edtZip.getText());

        // Both casts assume the combo items are Strings; any other item type would throw
        // ClassCastException here.
        customer.setState((String) cbxState.getSelectedItem());
        customer.setCountry((String) cbxCountry.getSelectedItem());
    }

    /**
     * Walks up the parent chain and uses the title of the first enclosing Dialog; with no Dialog
     * ancestor the bundle text is kept. Example: a pane inside a JPanel inside a dialog titled
     * Edit returns Edit.
     */
    protected String getMessageTitle() {
        String title = res.getString(strings[19]);
        Component parent = getParent();
        while (parent != null) {
            if (parent instanceof Dialog) {
                title = ((Dialog) parent).getTitle();
                break;
            }
            parent = parent.getParent();
        }
        return title;
    }

    /**
     * Shows a modal error box owned by the frame containing this pane, so the call blocks until
     * the user closes it, and only then does checkValid move focus.
     */
    protected void error(String s) {
        JOptionPane.showMessageDialog(JOptionPane.getFrameForComponent(this), s, getMessageTitle(),
                                      JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Trims surrounding whitespace before asking StringUtils.noValue, so a field holding only
     * spaces is judged by its trimmed form; null is passed on untrimmed.
     */
    protected boolean checkText(String s) {
        if (s != null) {
            s = s.trim();
        }
        return !StringUtils.noValue(s);
    }

    /**
     * Refocuses the component recorded by the last failed check and does nothing if no check has
     * failed yet.
     */
    public void requestFocusInvalid() {
        if (fInvalidComponent != null) {
            fInvalidComponent.requestFocus();
        }
    }

    /**
     * Records the component so the no-argument form can return to it later, then focuses it;
     * passing null clears the record.
     */
    public void requestFocusInvalid(JComponent component) {
        fInvalidComponent = component;
        if (fInvalidComponent != null) {
            fInvalidComponent.requestFocus();
        }
    }

    /**
     * The do/while(false) block lets each check break straight to the return, so only the first
     * failure is reported and focused. Order: first name, last name, company, phone, email,
     * confirm email, address, city, zip, state, country. The title is never checked, and fRequired
     * is not consulted.
     */
    public boolean checkValid() {
        boolean result = true;
        do {
            if (!checkText(edtFirstName.getText())) {
                error(res.getString(strings[7]));
                result = false;
                requestFocusInvalid(edtFirstName);
                break;
            }
            if (!checkText(edtLastName.getText())) {
                error(res.getString(strings[4]));
                result = false;
                requestFocusInvalid(edtLastName);
                break;
            }
            if (!checkText(edtCompany.getText())) {
                error(res.getString(strings[0]));
                result = false;
                requestFocusInvalid(edtCompany);
                break;
            }
            if (!checkText(edtPhone.getText())) {
                error(res.getString(strings[9]));
                result = false;
                requestFocusInvalid(edtPhone);
                break;
            }
            // simpleCheckEmail shows its own message, so no error call is made here.
            if (!simpleCheckEmail(edtEmail.getText())) {
                result = false;
                requestFocusInvalid(edtEmail);
                break;
            }
            // Both confirm checks run only while confirmation is switched on; the format is
            // checked before the comparison, which ignores case, so User@Host and user@host match.
            if (isConfirmEmail() && !simpleCheckEmail(edtConfirmEmail.getText())) {
                result = false;
                requestFocusInvalid(edtConfirmEmail);
                break;
            }
            if (isConfirmEmail() && !edtEmail.getText().equalsIgnoreCase(edtConfirmEmail.getText())) {
                error(strings[6]);
                result = false;
                requestFocusInvalid(edtConfirmEmail);
                break;
            }
            if (!checkText(edtAddress.getText())) {
                error(res.getString(strings[1]));
                result = false;
                requestFocusInvalid(edtAddress);
                break;
            }
            if (!checkText(edtCity.getText())) {
                error(res.getString(strings[3]));
                result = false;
                requestFocusInvalid(edtCity);
                break;
            }
            if (!checkText(edtZip.getText())) {
                error(res.getString(strings[8]));
                result = false;
                requestFocusInvalid(edtZip);
                break;
            }
            // A disabled state box has been cleared by enableStateCombobox, so a null state is
            // only an error when the chosen country enables the box.
            if (cbxState.isEnabled() && cbxState.getSelectedItem() == null) {
                error(res.getString(strings[5]));
                result = false;
                requestFocusInvalid(cbxState);
                break;
            }
            if (cbxCountry.getSelectedItem() == null) {
                error(res.getString(strings[2]));
                result = false;
                requestFocusInvalid(cbxCountry);
                break;
            }
        } while (false);
        return result;
    }

    /**
     * Focusing the pane places the caret in the first-name field, the first field checkValid
     * tests.
     */
    public void requestFocus() {
        edtFirstName.requestFocus();
    }

    /**
     * Invoked only from actionPerformed, and only when the country box is the event source.
     */
    void cbxCountry_actionPerformed(ActionEvent e) {
        enableStateCombobox();
    }

    /**
     * The state box is enabled only when the selected country equals one of two table entries;
     * otherwise it is disabled and its selection cleared, so fromForm stores a null state and
     * checkValid skips the state check.
     */
    protected void enableStateCombobox() {
        Object item = cbxCountry.getSelectedItem();
        cbxState.setEnabled(strings[18].equals(item) || strings[17].equals(item));
        if (!cbxState.isEnabled()) {
            cbxState.setSelectedItem(null);
        }
    }

    /**
     * Runs its stages in order and stops at the first failure; each failing stage shows its own
     * bundle message before returning false, which is why checkValid adds none. A value
     * StringUtils.noValue rejects fails first, before any splitting.
     */
    protected boolean simpleCheckEmail(String email) {
        boolean result = true;
        do {
            if (StringUtils.noValue(email)) {
                error(res.getString(strings[14]));
                result = false;
                break;
            }
            String[] parts = email.split("");
            if (parts.length != 2) {
                error(res.getString(strings[13]));
                result = false;
                break;
            }
            if (StringUtils.noValue(parts[0])) {
                error(res.getString(strings[12]));
                result = false;
                break;
            }
            if (StringUtils.noValue(parts[1])) {
                error(res.getString(strings[11]));
                result = false;
                break;
            }
            // The second part has to split into at least two pieces on the table separator; split
            // drops trailing empty strings, so an empty tail after the last separator does not
            // count as a piece.
            String[] parts2 = parts[1].split(strings[10]);
            if (parts2.length < 2) {
                error(res.getString(strings[15]));
                result = false;
                break;
            }
        } while (false);
        return result;
    }

    public boolean isRequired() {
        return fRequired;
    }

    /**
     * Stores the flag and updates the marker on every direct child implementing IndicatorHolder
     * except the title field, the same field checkValid leaves unchecked. Only direct children are
     * visited, which reaches every field because jbInit adds them all to this panel.
     */
    public void setRequired(boolean required) {
        fRequired = required;
        int count = getComponentCount();
        for (int i = 0; i < count; ++i) {
            Component comp = getComponent(i);
            if (comp instanceof IndicatorHolder && comp != edtTitle) {
                ((IndicatorHolder) comp).setIndicator(fRequired ? "" : null);
            }
        }
    }

    /**
     * The initial true is applied again by the constructor through setRequired, so the markers
     * match it.
     */
    protected boolean fRequired = true;
    /**
     * Raised by any registered edit and changed only through setModified, so property-change
     * listeners stay in step with it.
     */
    protected boolean fModified = false;
    JLabel lblConfirmEmail = new JLabel();
    JTextFieldEx edtConfirmEmail = new JTextFieldEx();
    /**
     * Whether the confirm row is shown and checked; false matches the hidden row built in jbInit.
     */
    protected boolean fConfirmEmail = false;
    /**
     * Built once at class load, with each entry passing through xorChars and then decodeString.
     * Entries serve as bundle keys, literal message and label text, the property name fired by
     * setModified, the separator in the email check and the values enableStateCombobox compares
     * against. Static initializers run in text order, so this table is ready before the static
     * block and before any constructor reads it.
     */
    private static final String[] strings = {decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars("")),
            decodeString(xorChars("")), decodeString(xorChars(""))};

    public boolean isConfirmEmail() {
        return fConfirmEmail;
    }

    /**
     * Shows or hides the confirm label and field together; checkValid reads the same flag, so the
     * field is only validated while it is shown.
     */
    public void setConfirmEmail(boolean confirmEmail) {
        if ( fConfirmEmail != confirmEmail) {
            fConfirmEmail = confirmEmail;
            lblConfirmEmail.setVisible(fConfirmEmail);
            edtConfirmEmail.setVisible(fConfirmEmail);
        }
    }

    public boolean isModified() {
        return fModified;
    }

    /**
     * Fires only on a real transition, passing the negation of the new value as the old one, so
     * listeners see one event per change: false to true on the first keystroke, and nothing for
     * later keystrokes until the flag is reset.
     */
    public void setModified(boolean modified) {
        if (fModified != modified) {
            fModified = modified;
            firePropertyChange(strings[16], !fModified, fModified);
        }
    }

    /**
     * Inserts and removals both count as edits.
     */
    public void insertUpdate(DocumentEvent e) {
        setModified(true);
    }

    public void removeUpdate(DocumentEvent e) {
        setModified(true);
    }

    /**
     * Attribute-only changes are not treated as edits.
     */
    public void changedUpdate(DocumentEvent e) {
    }

    /**
     * A country change first updates the state box, so its enablement is settled before the
     * modified flag is raised; a state change only raises the flag.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == cbxCountry) {
            cbxCountry_actionPerformed(e);
        }
        setModified(true);
    }

    // First decoding stage: a single-character string gets its character xored; an empty one never returns.
    private static char[] xorChars(String str)
    {
        char[] ac = str.toCharArray();
        int length;
        do {
            length = ac.length;
            // Inputs of two or more characters come back as the same array, untouched.
            if (length >= 2) {
                return ac;
            }
        } while (length == 0);
        ac[0] ^= 0xd;
        return ac;
    }

    // Second decoding stage: xors every character with a five-value repeating key.
    private static String decodeString(char[] ca)
    {
        // Mutates the given array in place, choosing the key by index modulo 5; for example index
        // 7 gives 7 % 5 = 2, so that character is xored with 0x28.
        int i = 0;
        do {
            switch(i % 5)
            {
            case 0:
                ca[i] = (char)(ca[i] ^ 0x7a);
                break;

            case 1:
                ca[i] = (char)(ca[i] ^ 0x72);
                break;

            case 2:
                ca[i] = (char)(ca[i] ^ 0x28);
                break;

            case 3:
                ca[i] = (char)(ca[i] ^ 0xb);
                break;

            default:
                ca[i] = (char)(ca[i] ^ 0xd);
                break;
            }
            i++;
        } while (i < ca.length);

        // Interning returns the canonical shared instance, so equal entries in the table resolve
        // to one String object.
        return new String(ca).intern();
    }
    static {
        // Loads the bundle by a name built with the same two helpers. If getBundle cannot find it,
        // it throws MissingResourceException, class initialization fails, and no CustomerPane can
        // be created.
        res = ResourceBundle.getBundle(CustomerPane.decodeString(CustomerPane.xorChars("")));
    }
}

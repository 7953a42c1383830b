/*
 * Runs a modal wizard over named panes held in a CardLayout. The button listener asks the active
 * pane where Next or Back leads, showPane switches the card and records the way back, and update
 * enables the buttons from the active pane's answers. executeModal blocks until Finish or Cancel
 * hides the dialog, then reads fModalResult, which both set before hiding. Pane switches, button
 * refreshes and error messages move themselves onto the event dispatch thread when called from
 * another thread.
 */
package dev.gui.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * A modal dialog that leads through {@link WizardPane}s with Back, Next, Finish and Cancel.
 * Next shows the pane named by the active pane's next(), Back the one named by its back(),
 * Finish closes the dialog with modal result 1 when the pane's finish() returns 1.
 */
public class WizardDialog extends JDialog {
	protected Map fWizardPanes = new HashMap();
	protected WizardPane fActiveWizardPane;
	/**
	 * This is 1 after Finish and 0 after Cancel or the close box; each executeModal resets it to
	 * 0.
	 */
	protected int fModalResult = 0;

	protected JLabel lblWizardIcon = new JLabel();
	protected CardLayout fCardLayout = new CardLayout();
	protected JPanel pnlPanes = new JPanel(fCardLayout);
	protected JButton btnBack = new JButton("< Back");
	protected JButton btnNext = new JButton("Next >");
	protected JButton btnFinish = new JButton("Finish");
	protected JButton btnCancel = new JButton("Cancel");

	public WizardDialog(Component parent) {
		// The owner is the parent itself when it is a window, otherwise the window that holds it;
		// a null parent gives a dialog with no owner. APPLICATION_MODAL makes setVisible(true)
		// block in executeModal.
		super(parent == null ? null : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent),
			Dialog.ModalityType.APPLICATION_MODAL);
		// The close box does not hide the dialog directly but goes through doCancel, so a running
		// progress pane can still refuse to close.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				doCancel();
			}
		});
		JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		pnlButtons.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, java.awt.Color.gray));
		pnlButtons.add(btnBack);
		pnlButtons.add(btnNext);
		pnlButtons.add(btnFinish);
		pnlButtons.add(btnCancel);
		lblWizardIcon.setVerticalAlignment(SwingConstants.TOP);
		JPanel content = (JPanel) getContentPane();
		content.setLayout(new BorderLayout());
		content.add(lblWizardIcon, BorderLayout.LINE_START);
		content.add(pnlPanes, BorderLayout.CENTER);
		content.add(pnlButtons, BorderLayout.PAGE_END);
		ActionListener buttons = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getSource() == btnBack)
					showPane(fActiveWizardPane.back(), false);
				else if (e.getSource() == btnNext)
					showPane(doNext(), true);
				else if (e.getSource() == btnFinish) {
					// The dialog closes only when the pane's finish() answers 1; with 0 it stays
					// open on the same pane.
					if (doFinish() == 1) {
						setModalResult(1);
						setVisible(false);
					}
				}
				else if (e.getSource() == btnCancel)
					doCancel();
			}
		};
		btnBack.addActionListener(buttons);
		btnNext.addActionListener(buttons);
		btnFinish.addActionListener(buttons);
		btnCancel.addActionListener(buttons);
	}

	public void addWizardPane(WizardPane pane) {
		pane.setWizardDialog(this);
		fWizardPanes.put(pane.getName(), pane);
		// The pane's name must be set before it is added, because it keys both the map and the
		// card.
		pnlPanes.add(pane, pane.getName());
		// The first pane added becomes active at once and is activated with a null previous name.
		if (fActiveWizardPane == null)
			setActiveWizardPane(pane);
	}

	public WizardPane getWizardPane(String name) {
		return (WizardPane) fWizardPanes.get(name);
	}

	public WizardPane getActiveWizardPane() {
		return fActiveWizardPane;
	}

	/**
	 * Shows the pane and activates it. Callable from any thread.
	 */
	public void setActiveWizardPane(final WizardPane pane) {
		// Off the event thread the call runs there through invokeAndWait, so the caller returns
		// only after the switch. A failure is only printed by error(Throwable).
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						setActiveWizardPane(pane);
					}
				});
			}
			catch (Exception e) {
				error(e);
			}
			return;
		}
		// The previous name is read before fActiveWizardPane is overwritten. activate runs after
		// the card is visible and before update, so the buttons reflect whatever activate changed.
		String previous = fActiveWizardPane == null ? null : fActiveWizardPane.getName();
		fActiveWizardPane = pane;
		fCardLayout.show(pnlPanes, pane.getName());
		pane.activate(previous);
		update();
	}

	/**
	 * Moves to the named pane; moving forward makes the pane's Back return to the active one.
	 */
	protected void showPane(String name, boolean forward) {
		// A null or unknown name, or the pane already active, changes nothing. Example: on pane
		// "A", Next returns "B", so B's back name becomes "A" and B is activated with previous
		// "A". Back on B then shows "A" with forward false, so A keeps its own back name.
		WizardPane pane = name == null ? null : getWizardPane(name);
		if (pane == null || pane == fActiveWizardPane)
			return;
		if (forward)
			pane.setBackPaneName(fActiveWizardPane.getName());
		setActiveWizardPane(pane);
	}

	/**
	 * @return the name of the pane Next leads to
	 */
	protected String doNext() {
		return fActiveWizardPane.next();
	}

	/**
	 * @return 1 to close the wizard with success, else 0
	 */
	protected int doFinish() {
		return fActiveWizardPane.finish();
	}

	protected boolean canFinish() {
		return fActiveWizardPane != null && fActiveWizardPane.canFinish();
	}

	/**
	 * Closes the wizard with modal result 0; a running progress pane is asked first and stopped.
	 */
	protected void doCancel() {
		// Only a progress pane is asked. With a non-null cancel prompt, any answer but OK keeps
		// the wizard open and the pane running; with a null prompt the pane is stopped without
		// asking.
		if (fActiveWizardPane instanceof ProgressWizardPane) {
			ProgressWizardPane progress = (ProgressWizardPane) fActiveWizardPane;
			String prompt = progress.getCancelPrompt();
			if (prompt != null && prompt(this, prompt) != JOptionPane.OK_OPTION)
				return;
			progress.stop();
		}
		setModalResult(0);
		setVisible(false);
	}

	public int getModalResult() {
		return fModalResult;
	}

	public void setModalResult(int modalResult) {
		fModalResult = modalResult;
	}

	/**
	 * Shows the wizard and waits until it is closed.
	 * @return true if it was closed with modal result 1
	 */
	public boolean executeModal() {
		// Clearing the result first keeps an earlier Finish from counting for this run.
		setModalResult(0);
		update();
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
		return getModalResult() == 1;
	}

	public void setWizardIcon(Icon icon) {
		lblWizardIcon.setIcon(icon);
		lblWizardIcon.setBorder(icon == null ? null : BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	public Icon getWizardIcon() {
		return lblWizardIcon.getIcon();
	}

	/**
	 * Enables the buttons as the active pane allows. Callable from any thread.
	 */
	public void update() {
		// Unlike setActiveWizardPane, this uses invokeLater and returns at once, so the buttons
		// may change after the caller has moved on.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					update();
				}
			});
			return;
		}
		WizardPane pane = fActiveWizardPane;
		// Back needs both the pane's consent and a remembered back pane. Finish goes through
		// canFinish, which also handles the case of no active pane.
		btnBack.setEnabled(pane != null && pane.canBack() && pane.getBackPaneName() != null);
		btnNext.setEnabled(pane != null && pane.canNext());
		btnFinish.setEnabled(canFinish());
	}

	public void error(String message) {
		error(this, message);
	}

	/**
	 * Reports the exception on the error stream; the callers show their own message after it.
	 */
	public void error(Throwable throwable) {
		throwable.printStackTrace();
	}

	/**
	 * Shows an error message over the component. Callable from any thread.
	 */
	public static void error(final Component owner, final String message) {
		Runnable show = new Runnable() {
			public void run() {
				JOptionPane.showMessageDialog(owner, message, getTitle(owner), JOptionPane.ERROR_MESSAGE);
			}
		};
		// From another thread, invokeAndWait blocks the caller until the message is dismissed.
		if (SwingUtilities.isEventDispatchThread())
			show.run();
		else {
			try {
				SwingUtilities.invokeAndWait(show);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the question with OK and Cancel.
	 * @return JOptionPane.OK_OPTION or another JOptionPane answer
	 */
	public static int prompt(Component owner, String message) {
		return JOptionPane.showConfirmDialog(owner, message, getTitle(owner), JOptionPane.OK_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE);
	}

	protected static String getTitle(Component component) {
		// Messages over a wizard carry the title of the dialog holding the component; outside a
		// dialog the title is null.
		Window window = component instanceof Window ? (Window) component : SwingUtilities.getWindowAncestor(component);
		return window instanceof Dialog ? ((Dialog) window).getTitle() : null;
	}
}

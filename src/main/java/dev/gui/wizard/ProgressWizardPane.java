/*
 * Builds a wizard pane with a header, a grid of operation rows and a filler that keeps the rows at
 * the top. Each Operation is a bean that fires property changes, and its OperationRow listens and
 * redraws its three labels on the event thread, so a worker may update operations from any thread.
 * activate calls start, and Next, Back and Finish are never available, so subclasses move the
 * wizard on themselves.
 */
package dev.gui.wizard;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A wizard pane listing the operations of a process with the state of each. Showing the
 * pane starts the process ({@link #start()}); Cancel stops it ({@link #stop()}). Subclasses
 * run the work and move the wizard on when it ends.
 */
public class ProgressWizardPane extends WizardPane {
	/** Not yet started. */
	public static final int STATUS_WAITING = 1;
	/**
	 * Statuses are plain ints; refresh shows a mark for RUNNING, DONE and FAILED, and none for
	 * WAITING or any other value.
	 */
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_DONE = 3;
	public static final int STATUS_FAILED = 4;

	/**
	 * A step of the process: a name, a description, a status and a status text.
	 */
	public static class Operation {
		protected String fName;
		protected String fDescription;
		/**
		 * A new operation starts as waiting and visible.
		 */
		protected int fStatus = STATUS_WAITING;
		protected String fStatusText;
		protected boolean fVisible = true;
		protected PropertyChangeSupport fChangeSupport = new PropertyChangeSupport(this);

		public Operation(String name, String description) {
			fName = name;
			fDescription = description;
		}

		public String getName() {
			return fName;
		}

		public String getDescription() {
			return fDescription;
		}

		public int getStatus() {
			return fStatus;
		}

		public void setStatus(int status) {
			int old = fStatus;
			fStatus = status;
			// PropertyChangeSupport fires nothing when the old and new values are equal, so
			// setting the same status twice causes no refresh.
			fChangeSupport.firePropertyChange("status", old, status);
		}

		public String getStatusText() {
			return fStatusText;
		}

		public void setStatusText(String text) {
			String old = fStatusText;
			fStatusText = text;
			// Two nulls also count as equal, so clearing an already empty text fires nothing.
			fChangeSupport.firePropertyChange("statusText", old, text);
		}

		public boolean isVisible() {
			return fVisible;
		}

		public void setVisible(boolean visible) {
			boolean old = fVisible;
			fVisible = visible;
			fChangeSupport.firePropertyChange("visible", old, visible);
		}

		public void addPropertyChangeListener(PropertyChangeListener listener) {
			fChangeSupport.addPropertyChangeListener(listener);
		}

		public void removePropertyChangeListener(PropertyChangeListener listener) {
			fChangeSupport.removePropertyChangeListener(listener);
		}
	}

	/**
	 * The line of an operation: status mark, name and status text.
	 */
	protected class OperationRow implements PropertyChangeListener {
		protected Operation fOperation;
		protected JLabel lblStatus = new JLabel();
		protected JLabel lblName = new JLabel();
		protected JLabel lblStatusText = new JLabel();

		/**
		 * Puts its labels straight into the enclosing pane's pnlOperations at the given grid row;
		 * afterwards the row object is reached only as the operation's listener.
		 */
		OperationRow(Operation operation, int row) {
			fOperation = operation;
			// A fixed 16x16 cell keeps the names aligned whether or not a mark shows.
			lblStatus.setPreferredSize(new Dimension(16, 16));
			lblName.setText(operation.getName());
			lblName.setToolTipText(operation.getDescription());
			pnlOperations.add(lblStatus, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
			pnlOperations.add(lblName, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
			pnlOperations.add(lblStatusText, new GridBagConstraints(2, row, 1, 1, 1.0, 0.0,
				GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 5), 0, 0));
			operation.addPropertyChangeListener(this);
			// Registration comes first, then the first refresh draws the state the operation
			// already has.
			refresh();
		}

		void refresh() {
			int status = fOperation.getStatus();
			// For example, RUNNING shows a pointer, DONE a check mark, FAILED a cross, and WAITING
			// an empty label.
			lblStatus.setText(status == STATUS_RUNNING ? "\u25BA" : status == STATUS_DONE ? "\u2713"
				: status == STATUS_FAILED ? "\u2717" : "");
			Font font = lblName.getFont();
			// A running operation is shown in bold; deriving from the current font keeps its
			// family and size.
			if (font != null)
				lblName.setFont(font.deriveFont(status == STATUS_RUNNING ? Font.BOLD : Font.PLAIN));
			lblStatusText.setText(fOperation.getStatusText());
			boolean visible = fOperation.isVisible();
			// Visibility hides or shows the three labels together.
			lblStatus.setVisible(visible);
			lblName.setVisible(visible);
			lblStatusText.setVisible(visible);
		}

		public void propertyChange(PropertyChangeEvent evt) {
			// A change may be fired on any thread, so the labels are touched only inside
			// invokeLater.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					refresh();
				}
			});
		}
	}

	protected WizardPaneHeader pnlWizardHeader = new WizardPaneHeader();
	protected JPanel pnlOperations = new JPanel(new GridBagLayout());
	protected JPanel pnlFill = new JPanel();
	/**
	 * Raw list of Operation in the order added; each operation's index is also its grid row.
	 */
	protected List fOperations = new ArrayList();
	protected boolean fRunning = false;

	public ProgressWizardPane() {
		setLayout(new GridBagLayout());
		// Zero minimum and preferred sizes with weighty 1 make the filler take all spare height
		// and nothing more.
		pnlFill.setMinimumSize(new Dimension(0, 0));
		pnlFill.setPreferredSize(new Dimension(0, 0));
		add(pnlWizardHeader, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
			GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(pnlOperations, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.LINE_START,
			GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5), 0, 0));
		add(pnlFill, new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
			GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	public void addOperation(Operation operation) {
		fOperations.add(operation);
		// size() - 1 is the index of the operation just added, so rows stack in the order added.
		new OperationRow(operation, fOperations.size() - 1);
	}

	public List getOperations() {
		// Returns the live list; changing it adds or removes no rows, because rows are only made
		// in addOperation.
		return fOperations;
	}

	/**
	 * Showing the pane starts the process.
	 */
	public void activate(String previousPaneName) {
		super.activate(previousPaneName);
		// Every activation calls start again, which resets all operations before the work begins.
		start();
	}

	/**
	 * Puts every operation back to waiting. Subclasses start the work after calling it.
	 * @return true if the process was started
	 */
	public boolean start() {
		for (Iterator it = fOperations.iterator(); it.hasNext();) {
			Operation operation = (Operation) it.next();
			// Status and text are reset separately, and each fires its own change.
			operation.setStatus(STATUS_WAITING);
			operation.setStatusText(null);
		}
		return true;
	}

	/**
	 * @return true if the process is stopped
	 */
	public boolean stop() {
		// There is nothing to stop here; subclasses with running work override this.
		return true;
	}

	/**
	 * @return the question asked before Cancel stops the process, or null to stop without asking
	 */
	protected String getCancelPrompt() {
		return null;
	}

	/**
	 * All three are false, so the user cannot leave the pane with Next, Back or Finish; the
	 * subclass drives the wizard on when its work ends.
	 */
	public boolean canNext() {
		return false;
	}

	public boolean canBack() {
		return false;
	}

	public boolean canFinish() {
		return false;
	}
}

/*
 * A dialog that asks for a project name and whether to include the current wrapper or every open
 * wrapper, placed just below and right of its wrapper window. OK checks the name, closes the
 * dialog, builds include and exclude lists of wrapper titles from the console driver, and opens a
 * ProjectDialog with them. Cancel and the window close button only dispose the dialog. The wrapper
 * passed in must be both a JFrame and a Component, as the constructor casts it to each.
 */
package org.renvatec;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.velreto.cmdIO.impl.ConsoleImpl;
import org.velreto.widgets.DialogInterface;
import org.velreto.widgets.FrameInterface;

public class NewProjectDialog extends JDialog implements DialogInterface {

	static final long serialVersionUID = -5109316505536271031L;

	JLabel namelbl = new JLabel("Name");
	JTextField name = new JTextField(30);
	boolean isSel = false;
	boolean isAllSel = false;
	boolean canceled = false;
	
	Wrapper wrap = null;
	transient ConsoleImpl driver = null;
	
	ButtonGroup group = new ButtonGroup();
	JRadioButton currwrap = new JRadioButton("Add current wrapper to project?", false);
	/**
	 * Both buttons are in one ButtonGroup, so selecting one clears the other; all wrappers is the
	 * default.
	 */
	JRadioButton allwraps = new JRadioButton("Add all open wrappers to project?", true);
	
	
	Action canact = new AbstractAction("Cancel") {
		public void actionPerformed(ActionEvent evt) {
			setVisible(false);
			dispose();
		}
	};
	JButton cancel = new JButton(canact);
	
	Action okact = new AbstractAction("OK") {
		public void actionPerformed(ActionEvent evt) {
			// An empty name beeps and refocuses the field, leaving the dialog open.
			if (name.getText().equals("")) {
				getToolkit().beep();
				name.requestFocus();
				return;
			}
			setVisible(false);
			dispose();	
		    Vector<Object> inc = new Vector<Object>();
		    Vector<Object> exc = new Vector<Object>();
			// With the current wrapper chosen, its title is included and every other open
			// wrapper's title is excluded.
			if (currwrap.isSelected()) {
				// This local String shadows the wrap field only inside this branch; the
				// ProjectDialog call below gets the Wrapper field.
				String wrap = ((FrameInterface)driver.getCurrent()).getTitle();
				inc.addElement(wrap);
				String[] wraps = driver.getWrappers();
				for (int i = 0; i < wraps.length; i++) {
					if (!wraps[i].equals(wrap)) {
						exc.addElement(wraps[i]);
					}
				}
			} else {
				String[] wraps = driver.getWrappers();
				for (int i = 0; i < wraps.length; i++) {
					if (!wraps[i].equals(wrap)) {
						inc.addElement(wraps[i]);
					}
				}
			}
			new ProjectDialog(name.getText(), wrap, driver, inc, exc).setVisible(true);
		}
	};
	JButton ok = new JButton(okact);
	
	/**
	 * Construct a new project dialog.
	 */
	public NewProjectDialog(Wrapper wrap, ConsoleImpl driver) {
		// The owner cast requires the wrapper to be a JFrame.
		super((JFrame)wrap, "New Project");
		this.wrap = wrap;
		this.driver = driver;
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		group.add(currwrap);
		group.add(allwraps);
		this.getContentPane().setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
		c.insets = insets(5, 10, 5, 15);
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		// Label and field span two rows; the radio buttons sit at rows 3 and 6 and the buttons at
		// row 9.
		c.gridheight = 2;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		getContentPane().add(namelbl, c);
		c.gridwidth = 7;
		c.gridx = 2;
		c.fill = GridBagConstraints.NONE;
		getContentPane().add(name, c);
		
		c.gridy = 3;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		getContentPane().add(currwrap, c);
		
		c.gridy = 6;
		getContentPane().add(allwraps, c);
		
		// These settings are overwritten before the next add, except gridy 9, which places Cancel
		// at column 4 and OK at column 6.
		c.fill = GridBagConstraints.NONE;
		c.gridx = 2;
		c.gridwidth = 7;
		c.gridy = 9;
		
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 4;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		getContentPane().add(cancel, c);
		c.gridx = 6;
		getContentPane().add(ok, c);
		
		// Pressing Enter triggers OK.
		this.getRootPane().setDefaultButton(ok);
		this.setSize(250, 150);
		// pack resizes to the preferred layout size, replacing the size set just above.
		this.pack();
		this.positionWindow((Component)wrap);
	}
	
	public Insets insets(int t, int l, int b, int r) {return new Insets(t, l, b, r);}
	
	public void positionWindow(Component c) {
		Point cloc = c.getLocation();
		// A wrapper at (100, 200) puts the dialog at (110, 215).
		this.setLocation(cloc.x+10, cloc.y+15);
	}
}

/*
 * Modal dialog that asks for a name: the constructor builds it, shows it and blocks until it is
 * hidden, so getName can be read once construction returns.
 */
package org.velreto.gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.velreto.widgets.DialogInterface;

/**
 * Asks for a name and waits for it; getName gives the name typed, ended with Return.
 */
public class NameChooserDlog extends JDialog implements DialogInterface, ActionListener {
	static final long serialVersionUID = -3542286630591858411L;
	JTextField name = new JTextField(30);

	public NameChooserDlog(Frame parent) {
		super(parent, "Name", true);
		getContentPane().add(new JLabel("Name"), BorderLayout.WEST);
		getContentPane().add(name, BorderLayout.CENTER);
		name.addActionListener(this);
		pack();
		setLocationRelativeTo(parent);
		// Because the dialog is modal, this blocks the constructing thread until actionPerformed
		// hides it or the window is closed.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent evt) {
		// An empty name beeps and keeps the dialog open.
		if (name.getText().length() == 0) {
			getToolkit().beep();
			return;
		}
		setVisible(false);
		dispose();
	}

	public String getName() {
		// The field is null only while the JDialog constructor runs, before field initializers,
		// and then the component's own name is returned.
		return name == null ? super.getName() : name.getText();
	}
}

/*
 * A modal Find dialog. The constructor lays out three rows: the search field, a pair of mutually
 * exclusive direction buttons, and Cancel and Find. It then packs the dialog and centres it on the
 * parent. Because the dialog is modal, showing it blocks the caller until actionPerformed hides
 * it. Only after that should the caller read isSelection, getFind and isForward.
 */
package org.velreto.widgets;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Modal dialog asking for the text to find and the direction; isSelection tells whether Find
 * was pressed.
 */
public class FindDlog extends JDialog implements DialogInterface, ActionListener {
	static final long serialVersionUID = 1790342719640012266L;

	JTextField find = new JTextField(24);
	JRadioButton forward = new JRadioButton("Forward", true);
	JRadioButton backward = new JRadioButton("Backward", false);
	JButton findit = new JButton("Find");
	JButton cancel = new JButton("Cancel");
	/**
	 * Only actionPerformed sets this. If the dialog is hidden some other way, such as by its
	 * window's close box, it keeps its earlier value, which is false on first use.
	 */
	boolean selection = false;

	public FindDlog(JFrame parent) {
		super(parent, "Find", true);
		ButtonGroup direction = new ButtonGroup();
		direction.add(forward);
		direction.add(backward);
		JPanel options = new JPanel(new FlowLayout());
		options.add(forward);
		options.add(backward);
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(cancel);
		buttons.add(findit);
		getContentPane().setLayout(new GridLayout(3, 1));
		getContentPane().add(find);
		getContentPane().add(options);
		getContentPane().add(buttons);
		findit.addActionListener(this);
		cancel.addActionListener(this);
		// Pressing Enter in the field also reaches actionPerformed, so it counts as Find just as
		// the button does.
		find.addActionListener(this);
		getRootPane().setDefaultButton(findit);
		pack();
		setLocationRelativeTo(parent);
	}

	public void actionPerformed(ActionEvent evt) {
		// Any source other than cancel counts as Find. The Find button, the default button and
		// Enter in the field all give true, and only Cancel gives false.
		selection = evt.getSource() != cancel;
		setVisible(false);
	}

	public boolean isSelection() {
		return selection;
	}

	public String getFind() {
		return find.getText();
	}

	public boolean isForward() {
		return forward.isSelected();
	}
}

package org.renvatec;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.velreto.cmdIO.impl.ConsoleImpl;
import org.velreto.widgets.DialogInterface;
import org.renvatec.files.Resources;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;

/**
 * Chooses the wrappers of a new project: the included titles beside the excluded ones, moved
 * across with the arrows. OK saves the project through Resources: each wrapper under
 * project/&lt;name&gt;/&lt;title&gt; and the project as project/&lt;name&gt;/&lt;name&gt;.prj.
 */
public class ProjectDialog extends JDialog implements DialogInterface, ActionListener {
	static final long serialVersionUID = 2390186634216346720L;
	static final LoggerInterface logger = Logger.getInstance("root.org.javacWrap");

	String name;
	transient ConsoleImpl driver;
	DefaultListModel<Object> included = new DefaultListModel<Object>();
	DefaultListModel<Object> excluded = new DefaultListModel<Object>();
	JList<Object> incList = new JList<Object>(included);
	JList<Object> excList = new JList<Object>(excluded);

	public ProjectDialog(String name, Wrapper wrap, ConsoleImpl driver, Vector<Object> inc, Vector<Object> exc) {
		super((JFrame) wrap, "Project " + name);
		this.name = name;
		this.driver = driver;
		for (int i = 0; i < inc.size(); i++)
			included.addElement(inc.elementAt(i));
		for (int i = 0; i < exc.size(); i++)
			excluded.addElement(exc.elementAt(i));
		JPanel lists = new JPanel(new GridLayout(1, 3));
		lists.add(list("Included", incList));
		JPanel arrows = new JPanel(new GridLayout(2, 1));
		arrows.add(button("<<"));
		arrows.add(button(">>"));
		lists.add(arrows);
		lists.add(list("Excluded", excList));
		JPanel buttons = new JPanel();
		buttons.add(button("Cancel"));
		buttons.add(button("OK"));
		getContentPane().add(lists, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo((JFrame) wrap);
	}

	private JPanel list(String label, JList<Object> list) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(label), BorderLayout.NORTH);
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		return panel;
	}

	private JButton button(String label) {
		JButton button = new JButton(label);
		button.addActionListener(this);
		return button;
	}

	public void actionPerformed(ActionEvent evt) {
		String action = evt.getActionCommand();
		if (action.equals("<<")) {
			move(excList, excluded, included);
		} else if (action.equals(">>")) {
			move(incList, included, excluded);
		} else {
			setVisible(false);
			dispose();
			// saved once the dialog is gone, so that the wrappers it owns are saved without it
			if (action.equals("OK"))
				save();
		}
	}

	private void move(JList<Object> from, DefaultListModel<Object> source, DefaultListModel<Object> target) {
		for (Object title : from.getSelectedValuesList()) {
			source.removeElement(title);
			target.addElement(title);
		}
	}

	void save() {
		String[] titles = new String[included.size()];
		for (int i = 0; i < titles.length; i++)
			titles[i] = (String) included.elementAt(i);
		Project project = new Project(name, titles, driver);
		project.save(driver);
		try {
			Resources.getInstance().save(project, "project/" + name + "/" + name + ".prj");
		} catch (IOException ioex) {
			logger.error("ProjectDialog: saving project " + name, ioex);
		}
	}
}

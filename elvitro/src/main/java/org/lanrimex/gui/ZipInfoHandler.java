/*
 * A panel that puts Add, Delete, Extract and Rename buttons above a scroll pane holding a table of
 * archive entries, and turns each click into an operation on the given JarFile. actionPerformed
 * dispatches on the button label. Delete, extract and rename take the entry name from column 0 of
 * the table's selected row, and do nothing when no row is selected. The add and extract file
 * dialogs are created on first use and kept for later clicks. Archive failures are logged, not
 * thrown.
 */
package org.lanrimex.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.velreto.common.FileUIInterface;
import org.velreto.common.JSFDlog;
import org.lanrimex.file.JarFile;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;

public class ZipInfoHandler extends JPanel implements ActionListener {
	
	JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
	JScrollPane scroller = null;
	/**
	 * These fields hold the file dialogs; the constructor's local buttons with the same names
	 * shadow them and are not stored here.
	 */
	FileUIInterface adder = null;
	FileUIInterface extracter = null;
	
	JarFile jfile = null;
	
	String zippath = null;
	
	LoggerInterface logger = Logger.getInstance("root.org.javacWrap.gui");
	
	public ZipInfoHandler(JScrollPane scroller, JarFile jfile) {
		
		this.scroller = scroller;
		this.jfile = jfile;
		// The archive's path becomes the starting directory of the add dialog.
		this.zippath = jfile.getPath();
		
		this.setLayout(new BorderLayout());
		
		JButton adder = new JButton("Add");
		adder.addActionListener(this);
		JButton deleter = new JButton("Delete");
		deleter.addActionListener(this);
		JButton extracter = new JButton("Extract");
		extracter.addActionListener(this);
		JButton renamer = new JButton("Rename");
		renamer.addActionListener(this);
		controlPanel.add(adder);
		controlPanel.add(deleter);
		controlPanel.add(extracter);
		controlPanel.add(renamer);
		
		add(controlPanel, BorderLayout.NORTH);
		// The scroll pane's view must be a JTable, since selected and delete cast it to one.
		add(scroller, BorderLayout.SOUTH);
	}
	
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// A JButton's action command defaults to its text, so these strings must match the labels
		// set in the constructor.
		if (cmd.equals("Add")) {
			add();
		} else if (cmd.equals("Delete")) {
			delete();
		} else if (cmd.equals("Extract")) {
			extract();
		} else if (cmd.equals("Rename")) {
			rename();
		}
	}
	
	/**
	 * The title argument is not used. FileDialog.LOAD is 0, so add's call with 0 gets the load
	 * form; any mode other than LOAD or SAVE gets the third form.
	 */
	public static FileUIInterface getFileDialog(String title, int mode) {
		if (mode == java.awt.FileDialog.LOAD) {
			return new JSFDlog(new Frame(""), true, true);
		} else if (mode == java.awt.FileDialog.SAVE) {
			return new JSFDlog(true, new Frame(""), true, true, false);
		} else {
			return new JSFDlog(new Frame(""), false, true);
		}
	}
	
	private void add() {
		if (adder == null) {
			adder = getFileDialog("Add file...", 0); // FileDialog.load
		}
		// The start directory is reset on every show, so the dialog always opens at the archive's
		// path.
		adder.setStartDir(zippath);
		adder.show();
		// A null file means the dialog was closed without a choice.
		if (adder.getFile() == null) {
			return;
		}
		String path = new File(adder.getDirectory(), adder.getFile()).getPath();
		try {
			jfile.appendFile(path);
		} catch (Throwable t) {
			logger.error("add of " + path + " failed", t);
		}
	}
	
	/**
	 * The entry name in column 0 of the selected row, or null when no row is selected.
	 */
	private String selected() {
		JTable table = (JTable)scroller.getViewport().getView();
		int row = table.getSelectedRow();
		return row < 0 ? null : (String)table.getValueAt(row, 0);
	}
	
	private void delete() {
		JTable table = (JTable)scroller.getViewport().getView();
		int delrow = table.getSelectedRow();
		if (delrow < 0) {
			return;
		}
		String entryname = (String)table.getValueAt(delrow, 0);
		// Prints the entry name and the column 1 value of the row to standard output before
		// deleting.
		System.out.println( "delete selected entry " + 
				entryname + " " +
				  (String)table.getValueAt(delrow, 1) );
		try {
			jfile.delete(entryname);
		} catch (Throwable t) {
			logger.error("delete of " + entryname + " failed",  t);
		}
	}
	
	private void extract() {
		String entryname = selected();
		if (entryname == null) {
			return;
		}
		if (extracter == null) {
			extracter = getFileDialog("Extract to...", java.awt.FileDialog.SAVE);
		}
		extracter.show();
		if (extracter.getFile() == null) {
			return;
		}
		String path = new File(extracter.getDirectory(), extracter.getFile()).getPath();
		try {
			jfile.extractFile(path, entryname);
		} catch (Throwable t) {
			logger.error("extract of " + entryname + " failed", t);
		}
	}
	
	private void rename() {
		String entryname = selected();
		if (entryname == null) {
			return;
		}
		// The input is prefilled with the current name; showInputDialog returns null on cancel.
		String newname = JOptionPane.showInputDialog(this, "Rename " + entryname + " to", entryname);
		if (newname == null || newname.length() == 0) {
			return;
		}
		// renameTo reports failure by returning false rather than throwing, so here failure is
		// only logged.
		if (!jfile.renameTo(entryname, newname)) {
			logger.error("rename of " + entryname + " to " + newname + " failed");
		}
	}
}

package org.velreto.common;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * The Swing file dialog, on a JFileChooser.
 */
public class JSFDlog implements FileUIInterface {
	private JFileChooser chooser = new JFileChooser();
	private Frame parent;
	private boolean save;
	private File chosen = null;

	/**
	 * @param files a dialog that opens files, else one that chooses a folder
	 * @param modal whether showing it waits for the choice; a Swing file dialog always does
	 */
	public JSFDlog(Frame parent, boolean files, boolean modal) {
		this.parent = parent;
		chooser.setFileSelectionMode(files ? JFileChooser.FILES_ONLY : JFileChooser.DIRECTORIES_ONLY);
	}

	/**
	 * @param save a save dialog, else an open dialog
	 * @param directories whether folders may be chosen as well as files
	 * @param multiple whether several files may be chosen
	 */
	public JSFDlog(boolean save, Frame parent, boolean modal, boolean directories, boolean multiple) {
		this.parent = parent;
		this.save = save;
		chooser.setFileSelectionMode(directories ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(multiple);
	}

	public void show() {
		int answer = save ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
		chosen = answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}

	public void setVisible(boolean visible) {
		if (visible)
			show();
	}

	public String getFile() {
		return chosen == null ? null : chosen.getName();
	}

	public String getDirectory() {
		return chosen == null ? null : chosen.getParent();
	}

	public void setStartDir(String dir) {
		chooser.setCurrentDirectory(new File(dir));
	}
}

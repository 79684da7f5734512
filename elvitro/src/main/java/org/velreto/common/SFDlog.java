package org.velreto.common;

import java.awt.FileDialog;
import java.awt.Frame;

/**
 * The AWT file dialog.
 */
public class SFDlog extends FileDialog implements FileUIInterface {
	static final long serialVersionUID = 5090569385908125302L;

	/**
	 * @param save a save dialog, else an open dialog
	 * @param modal whether showing it waits for the choice
	 * @param directories whether folders are asked for; an AWT file dialog always asks for files
	 * @param multiple whether several files may be chosen
	 */
	public SFDlog(boolean save, Frame parent, boolean modal, boolean directories, boolean multiple) {
		super(parent, save ? "Save" : "Open", save ? FileDialog.SAVE : FileDialog.LOAD);
		setModal(modal);
		setMultipleMode(multiple);
	}

	public void setStartDir(String dir) {
		setDirectory(dir);
	}
}

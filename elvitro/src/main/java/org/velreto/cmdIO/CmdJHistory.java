package org.velreto.cmdIO;

import java.awt.event.KeyEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.velreto.widgets.SwingTextArea;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;

/**
 * The History tab: the list of commands given, walked with Up and Down on the entry, beside a
 * copy of the Terminal that follows every change to the Terminal's document.
 */
public class CmdJHistory extends JList<String> implements DocumentListener {
	static final long serialVersionUID = -7741826401925931117L;
	static final LoggerInterface logger = Logger.getInstance("root.org.cmd");

	private DefaultListModel<String> commands = new DefaultListModel<String>();
	private SwingTextArea copy;
	/** the command Up brings back next; commands.size() when none is brought back yet */
	private int position = 0;

	public CmdJHistory(CmdJConsole console, SwingTextArea copy) {
		super();
		setModel(commands);
		this.copy = copy;
	}

	/**
	 * Records a command; the next Up starts again from the newest.
	 */
	public void add(String command) {
		if (command.endsWith("\n"))
			command = command.substring(0, command.length() - 1);
		if (command.length() > 0)
			commands.addElement(command);
		position = commands.size();
	}

	/**
	 * @param key KeyEvent.VK_UP for the command before, VK_DOWN for the one after
	 * @return the command, or "" past the newest
	 */
	public String getCommand(int key) {
		if (key == KeyEvent.VK_UP && position > 0)
			position--;
		else if (key == KeyEvent.VK_DOWN && position < commands.size())
			position++;
		if (position >= commands.size())
			return "";
		setSelectedIndex(position);
		return commands.elementAt(position);
	}

	private Document copyDocument() {
		return ((JTextComponent) copy.getViewport().getView()).getDocument();
	}

	public void insertUpdate(DocumentEvent evt) {
		try {
			String text = evt.getDocument().getText(evt.getOffset(), evt.getLength());
			copyDocument().insertString(evt.getOffset(), text, null);
		} catch (BadLocationException ble) {
			logger.error("CmdJHistory: copy insert", ble);
		}
	}

	public void removeUpdate(DocumentEvent evt) {
		try {
			copyDocument().remove(evt.getOffset(), evt.getLength());
		} catch (BadLocationException ble) {
			logger.error("CmdJHistory: copy remove", ble);
		}
	}

	public void changedUpdate(DocumentEvent evt) {
	}
}

/*
 * Runs a Swing console window with a read-only Terminal output pane in tabs beside Resources and
 * History, and an input area below them. Keys typed in the input area become complete lines, which
 * are echoed, pushed into the ConsoleImpl input stream and recorded in history. Menu items all
 * report to one actionPerformed, which picks its work by action command string. The Terminal
 * component can be replaced at run time, and every holder of the old one (the CmdOut device and
 * the Configuration device) is then repointed.
 */
package org.velreto.cmdIO;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.PrintJob;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

import org.velreto.CommandLine;
import org.velreto.cmdIO.impl.ConsoleImpl;
import org.velreto.common.Configuration;
import org.velreto.common.SFDlog;
import org.velreto.exec.Jstack;
import org.velreto.psuedoGestalt.Runner;
import org.velreto.widgets.AWTTextArea;
import org.velreto.widgets.CheckboxMenuItemInterface;
import org.velreto.widgets.CloseableJFrame;
import org.velreto.widgets.ColorHighlighter;
import org.velreto.widgets.Colors;
import org.velreto.widgets.ConsoleInterface;
import org.velreto.widgets.FindDlog;
import org.velreto.widgets.FrameInterface;
import org.velreto.widgets.MenuBarInterface;
import org.velreto.widgets.MenuInterface;
import org.velreto.widgets.MenuItemInterface;
import org.velreto.widgets.ScrollText;
import org.velreto.widgets.SwingCheckboxMenuItem;
import org.velreto.widgets.SwingMenu;
import org.velreto.widgets.SwingMenuBar;
import org.velreto.widgets.SwingMenuItem;
import org.velreto.widgets.SwingTextArea;
import org.velreto.widgets.TextInterface;
import org.renvatec.Wrapper;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;
import elvitro.psuedoGestalt.GestaltClasses;
import elvitro.psuedoGestalt.GestaltInvoker;

/**
 * The frame acts as its own menu action listener and as the key listener of the input area, so all
 * user input arrives through actionPerformed, keyTyped and keyReleased.
 */
public class CmdJConsole extends CloseableJFrame 
	implements	AWTEventListener, FrameInterface, ConsoleInterface,
				ActionListener, KeyListener
{

	static final long serialVersionUID = -646534904929121759L;
	/**
	 * Read by setCommand and doLine: while true, each command or entered line is printed to the
	 * output before it is handed on.
	 */
	public boolean echo = true;
	public boolean loginreqd = false;

	/**
	 * Shown by the "javacWrap" action, which casts it to Component.
	 */
	Wrapper current = null;
	JTabbedPane tabs = new JTabbedPane();
	/**
	 * theText is the Terminal output device and is replaced by the Display and Text actions, so
	 * code must reach it through this field or getDeviceOut rather than keep an old reference.
	 */
	TextInterface theText = null, 
				  historyText = null,
	              entry = null;
	JScrollPane htmldocs;
	CmdJHistory htmlhist = null;
	/**
	 * Transient, so readObject rebuilds it after deserialization.
	 */
	transient ConsoleImpl imp;
	/**
	 * Exactly six sizes: actionPerformed expects the size items at Font menu indices 0 to 5, a
	 * separator at 6 and font families from 7 on.
	 */
	String[] fontSizes = {"9","10","12","14","18","24"};

	Cursor saveCursor = null;
	Color
		lgray = Colors.ITEM_GRAY,
		lblue = Colors.LBLUE;
	SFDlog saveas = null;
	String server;
	/**
	 * Menu items get this frame as a listener both through their AcceleratedAction and through
	 * addActionListener, so the same event object can arrive twice; the second arrival is dropped
	 * by comparing with this.
	 */
	ActionEvent lastAction = null;

	/**
	 * Compared with key codes in keyReleased and with typed characters in keyTyped.
	 */
	static final int CR = 13;
	static final int LF = 10;
	static final int CTRL_D = 4;

	/**
	 * Yellow painter that search uses to mark the current match.
	 */
	protected Highlighter.HighlightPainter painter;
	/**
	 * The last Find request is kept so that Ctrl-G or Command-G can repeat it. find_text is set to
	 * null when nothing is found, and a repeat then returns -1 at once.
	 */
	int offset = 0;
	String find_text = null;
	boolean dir_forward = false;

	/**
	 * Put into the Windows menu by the Display action; choosing it swaps the Terminal back to a
	 * plain text area.
	 */
	MenuItemInterface text = new SwingMenuItem("Text");

	static final LoggerInterface logger
		= Logger.getInstance("root.org.cmd");

	/**
	 * Gives a menu item a keyboard accelerator and forwards each action to the wrapped listener.
	 */
	class AcceleratedAction extends AbstractAction  {
		ActionListener l = null;
		static final long serialVersionUID = -2182830329664552883L;

		public AcceleratedAction(String title, KeyStroke ks, ActionListener l) {
			super(title);
			this.putValue(AbstractAction.ACCELERATOR_KEY,ks);
			this.l = l;
		}
		public void actionPerformed(ActionEvent evt) {
			l.actionPerformed(evt);
		}
	}

	/**
	 * Opens a stand-alone console titled "test" for trying the window; any failure is printed to
	 * system output.
	 */
	public static void main(String[] args)
	{
		try {
			CmdJConsole tester = new CmdJConsole ("test", "test", false);
			tester.setVisible(true);
		} catch (Throwable tossed) {
			tossed.printStackTrace(Configuration.getSysOut());
		}
	}

	public CmdJConsole (String title, String server, boolean loginreqd)
	{
		super();
		theText = new SwingTextArea(24,80);
		historyText = new SwingTextArea(24,80);
		entry = new SwingTextArea("area","",2,80);
		this.server = server;
		this.loginreqd = loginreqd;

		setTitle(title);

		// The impl is built before anything else uses the console, because its input stream is
		// installed globally on the next line.
		imp = new ConsoleImpl(this);
		Configuration.setIn(imp.getIn());
		theText.setFont(new Font("SansSerif",Font.PLAIN,12));
		historyText.setFont(new Font("SansSerif",Font.PLAIN,12));
		theText.setBackground(Color.white);
		historyText.setBackground(Color.white);
		theText.setEditable(false);
		historyText.setEditable(false);
		// Saved before any wait cursor is set, so setInteract can restore it.
		saveCursor = theText.getCursor();
		((Component)entry).addKeyListener(this);
		((SwingTextArea)entry).setBackground(lblue);
		// The tabs sit in row 0 with weighty 0.8 and the input area in row 11 with 0.2, so extra
		// height on resize is shared 4:1.
		getContentPane().setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0; // takes all the space it can get
		c.weighty = 0.8;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 10;
		c.gridx = 0;
		c.gridy = 0;

		tabs.add("Terminal",(JComponent)theText);
		CmdJHTML html = null;
		try {
			html = new CmdJHTML();
		} catch (Throwable tossed) {
			tossed.printStackTrace(Configuration.getSysOut());
			// Construction fails if the Resources pane cannot be built.
			throw new IllegalStateException("CmdJConsole failed "
											 +"to construct CmdJHTML");
		}
		htmldocs = new JScrollPane(html);
		tabs.add("Resources",htmldocs);
		JPanel historyContainer = new JPanel();
		htmlhist = new CmdJHistory(this,(SwingTextArea)historyText);
		// History starts as a copy of the current terminal text, and htmlhist then follows changes
		// to the Terminal document.
		historyText.setText(theText.getText());
		addDocumentListener(htmlhist);
		JSplitPane view =
			new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, (SwingTextArea)historyText, new JScrollPane(htmlhist));
		view.resetToPreferredSizes();
		historyContainer.add(view);
		tabs.add("History",historyContainer);


		getContentPane().add(tabs,c);
		setResizable(true);

		// entry area goes below the tabs
		c.gridheight = 0;
        // gridheight 0 is GridBagConstraints.REMAINDER, making the input area the last cell of its
        // column.
        c.gridy = 11;
		c.weighty = 0.2;

		getContentPane().add((JComponent)entry,c);

		painter = new ColorHighlighter.ColorHighlightPainter(Color.yellow);

		addMenu();

		// pack must come before positionWindow, which reads the packed size.
		pack();
		theText.setText("ready\n");
		historyText.setText("ready\n");
		entry.requestFocus();
		positionWindow();
		// The impl's output is set and the impl started only after the window is fully built and
		// placed.
		imp.setOut();
		imp.start();
	}

	// begin interface AWTEventListener
	public void eventDispatched(AWTEvent ae)
	{
		// Prints each dispatched AWT event to system output.
		Configuration.getSysOut().println(ae);
	}
	// end interface AWTEventListener

	// begin interface ConsoleInterface Highlight support
	public void highlight(Vector highlights)
	{
		((SwingTextArea)theText).highlight(highlights);
	}
	// end interface ConsoleInterface Highlight support

	//
	// Frame interface methods
	//
	
	public MenuBarInterface getMenuBarInterface()
	{
		// Builds the menus when none are set yet, so callers always get a menu bar.
		if (super.getMenuBarInterface() != null) {
			return super.getMenuBarInterface();
		} else {
			addMenu();
			return super.getMenuBarInterface();
		}
	}

	public void activate() 
	{
		imp.activate();
		// Output is pointed at the current Terminal component before the window is shown.
		Configuration.setDeviceOut(theText);
		setVisible(true);
	}

	public void deactivate()
	{
		imp.deactivate();
		setVisible(false);
	}

	public  ConsoleImpl getImpl()
	{
		return imp;
	}

	public void callback(String[] args)
	{
		imp.callback(args);
	}

	// helper methods
	private void addMenu()
	{

		// Menu order matters: actionPerformed finds Font by index 3 and Windows by index 5.
		SwingMenuBar menubar = new SwingMenuBar();
	    // Add file operations menu
		MenuInterface file = new SwingMenu("File");
		MenuInterface edit = new SwingMenu("Edit");
		MenuInterface options = new SwingMenu("Options");
		MenuInterface font = new SwingMenu("Font");
		MenuInterface clsPath = new SwingMenu("Classpath");
		MenuInterface windows = new SwingMenu("Windows");

		// The accelerator is N plus the platform menu shortcut key from the default toolkit.
		MenuItemInterface newcmdline = new SwingMenuItem(new AcceleratedAction("New",
			KeyStroke.getKeyStroke(KeyEvent.VK_N,
			  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
			  this));
		file.add(newcmdline);
		newcmdline.addActionListener(this);
		file.addSeparator();

		// Open... wrapper
		MenuItemInterface openit = new SwingMenuItem(new AcceleratedAction("Open...",
			KeyStroke.getKeyStroke(KeyEvent.VK_O,
			  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
			  this));
		file.add(openit);
		openit.addActionListener(this);

		file.addSeparator();

		// Save as...
		MenuItemInterface saveas = new SwingMenuItem(new AcceleratedAction("Save as...",
			KeyStroke.getKeyStroke(KeyEvent.VK_S,
			  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
			  this));
		saveas.addActionListener(this);
			file.add(saveas);
		// Save Text...
		MenuItemInterface savetext = new SwingMenuItem("Save Text...");
		file.add(savetext);
		savetext.addActionListener(this);

		file.addSeparator();

		// Print...
		MenuItemInterface print = new SwingMenuItem("Print...");
		print.addActionListener(this);
		file.add(print);

		// Quit
		MenuItemInterface quit = new SwingMenuItem("Quit");
		quit.addActionListener(this);
		file.addSeparator();
		file.add(quit);

		// Edit menu
		MenuItemInterface all = new SwingMenuItem("Select All");
		edit.add(all);
		all.addActionListener(this);
		MenuItemInterface find = new SwingMenuItem(new AcceleratedAction("Find...",
				KeyStroke.getKeyStroke(KeyEvent.VK_F,
				  Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()),
				  this));
		edit.add(find);
		find.addActionListener(this);
			
		//Set Up the Classpath Menu
		MenuItemInterface clsEdit = new SwingMenuItem("Edit Classpath");
		clsEdit.addActionListener(this);
		// The command "edit" replaces the label, and actionPerformed matches on it.
		clsEdit.setActionCommand("edit");
		clsPath.add(clsEdit);

		// Setup Font menu
		Font currfont = theText.getFont();
		String fsize = Integer.toString(currfont.getSize());
		String fname = currfont.getName();

		// old-fashion way to do ItemSelectable stuff
		for (int i=0; i<fontSizes.length; i++) {
			CheckboxMenuItemInterface size = new SwingCheckboxMenuItem(fontSizes[i]);
			if (fontSizes[i].equals(fsize)) {
				size.setState(true);
			}
			font.add(size);
			size.addActionListener(this);
		}

		// This separator sits at index 6, between the sizes and the family names.
		font.addSeparator();

		GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] fonts = graphicsEnvironment.getAvailableFontFamilyNames();

		for (int i=0; i<fonts.length; i++) {
			CheckboxMenuItemInterface fontitem = new SwingCheckboxMenuItem(fonts[i]);
			if (fonts[i].equals(fname)) {
				fontitem.setState(true);
			}
			font.add(fontitem);
			fontitem.addActionListener(this);
		}

		MenuItemInterface back = new SwingMenuItem("Back");
		back.addActionListener(this);
		windows.add(back);

		// call back when clicked
		back.addActionListener(this);
		text.addActionListener(this);

		menubar.add((JMenu)file);
		menubar.add((JMenu)edit);
		menubar.add((JMenu)options);
		menubar.add((JMenu)font);
		menubar.add((JMenu)clsPath);
		menubar.add((JMenu)windows);

		setMenuBarInterface(menubar);
	}


	public void quiesce (boolean state)
	{
		theText.quiesce(state);

	}


	/**
	 * Clamps and centers the frame. Example: screen 1280x800, window 900x1000. The height 1000 >
	 * 800 becomes 640, the width stays 900, and the frame is placed at ((1280-900)/2, (800-640)/2)
	 * = (190, 80).
	 */
	public void positionWindow()
	{
		Dimension sSize = getToolkit().getScreenSize();
		int sHeight = sSize.height;
		int sWidth  = sSize.width;
		Dimension aSize = getSize();
		int aHeight = aSize.height;
		int aWidth  = aSize.width;

		/* If this app window is larger than the screen, make it 80%
		 * of the screen's dimension
		 */

		if (aHeight > sHeight || aWidth > sWidth) {
			if (aHeight > sHeight)
				aHeight = (sHeight * 4) / 5;
			if (aWidth > sWidth)
				aWidth = (sWidth * 4) / 5;

			/* don't forget to set the frame size to be the new
			 * smaller dim'ns you just assigned. Then eval'te the
			 * entire hierarchy of components again (we're gonna
			 * place it in the center in the next step).
			 */
			setSize(aWidth,aHeight);
			invalidate();

		}

		// center
		setLocation((sWidth - aWidth)/2, (sHeight - aHeight)/2);

	}

	//
	// Console interface methods
	//

	public void addDocumentListener(DocumentListener dl)
	{
		theText.addDocumentListener(dl);
	}

	/**
	 * Commands that match no named case fall to the final branch, which treats them as a font size
	 * or family name.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		String action = evt.getActionCommand();
		if (evt.equals(lastAction)) return;
		lastAction = evt;
		if (action.equals("Quit")) {
			GestaltClasses.exit();
		} else if (action.equals("New")) {
			// Opens another console of this class on the local RMI server and shows it.
			CommandLine.getInstance().newConsole(
				"org.velreto.cmdIO.CmdJConsole","RMI://localhost").activate();
		 } else if (action.equals("Back")) {
			 imp.wrappersToFront();
		} else if (action.equals("Open...")) {
			imp.openWrapper(".");
		} else if (action.equals("Save as...")) {
			imp.save(this);
		} else if (action.equals("Save Text...")) {
			String path;
			// The save dialog is created on first use and reused afterwards.
			if (saveas == null) {
				saveas = new SFDlog(
					true, new Frame(), true, false, false);
			}
			saveas.show();  // Wait for response
			// A null file means the dialog was cancelled and nothing is written. A null directory
			// means the file name is used as it stands.
			if (saveas.getFile() == null) return;
			if (saveas.getDirectory() == null)
				path = saveas.getFile();
			else
				path = saveas.getDirectory()
						  + File.separator
						  + saveas.getFile();
			try {
				FileWriter saver = new FileWriter(path);
				String output = theText.getText();
				saver.write(output, 0, output.length());
				saver.flush();
				saver.close();
			} catch (IOException ioex) {
				// Write failures are only logged.
				logger.error("CmdJConsole: save failed", ioex);
			}

		} else if (action.equals("Display")) {
			// Swaps the Terminal to a ScrollText and puts the Text item at position 1 of the
			// Windows menu so the user can switch back.
			MenuBarInterface ours = getMenuBarInterface();
			MenuInterface windows = ours.getMenuInterface(5);
			windows.remove(1);
			windows.insertItemInterface(text,1);
			// Locks the same monitor as setText and setEcho, so setText cannot write to a
			// component while it is being replaced.
			synchronized(this) {
				int terminal = tabs.indexOfComponent((Component)theText);
				invalidate();
				// The output component is swapped in the Terminal tab, so both the CmdOut device and
				// the Configuration device must be repointed. Otherwise output keeps going to the
				// removed component. The text is copied across first.
				theText = new ScrollText(theText.getText(),24,80);
				// the window keeps its size
				tabs.setComponentAt(terminal, (Component)theText);
				validate();
				((CmdOut)imp.getOut()).setDevice(theText);
				Configuration.setDeviceOut(theText);
				entry.requestFocus();
			}
		} else if (action.equals("Text")) {
			// Swaps the Terminal to a gray, read-only AWTTextArea and takes the Text item out of
			// the Windows menu.
			MenuBarInterface ours = getMenuBarInterface();
			MenuInterface windows = ours.getMenuInterface(5);
			windows.remove(1);
			synchronized(this) {
				int terminal = tabs.indexOfComponent((Component)theText);
				invalidate();
				theText = new AWTTextArea(theText.getText(),24,80);
				theText.setBackground(lgray);
				theText.setEditable(false);
				// the window keeps its size
				tabs.setComponentAt(terminal, (Component)theText);
				validate();
				((CmdOut)imp.getOut()).setDevice(theText);
				Configuration.setDeviceOut(theText);
				entry.requestFocus();
			}
		} else if (action.equals("Select All")) {
			// Focus comes first so the selection is visible.
			theText.requestFocus();
			theText.selectAll();
		} else if (action.equals("Print...")) {
			// Prints the whole frame through printAll. A null job, for example after the print
			// dialog is cancelled, is logged.
			PrintJob pjob = getToolkit().getPrintJob(this, getTitle(), null);
			if (pjob != null) {
				Graphics pg = pjob.getGraphics();
				if (pg != null) {
					printAll(pg);
					pg.dispose();
				} else {
					logger.error("CmdJConsole: Print job graphics is null");
				}
				pjob.end();
			} else {
				logger.error("CmdJConsole: Print job is null");
			}
		} else if (action.equals("Find...")) {
			FindDlog find = new FindDlog(new JFrame());

			find.setVisible(true);
		 
			// On a match the pane scrolls to it and the request is kept for repeats; on no match
			// the request is dropped.
			if (find.isSelection()){
				find_text = find.getFind();
				dir_forward = find.isForward();
				offset = search(find.getFind(), find.isForward());
	  
				if (offset != -1) {
					theText.setScroll(offset);
				} else {
					logger.error(find_text + " not found");
					find_text = null;
				}
				entry.requestFocus();
			}
			find.dispose();
		} else if (action.equals("edit")) {
			// Edit Classpath: the class path that whereis and the searches read.
			String cpath = JOptionPane.showInputDialog(this, "Classpath",
				System.getProperty("java.class.path"));
			// A null result means the dialog was cancelled, and the property is left unchanged.
			if (cpath != null)
				System.setProperty("java.class.path", cpath);
		} else if (action.equals("javacWrap")) {
			((Component)current).setVisible(true);
		} else {

			// Font handling. Example: "14" parses, so items 0 to 5 are scanned, "14" sets wasSize,
			// the other checked sizes are cleared, and the Terminal gets the current family at 14.
			// "Serif" fails to parse, so the size stays the same and items from 7 on are scanned.
			// The input area gets the font even when nothing matched.
			MenuInterface font = getMenuBarInterface().getMenuInterface(3);
			boolean isSize = true;
			boolean wasSize = false;
			boolean wasFont = false;
			Integer fsize = new Integer(0);
			String fname = theText.getFont().getName();

			try {
				fsize = new Integer(action);
			} catch (NumberFormatException nfe) {
				isSize = false;
			}

			if (isSize) {
				for (int i=0; i<6; i++) {
					if (font.getItemInterface(i).getLabel().equals(action)) {
						wasSize = true;	
					} else if (((SwingCheckboxMenuItem)font.getItemInterface(i)).getState()) {
						((SwingCheckboxMenuItem)font.getItemInterface(i)).setState(false);
					}
				}
			} else {
				fsize = new Integer(theText.getFont().getSize());
				for (int i=7; i<font.getItemCount(); i++) {
					if (font.getItemInterface(i).getLabel().equals(action)) {
						fname = action;
						wasFont = true;	
					} else if (((SwingCheckboxMenuItem)font.getItemInterface(i)).getState()) {
						((SwingCheckboxMenuItem)font.getItemInterface(i)).setState(false);
					}
				}

			}

			if (wasSize || wasFont) {
				theText.setFont(new Font(fname, Font.PLAIN, fsize.intValue()));
			}

			entry.setFont(new Font(fname, Font.PLAIN, fsize.intValue()));
		}
	}

	// Case-insensitive search from the caret position; selects and
	// highlights the match and returns its offset, or -1 if none
	private int search(String text, boolean forward)
	{

		Position.Bias[] bias = new Position.Bias[1];
		JScrollPane sp = (JScrollPane)theText;

		JTextComponent txtcomp = (JTextComponent)sp.getViewport().getView();

		Highlighter h = txtcomp.getHighlighter();

		if (text == null || text.equals("")) {
			return -1;
		}

		int start, end, next, last;
		start = last = -1;
		end = next = 0;
		int current = txtcomp.getCaretPosition();

		// A forward search starts one past the caret so a match at the caret is not found again,
		// and wraps to 0 at the end. A backward search starts from the end when the caret is too
		// close to the start for any match to fit before it.
		if (forward) {
			// wrap to the start at the end of the document
			if (current == txtcomp.getDocument().getLength()) {
				current = 0;
			} else {
				current++;
			}
		} else if( current < text.length()) {
			current = txtcomp.getDocument().getLength();
		}

		if (current > 0 && bias[0] == Position.Bias.Backward) {
			current--;
		}

		String content = null;

		try {
			Document d = txtcomp.getDocument();
			// Both the text and the pattern are lowercased, which makes the search
			// case-insensitive.
			content = d.getText(0, d.getLength()).toLowerCase();
		} catch (BadLocationException e) {
			return -1;
		}

		text = text.toLowerCase();

		if (forward) {
			// search onward from current position

			start = content.indexOf(text, current);

			if (start > -1) {
				end = start + text.length();
				txtcomp.select(start, end);
				h.removeAllHighlights();
				try {
					h.addHighlight(start, end, painter);
					txtcomp.setCaretPosition(start);
				} catch (BadLocationException e) {
				}
			}
		} else {
			// search backward from current position

			// we have to search forward.
			while (true) {
				next = content.indexOf(text, next);

				if ((next == -1) || (next >= current)) {
					break;
				} else {
					last = next;
					next++;
				}
			}

			if (last > -1) { 
				start = last;
				end = start + text.length();
				txtcomp.select(start, end);
				h.removeAllHighlights();

				try {
					h.addHighlight(start, end, painter);
					txtcomp.setCaretPosition(start);
				} catch (BadLocationException e) {
				
				}

			}
		}

		// -1 when there is no match, otherwise the start offset of the selected match.
		return start;

	}

	public MenuItemInterface newMenuItem(String label)
	{
		return new SwingMenuItem(label);
	}


	public MenuItemInterface newMenuItem(String label, int mnemonic)
	{
		return new SwingMenuItem(label, mnemonic);
	}


	/**
	 * Synchronized like setText and the component swaps.
	 */
	public synchronized void setEcho(boolean echo)
	{
		this.echo = echo;
	}


	public boolean isLoginRequired()
	{
		return loginreqd;
	}


	/**
	 * false shows wait cursors on the frame, input and output, and makes the input read-only; true
	 * restores the cursor saved at construction.
	 */
	public void setInteract(boolean editable)
	{
		if (!editable) {
			// set wait cursors
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			entry.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			theText.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		} else {
			setCursor(saveCursor);
			entry.setCursor(saveCursor);
			theText.setCursor(saveCursor);
		}

		entry.setEditable(editable);
	}


	/**
	 * Listeners go to the input area, not to the frame, so outside key listeners see what the user
	 * types.
	 */
	public void addKeyListener(KeyListener l)
	{
		((Component)entry).addKeyListener(l);
	}


	public void removeKeyListener(KeyListener l)
	{
		((Component)entry).removeKeyListener(l);
	}


	public void eraseInput()
	{
		entry.setText("");
	}


	public void setCommand(String cmd)
	{
		// Null or empty commands are ignored.
		if (cmd == null || cmd.length() == 0) return;
		if ( echo ) {
			Thread t = Thread.currentThread();
			// A thread named with the "Runner" prefix is cast to Runner and echoes to that
			// Runner's own output.
			if (t.getName().startsWith("Runner")) {
				((Runner)t).getOut().println(cmd);
			} else {
				getOut().println(cmd);
			}
		}
		imp.exec(cmd);
	}


	/**
	 * Synchronized with the component swaps in actionPerformed.
	 */
	public synchronized void setText(String text)
	{
		theText.setText(text);
	}


	public InputStream getIn()
	{
		return imp.getIn();
	}


	public PrintStream getOut()
	{
		return imp.getOut();
	}


	/**
	 * Returns whichever component is current; this changes after Display or Text.
	 */
	public TextInterface getDeviceOut()
	{
		return theText;
	}


	public String getServer()
	{
		return server;
	}


	//
	// KeyListener methods
	//
	public void keyTyped(KeyEvent kevt)
	{
		// A typed Ctrl-D ends the input data. Typed keys without modifiers are left alone. A
		// modified 'g' or the BEL character repeats the last Find.
		byte keychar = (byte)kevt.getKeyChar();
		// A typed Ctrl-D signals end of data to the input stream. An empty line sent with Ctrl-D
		// reaches only this path, because keyReleased forwards only non-empty text.
		if (keychar == CTRL_D) {
			((CmdIn)imp.getIn()).eod();
		} else if ( kevt.getModifiers() == 0 ) {
			// ignore
		} else if (  
					// Command-G types a 'g', Ctrl-G the control character 7
					(byte)kevt.getKeyChar() == 103 || kevt.getKeyChar() == 7
		) {
			offset = search(find_text, dir_forward);

			if (offset != -1) {
				theText.setScroll(offset);
			} else {
				logger.error(find_text + " not found");
				find_text = null;
			}

			entry.requestFocus();
		}

	}


    public void keyPressed(KeyEvent kevt)
	{
	}


	/**
	 * Handled on release, so the key code, modifiers and input text are final. Enter or Return
	 * completes a line, Ctrl-D completes a non-empty line, and Up and Down replace the input with
	 * a command from the history.
	 */
	public void keyReleased(KeyEvent kevt)
	{
		int key = kevt.getKeyCode();

		// Held down with Ctrl, the keys \ and | come as the control character 28.
		if (key == KeyEvent.VK_CONVERT
			|| (kevt.isControlDown() && (kevt.getKeyChar() == '\\'
				|| kevt.getKeyChar() == 28 && !kevt.isShiftDown()))
		) {
			String name = ManagementFactory.getRuntimeMXBean().getName();
			// The runtime name is read as "pid@host", and the part before '@' is the process id.
			String pid  = name.substring(0, name.indexOf("@"));
			// Runs the stack dump on the event thread.
			Jstack.main(new String[]{pid});

		} else if (key == 60
			       || (kevt.isControlDown() && kevt.isShiftDown()
			    		   && (kevt.getKeyChar() == '|' || kevt.getKeyChar() == 28))
		) {
			String name = ManagementFactory.getRuntimeMXBean().getName();
			String pid  = name.substring(0, name.indexOf("@"));
			// Runs the stack dump in an asynchronous Runner that writes to system output.
			new Runner(Runner.ASYNC,
					   Jstack.class, 
					   new String[]{pid},
					   new GestaltInvoker(),
					   System.in,
					   Configuration.getSysOut()
			).start();
		} else if ( (key == KeyEvent.VK_BACK_SPACE) &&
				    (kevt.getModifiers() == KeyEvent.CTRL_MASK)) {
			// Only Ctrl exactly, with Backspace, starts the ps command.
			GestaltClasses.getRunner("org.velreto.cmds.ps", new String[0]).start();

		} else if (key == LF || key == CR) {
			doLine(); // call for <CR> or <LF> to complete a line
		} else if (key == CTRL_D || (key == KeyEvent.VK_D &&
				   (kevt.getModifiers() == KeyEvent.CTRL_MASK))) {
			if (entry.getText().length() > 0)
				doLine();
		} else if (key == KeyEvent.VK_UP) {
			// cursor up, or down
			entry.setText(htmlhist.getCommand(KeyEvent.VK_UP));
		} else if (key == KeyEvent.VK_DOWN) {
			entry.setText(htmlhist.getCommand(KeyEvent.VK_DOWN));
		}
	}


	/**
	 * Locks the input area so reading, sending and clearing the line happen as one step. The echo
	 * has no newline added.
	 */
	void doLine()
	{
		synchronized(entry) {
			// Do not append newline char which we don't want saved
			// in history
			String text = entry.getText();
			if ( echo ) {
				// output input to device STDOUT
				Thread t = Thread.currentThread();
				if (t.getName().startsWith("Runner")) {
					((Runner)t).getOut().print(text);
				} else {
					getOut().print(text);
				}
			}
			((CmdIn)imp.getIn()).putInput(entry.getText());
			// The history records the line without a newline.
			htmlhist.add(text);
			entry.setText("");
		}
	}
	// end KeyListener methods

	private void readObject( ObjectInputStream ois )
		throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		imp = new ConsoleImpl(this);
	}

}

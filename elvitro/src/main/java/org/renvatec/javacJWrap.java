package org.renvatec;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.velreto.CommandLine;
import org.velreto.CommandParser;
import org.velreto.cmdIO.CmdJConsole;
import org.velreto.cmdIO.impl.ConsoleImpl;
import org.velreto.widgets.CloseableJFrame;
import org.velreto.widgets.FrameInterface;
import org.velreto.widgets.MenuInterface;
import org.velreto.widgets.SwingMenu;
import org.velreto.widgets.SwingMenuBar;
import org.velreto.widgets.SwingMenuItem;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;

/**
 * The javac wrapper: a window that compiles the arguments on its line with the JDK's compiler
 * and shows what the compiler says. Its menus are File, Edit, Compile and, last, Windows, which
 * ConsoleImpl keeps listing the console and the other wrappers.
 */
public class javacJWrap extends CloseableJFrame implements FrameInterface, Wrapper {
	static final long serialVersionUID = 4489521317002373361L;
	static final LoggerInterface logger = Logger.getInstance("root.org.javacWrap");

	transient ConsoleImpl imp;
	JTextField arguments = new JTextField(60);
	JTextArea results = new JTextArea(20, 80);

	public javacJWrap(ConsoleImpl imp, String title) {
		super();
		this.imp = imp;
		setTitle(title);
		results.setEditable(false);
		results.setFont(new Font("Monospaced", Font.PLAIN, 12));
		arguments.setActionCommand("Compile");
		arguments.addActionListener(this);
		getContentPane().add(arguments, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(results), BorderLayout.CENTER);

		SwingMenuBar menubar = new SwingMenuBar();
		MenuInterface file = new SwingMenu("File");
		add(file, "New");
		add(file, "Open...");
		add(file, "Save");
		add(file, "New Project...");
		file.addSeparator();
		add(file, "Close");
		MenuInterface edit = new SwingMenu("Edit");
		add(edit, "Clear");
		MenuInterface compile = new SwingMenu("Compile");
		add(compile, "Compile");
		menubar.add((JMenu) file);
		menubar.add((JMenu) edit);
		menubar.add((JMenu) compile);
		menubar.add((JMenu) new SwingMenu("Windows"));
		setMenuBarInterface(menubar);

		// Closing goes through the console, which opens a new wrapper when this was the last.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new Closer());
		pack();
	}

	private void add(MenuInterface menu, String label) {
		SwingMenuItem item = new SwingMenuItem(label);
		item.addActionListener(this);
		menu.add(item);
	}

	class Closer extends WindowAdapter implements java.io.Serializable {
		static final long serialVersionUID = -3009331208367779002L;

		public void windowClosing(WindowEvent evt) {
			setVisible(false);
			dispose();
			imp.close(javacJWrap.this);
		}
	}

	public void actionPerformed(ActionEvent evt) {
		String action = evt.getActionCommand();
		if (action.equals("Compile")) {
			doCompile(CommandParser.words(arguments.getText()), false);
		} else if (action.equals("Clear")) {
			results.setText("");
		} else if (action.equals("New")) {
			imp.newWrapper();
		} else if (action.equals("Open...")) {
			imp.openWrapper(".");
		} else if (action.equals("Save")) {
			imp.save(this);
		} else if (action.equals("New Project...")) {
			new NewProjectDialog(this, imp).setVisible(true);
		} else if (action.equals("Close")) {
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
		} else {
			// "Console" or the title of another wrapper, from the Windows menu
			imp.selectWindow(action);
		}
	}

	/**
	 * Compiles the arguments as javac takes them; with sync the call returns when the compiler
	 * is done, else the compiler runs on a thread of its own.
	 */
	public void doCompile(final String[] args, boolean sync) {
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < args.length; i++)
			line.append(i > 0 ? " " : "").append(args[i]);
		arguments.setText(line.toString());
		Runnable compiler = new Runnable() {
			public void run() {
				compile(args);
			}
		};
		if (sync)
			compiler.run();
		else
			new Thread(compiler, new StringBuilder("[javac] ").append(getTitle()).toString()).start();
	}

	void compile(String[] args) {
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		ByteArrayOutputStream said = new ByteArrayOutputStream();
		int result = -1;
		if (javac == null)
			said.writeBytes("javac: no compiler in this Java runtime\n".getBytes());
		else
			result = javac.run(null, said, said, args);
		final String text = new StringBuilder(said.toString()).append("javac: ")
				.append(result == 0 ? "compiled" : "failed").append(" (").append(result).append(")\n").toString();
		logger.info(new StringBuilder("javacJWrap: ").append(getTitle()).append(" ").append(text).toString());
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				results.append(text);
			}
		});
	}

	/**
	 * A wrapper read back belongs to the console it is opened in.
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		ois.defaultReadObject();
		imp = ((CmdJConsole) CommandLine.getConsole()).getImpl();
	}
}

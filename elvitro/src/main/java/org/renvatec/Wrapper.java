package org.renvatec;

import java.awt.event.ActionListener;

/**
 * A compiler wrapper window that ConsoleImpl manages: its Windows menu items call back to it.
 */
public interface Wrapper extends ActionListener {

	/**
	 * Compiles the given arguments; with sync the call returns when the compiler is done.
	 */
	public void doCompile(String[] args, boolean sync);
}

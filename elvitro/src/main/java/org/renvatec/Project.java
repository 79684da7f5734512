/*
 * A named, serializable list of wrapper titles. save stores each listed wrapper through Resources
 * under "project/" + name + "/" + title, stopping at the first IOException. Deserializing reads
 * each one back from that same path and adds it to the current console's driver. The driver is
 * transient and is rebuilt in readObject.
 */
package org.renvatec;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

import org.velreto.CommandLine;
import org.velreto.cmdIO.CmdJConsole;
import org.velreto.cmdIO.impl.ConsoleImpl;
import org.velreto.widgets.FrameInterface;
import org.renvatec.files.Resources;

public class Project implements Serializable {
	
	private String name;
	ArrayList<String> wrappers = new ArrayList<String>();
	/**
	 * Not serialized; readObject sets it from the current console.
	 */
	transient ConsoleImpl driver = null;
	
	public Project(String name, String[] wrapsin, ConsoleImpl driver) {
		this.name = name;
		this.driver = driver;
		for (int i = 0; i < wrapsin.length; i++) {
			wrappers.add(wrapsin[i]);
		}
	}
	
	public void addWrapper(Wrapper wrap) {
		wrappers.add(((FrameInterface)wrap).getTitle());
	}
	
	public void removeWrapper(Wrapper wrap) {
		// indexOf gives -1 for a title not in the list, and remove(-1) throws
		// IndexOutOfBoundsException.
		wrappers.remove(wrappers.indexOf(((FrameInterface)wrap).getTitle()));
	}
	
	public Wrapper[] get() {
		return null;
	}
	
	public Wrapper get(String name) {
		return null;
	}
	
	/**
	 * Uses the driver argument, not the field, to look up each wrapper by title.
	 */
	public void save(ConsoleImpl driver) {
		for (int i = 0; i < wrappers.size(); i++) {
			Wrapper wrap = driver.getWrapper(wrappers.get(i));
			try {
				Resources.getInstance().
					save(wrap, "project/"+name+"/"+((FrameInterface)wrap).getTitle());
			} catch (IOException ioex) {
				ioex.printStackTrace();
				// Wrappers after the failing one are left unsaved.
				break;
			}
		}
	}
    
	/**
	 * Deserializing also reopens every listed wrapper, from where save put it, and shows it in the
	 * console it is opened in, as its wrappers take that console.
	 */
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException {
		// Restores name and the title list first, since the paths below are built from them.
		in.defaultReadObject();
		// The current console must be a CmdJConsole.
		driver = ((CmdJConsole) CommandLine.getConsole()).getImpl();
		for (int i = 0; i < wrappers.size(); i++) {
			FrameInterface frame = (FrameInterface)Resources.getInstance().
									open("project/"+name+"/"+wrappers.get(i));
			driver.addWrapper((Wrapper)frame);
		}
	}
}

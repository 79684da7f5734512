/*
 * Writes a console or a wrapper to a file, or a wrapper into Resources, and reads wrappers back on
 * a background thread for the console implementation passed in. Setting the system property
 * api.serial to xml picks XMLEncoder and XMLDecoder when GestaltEnv reports Java 1.4 or later.
 * Otherwise the custom object streams are used, so a file reads back only under the same setting
 * it was written with. Setting wrap.save to resource sends wrapper saves and opens through
 * Resources instead of the disk. Each write is queued onto the Swing event thread, so a save call
 * returns before the file is written.
 */
package org.renvatec.serial;

import java.awt.Frame;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.velreto.cmdIO.impl.ConsoleImpl;
import org.velreto.common.FileUIInterface;
import org.velreto.common.SFDlog;
import org.velreto.gui.NameChooserDlog;
import org.velreto.widgets.ConsoleInterface;
import org.velreto.widgets.FrameInterface;
import org.renvatec.FileExtensionFilter;
import org.renvatec.Project;
import org.renvatec.Wrapper;
import org.renvatec.files.Resources;

import elvitro.logging.Logger;
import elvitro.logging.LoggerInterface;
import elvitro.psuedoGestalt.GestaltEnv;
import elvitro.serial.CustomObjectInputStream;
import elvitro.serial.CustomObjectOutputStream;

public class Save {
	
	/**
	 * Built on the first disk save of a wrapper and reused by every later one, so the same dialog
	 * is shown again.
	 */
	FileUIInterface saveDlog;
	boolean verbose = false;
	static final String fileSeparator = System.getProperty("file.separator");
	static LoggerInterface logger = Logger.getInstance("root.org.javacWrap");
	
	/**
	 * Receives the wrapper each WrapOpenThread opens, which is null when nothing was read or the
	 * user cancelled.
	 */
	ConsoleImpl imp;
	
	public Save(ConsoleImpl imp){
		this.imp = imp;
	}
	
	/**
	 * The console is cast to JFrame to parent the chooser, so it must be one or the cast throws.
	 * The title is returned unchanged whether or not a file is approved.
	 */
	public String saveIt(ConsoleInterface console){
		String title = console.getTitle();
		System.out.println("Save: saveIt for " +title);
		JFileChooser fc = new JFileChooser();
		int returnVal = fc.showSaveDialog((JFrame)console);
		if (returnVal == JFileChooser.APPROVE_OPTION){
			File file = fc.getSelectedFile();
			serialize(console, file.getPath());
		}
		return title;
	}
	
	public String saveIt(Wrapper wrap){
		String title = ((FrameInterface)wrap).getTitle();
		// Any value other than resource, including the default disk, falls through to the file
		// dialog further down.
		final String saveopt = System.getProperty("wrap.save", "disk");
		if(saveopt.equals("resource")){
			System.out.println("Save: resource save");
			Frame parent = new Frame();
			NameChooserDlog namedlog = new NameChooserDlog(parent);
			title = namedlog.getName();
			System.out.println("Save: title now " + title);
			// A name such as demo becomes demo.ser, while demo.ser is kept as it is.
			if (!title.endsWith(".ser"))
				title = new StringBuffer(title).append(".ser").toString();
			if (logger.isInfoEnabled())
				logger.info("Save: Saving Wrapper - "
							  + title
							  + " to resources");
			// The wrapper takes the name it is stored under, as a wrapper saved to disk does.
			((FrameInterface)wrap).setTitle(title);
			try{
				Resources.getInstance().save(wrap, title);
			}catch(IOException ioex){ioex.printStackTrace();}
			return title;
		}
		// else leave it on disk
		if (saveDlog == null)
			saveDlog = new SFDlog(true, new Frame(), true, false, false);
		saveDlog.setVisible(true);
		// No file means the dialog was dismissed, so nothing is written and the old title comes
		// back.
		if (saveDlog.getFile() == null)
			return title;
		String path;
		// With no directory the bare file name is used, which is resolved against the working
		// directory.
		if (saveDlog.getDirectory() == null){
			path = saveDlog.getFile();
		} else {
			path = saveDlog.getDirectory()
				+ fileSeparator
			   + saveDlog.getFile();
		}
		if (!path.endsWith(".ser"))
			path += ".ser";
		serialize(wrap, path );
		// The title drops the suffix and any directory, so dir/demo.ser gives dir/demo and then
		// demo. With no separator, lastIndexOf gives -1, the cut starts at 0 and the whole name is
		// kept.
		title = path.substring(0, path.lastIndexOf(".ser"));
		title = title.substring(title.lastIndexOf(File.separator) +1);
		if (logger.isInfoEnabled())
			logger.info("WrapSaveThread: Saving Wrapper - " + title);
		((FrameInterface)wrap).setTitle(title);
		return title;
	}
	
	/**
	 * Returns at once; the wrapper is read and handed to imp on the new thread.
	 */
	public void startOpen(String path){
		WrapOpenThread opener = new WrapOpenThread(path);
		opener.start();
	}
	
	/**
	 * The file is opened, and so created or emptied, on the calling thread, and a failure to open
	 * it is logged by the catch below. The write and close run later on the event thread, where
	 * errors are only printed.
	 */
	private void serialize(final ConsoleInterface console, final String path){
		try {
			FileOutputStream file = new FileOutputStream(path);
			if (GestaltEnv.getJavaVersion() >= 1.4
					&& System.getProperty("api.serial", "java").equals("xml")){
				final XMLEncoder out
					= new XMLEncoder(new BufferedOutputStream(file));
				SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							try{
								out.writeObject(console);
								out.close();
							} catch (Throwable tossed){
								tossed.printStackTrace();
							}
						}
				});
			}else{
				final CustomObjectOutputStream out
					= new CustomObjectOutputStream(file);
				SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							try{
								out.writeObject(console);
								out.close();
							}catch (IOException ioex){
								ioex.printStackTrace();
							} catch (Throwable tossed){
								tossed.printStackTrace();
							}
						}
					});
			}
			// Reached as soon as the write is queued, so the file may still be empty when this is
			// logged.
			if (logger.isInfoEnabled())
				logger.info("WrapSaveThread: Save to " + console.getTitle() + " is complete.");
		} catch (Exception e) {
			logger.error("WrapSaveThread: Error saving " + path, e);
		} catch(Throwable tossed){
			tossed.printStackTrace();
		}
	}
	
	/**
	 * Same steps as the console version; the wrapper must also implement FrameInterface so its
	 * title can be logged.
	 */
	private void serialize(final Wrapper wrap, final String path){
		try {
			FileOutputStream file = new FileOutputStream(path);
			if (GestaltEnv.getJavaVersion() >= 1.4
					&& System.getProperty("api.serial", "java").equals("xml")){
				final XMLEncoder out
					= new XMLEncoder(new BufferedOutputStream(file));
				SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							try{
								out.writeObject(wrap);
								out.close();
							} catch (Throwable tossed){
								tossed.printStackTrace();
							}
						}
				});
			}else{
				final CustomObjectOutputStream out
					= new CustomObjectOutputStream(file);
				SwingUtilities.invokeLater(new Runnable(){
						public void run(){
							try{
								out.writeObject(wrap);
								out.close();
							}catch (IOException ioex){
								ioex.printStackTrace();
							} catch (Throwable tossed){
								tossed.printStackTrace();
							}
						}
					});
			}
			if (logger.isInfoEnabled())
				logger.info("WrapSaveThread: Save to " + ((FrameInterface)wrap).getTitle() + " is complete.");
		} catch (Exception e) {
			logger.error("WrapSaveThread: Error saving " + path, e);
		} catch(Throwable tossed){
			tossed.printStackTrace();
		}
	}
		
	public class WrapOpenThread extends Thread {
		String path;
		/**
		 * Used only by the chooser in selectWrapper, so that it lists .ser files.
		 */
		FileExtensionFilter saveFilter = new FileExtensionFilter(".ser");
						
		public WrapOpenThread(String path){
			this.path = path;
		}
		
		/**
		 * In resource mode the path is ignored and the wrapper comes from a resource selection. A
		 * directory path opens a chooser there, and any other path is read as a saved file.
		 */
		public void run(){
			final String saveopt = System.getProperty("wrap.save", "disk");
			if(saveopt.equals("resource")){
				try{
					imp.addWrapper((Wrapper)Resources.getInstance()
													 .selectResource(".ser"));
				} catch(IOException ioex){
					ioex.printStackTrace();
				}
			}
			else if(new File(path).isDirectory()){
				imp.addWrapper(selectWrapper(path));
			}else{
				imp.addWrapper(openIt(path));
			}
		}
		
		/**
		 * Returns null if the user cancels the chooser opened in sdir.
		 */
		public Wrapper selectWrapper(String sdir){
			JFileChooser fc = new JFileChooser(sdir);
			fc.setFileFilter(saveFilter);
			if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
				return null;
			return openIt(fc.getSelectedFile().getPath());
		}

		public Wrapper openIt(String path){
			Wrapper wrap = null;
			Object read;
			try {
				// This must take the same branch the save took, or the stream cannot parse the
				// file.
				if (GestaltEnv.getJavaVersion() >= 1.4
						&& System.getProperty("api.serial", "java").equals("xml")){
					FileInputStream file = new FileInputStream(path);
					XMLDecoder in = new XMLDecoder(new BufferedInputStream(file));
					read = in.readObject();
					in.close();
				}else{
					FileInputStream file = new FileInputStream(path);
					CustomObjectInputStream in = new CustomObjectInputStream(file);
					read = in.readObject();
					in.close();
				}
				// A project is no wrapper: reading it has opened its wrappers in the console.
				if (!(read instanceof Project))
					wrap = (Wrapper)read;
			} catch (Exception e) {
				// Every failure is logged here and leaves wrap null, including the failed cast of
				// an object that is neither Project nor Wrapper.
				logger.error("Error loading " + path, e);
			}
			return wrap;
		}
	}
}

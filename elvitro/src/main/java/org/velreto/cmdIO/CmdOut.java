package org.velreto.cmdIO;

import java.io.PrintStream;

import org.velreto.psuedoGestalt.Runner;
import org.velreto.widgets.TextInterface;

/**
 * The console's output, installed as System.out. Text goes to the text device, styled by the
 * Runner printing it; a Runner whose output is piped or redirected gets it on its own stream.
 * Without a device the text goes to the stream given.
 */
public class CmdOut extends PrintStream {
	private TextInterface device;

	public CmdOut(TextInterface device, PrintStream out) {
		super(out, true);
		this.device = device;
	}

	public synchronized void setDevice(TextInterface device) {
		this.device = device;
	}

	public void write(int b) {
		write(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] buf, int off, int len) {
		Thread t = Thread.currentThread();
		Runner runner = t instanceof Runner ? (Runner) t : null;
		if (runner != null && runner.isRunnerOut() && runner.getOut() != this) {
			runner.getOut().write(buf, off, len);
			return;
		}
		TextInterface target;
		synchronized (this) {
			target = device;
		}
		if (target == null) {
			super.write(buf, off, len);
			return;
		}
		target.append(new String(buf, off, len), runner);
	}
}

/*
 * Thread subclass marked Serializable whose constructors pass straight to Thread and whose
 * writeObject and readObject hooks are empty.
 */
package elvitro.serial;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerialThread extends Thread implements Serializable {
    static final long serialVersionUID = 8405599038216317268L;
	
	public SerialThread() {
		super();
	}
	public SerialThread(Runnable r) {
		super(r);
	}
	public SerialThread(Runnable target, String s) {
		super(target, s);
	}
	/**
	 * Thread itself is not Serializable, so its fields are never written, and on reading, its
	 * no-argument constructor runs.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
	}

	 private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	 }
}

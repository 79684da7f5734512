/*
 * PrintStream over the given output stream, with private writeObject and readObject hooks that
 * only print a message to standard output and transfer no data.
 */
package elvitro.serial;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

public class SerialPrintStream extends PrintStream {
  public SerialPrintStream(OutputStream os) {
    super(os);
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
		System.out.println("SerialPrintStream - writeObject");
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		System.out.println("SerialPrintStream - readObject");
  }
}

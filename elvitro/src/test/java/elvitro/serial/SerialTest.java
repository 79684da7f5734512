/*
 * Writes objects through CustomObjectOutputStream and reads them back through
 * CustomObjectInputStream, checking that they return as new instances with the state the tests
 * look at. System properties of the form serial.<class> name the placeholder class written for
 * that class, and serial.blank.<class> names a class for a blank replacement.
 */
package elvitro.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;

import javax.swing.JTextField;
import javax.swing.plaf.FontUIResource;

import org.junit.Test;

public class SerialTest {

	/** a placeholder holder: serializable itself, holding what is written as placeholders */
	static class Holder implements Serializable {
		Object[] held;

		Holder(Object... held) {
			this.held = held;
		}
	}

	public static class Blank implements BlankSerializable {
		/**
		 * Counts constructor calls across the JVM and is never reset, so the expected 2 means one
		 * Blank built by the test and one built while reading.
		 */
		static int built = 0;
		/**
		 * A Thread is not Serializable, so the round trip succeeding shows Blank is not written
		 * field by field.
		 */
		Thread notSerializable = Thread.currentThread();

		Blank() {
			built++;
		}
	}

	public static class Listener implements java.beans.PropertyChangeListener {
		public void propertyChange(java.beans.PropertyChangeEvent evt) {
		}
	}

	/**
	 * Wraps all objects in one Holder so a single writeObject and readObject carry them, and the
	 * returned array keeps their order.
	 */
	static Object[] roundTrip(Object... objects) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CustomObjectOutputStream out = new CustomObjectOutputStream(bytes);
		out.writeObject(new Holder(objects));
		out.close();
		CustomObjectInputStream in = new CustomObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		return ((Holder) in.readObject()).held;
	}

	@Test
	public void placeholdersComeBackAsNewInstances() throws Exception {
		// Each property maps a class to the placeholder class the output stream writes in its
		// place.
		System.setProperty("serial.javax.swing.JTextField", "elvitro.serial.swing.SerialJTextField");
		System.setProperty("serial.javax.swing.plaf.FontUIResource", "elvitro.serial.plaf.SerialFontUIResource");
		System.setProperty("serial." + Listener.class.getName(), "elvitro.serial.beans.SerialPropertyChangeListener");
		JTextField field = new JTextField("typed text", 17);
		FontUIResource font = new FontUIResource("Serif", Font.BOLD, 15);
		Blank blank = new Blank();
		Listener listener = new Listener();
		Object[] back = roundTrip(field, font, blank, listener);

		JTextField fieldBack = (JTextField) back[0];
		assertNotSame(field, fieldBack);
		assertEquals("typed text", fieldBack.getText());
		assertEquals(17, fieldBack.getColumns());

		FontUIResource fontBack = (FontUIResource) back[1];
		assertEquals(Font.BOLD, fontBack.getStyle());
		assertEquals(15, fontBack.getSize());
		assertEquals(font.getFontName(), fontBack.getFontName());

		assertTrue(back[2] instanceof Blank);
		assertNotSame(blank, back[2]);
		assertEquals(2, Blank.built);

		// a placeholder for an interface names the class it stands for
		assertTrue(back[3] instanceof Listener);
		assertNotSame(listener, back[3]);
	}

	@Test
	public void blankPropertyAndParmedObjectsAreReplacedToo() throws Exception {
		System.setProperty("serial.blank.javax.swing.JButton", "javax.swing.JButton");
		// A placeholder built directly from a JTextField is written too, and it reads back as a
		// JTextField with its text and columns.
		Object[] back = roundTrip(new javax.swing.JButton("pressed"),
				new elvitro.serial.swing.SerialJTextField(new JTextField("parmed", 4)));
		// The blank replacement does not carry the label, so the button comes back with empty
		// text.
		assertEquals("", ((javax.swing.JButton) back[0]).getText());
		assertEquals("parmed", ((JTextField) back[1]).getText());
		assertEquals(4, ((JTextField) back[1]).getColumns());
	}
}

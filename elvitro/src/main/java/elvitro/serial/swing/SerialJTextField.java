/*
 * Captures a JTextField's text and column count and reports them through getParms as a String and
 * an int, for the class named by getName; serializeInit leaves the created field untouched.
 */
package elvitro.serial.swing;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.JTextField;

import elvitro.serial.ParmedSerializable;

public class SerialJTextField implements Serializable,ParmedSerializable {
    String text;
    int columns;
    
    public SerialJTextField(JTextField jtf) {
        text=jtf.getText();
        columns=jtf.getColumns();
    }
    
    public void serializeInit() {}
    
    public void serializeInit(Object created) {}
    
    public String getName() {
        return "javax.swing.JTextField";
    }
    
    public String getSerializedName() { return "elvitro.serial.swing.SerialJTextField"; }

    /**
     * Class and value entries are appended in the same order.
     */
    public void getParms(Vector classes,Vector parms) {
        classes.addElement(String.class);
        classes.addElement(Integer.TYPE);
        parms.addElement(text);
        parms.addElement(new Integer(columns));
    }
}

/*
 * Records a FontUIResource's font name, style and size when constructed and reports them through
 * getParms, with getName naming javax.swing.plaf.FontUIResource as the target class; neither
 * serializeInit method does anything.
 */
package elvitro.serial.plaf;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.plaf.FontUIResource;

import elvitro.serial.ParmedSerializable;

public class SerialFontUIResource implements ParmedSerializable,Serializable {
    String name;
    int style;
    int size;
    
    public SerialFontUIResource(FontUIResource frui) {
        name=frui.getFontName();
        style=frui.getStyle();
        size=frui.getSize();
    }
    
    public void serializeInit() {}
    
    public void serializeInit(Object me) {}
    
    public String getName() {
        return "javax.swing.plaf.FontUIResource";
    }
    
    public String getSerializedName() { return getClass().getName(); }

    /**
     * Entries go into the two Vectors at matching positions, so the Vectors must start aligned;
     * each int is boxed, while its type is given as primitive int.
     */
    public void getParms(Vector classes,Vector parms) {
        classes.addElement(String.class);
        classes.addElement(Integer.TYPE);
        classes.addElement(Integer.TYPE);
        parms.addElement(name);
        parms.addElement(new Integer(style));
        parms.addElement(new Integer(size));
    }
}

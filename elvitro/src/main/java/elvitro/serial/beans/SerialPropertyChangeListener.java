package elvitro.serial.beans;

import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.Vector;

import elvitro.serial.InterfaceSerializable;

/**
 * SerialPropertyChangeListener is a null implementation of a serialized PropertyChangeListener.
 * No listener state is kept; only the name of the implementing class, set through setName.
 *
 */
public class SerialPropertyChangeListener implements InterfaceSerializable,Serializable {
    String name=null;
    
    /**
     * The listener passed in is never read; none of its state is carried over.
     */
    public SerialPropertyChangeListener(PropertyChangeListener pclistener) {}

    public void serializeInit() {}
    
    public void serializeInit(Object me) {}
    
    public String getName() {
        // The implementing class name must have been supplied through setName
        if(name==null) {
            throw new IllegalStateException("SerialPropertyChangeListener: Missing name of serialized interface implementing class");
        }
        return name;
    }
    
    /**
     * Must be called before getName, which throws IllegalStateException while name is still null.
     */
    public void setName(String name) { this.name=name; }

    /**
     * This wrapper's own class name, as opposed to getName, which reports the implementing class.
     */
    public String getSerializedName() { return getClass().getName(); }
    
    public void getParms(Vector classes,Vector parms) {}
        
}

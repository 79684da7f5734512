/*
 * Saves a Swing EventListenerList as one flat Vector holding listener-type class names alternating
 * with listener objects. serializeInit(Object) casts its argument to EventListenerList and re-adds
 * each pair, loading each type by name.
 */
package elvitro.serial.swing;

import java.io.Serializable;
import java.util.EventListener;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import elvitro.serial.ParmedSerializable;

public class SerialEventListenerList implements ParmedSerializable,Serializable {
    Vector list=new Vector();
    
    public SerialEventListenerList(EventListenerList llist) {
        Object[] lla=llist.getListenerList();
        // getListenerList puts each type and its listener in alternating slots, hence the step of
        // two; a null or non-Serializable listener is dropped together with its type.
        for(int i=0;i<lla.length;i+=2) {
            Class t=(Class)(lla[i]);
            EventListener l=(EventListener)(lla[i+1]);
            if(l!=null && (l instanceof Serializable)) {
                list.addElement(t.getName());
                list.addElement(l);
            }
        }
    }
    
    public void serializeInit() {}
    
    public void serializeInit(Object me) {
        if(list.isEmpty()) return;
        for(int i=0;i<list.size();i+=2) {
            Object t=list.elementAt(i);
            Object l=list.elementAt(i+1);
            try {
                ((EventListenerList)me).add((Class)Class.forName((String)t),(EventListener)l);
            }catch(ClassNotFoundException cnfe) {
                // A type name that cannot be loaded is printed and skipped, and the later pairs
                // are still added.
                cnfe.printStackTrace();
            }
        }
    }
    
    public String getName() {
        return "javax.swing.event.EventListenerList";
    }
    
    public String getSerializedName() { return getClass().getName(); }
    
    public void getParms(Vector classes,Vector parms) {}
    
}

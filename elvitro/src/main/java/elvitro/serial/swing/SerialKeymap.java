/*
 * Records a Keymap's name, resolve parent, default action and each bound action with its key
 * strokes. getParms reports the name and parent as parameters, and serializeInit(Object) replays
 * the stored bindings and default action onto the given Keymap. getName throws until setName has
 * supplied the implementing class name, which is kept apart from the keymap's own name in nm.
 */
package elvitro.serial.swing;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.Keymap;

import elvitro.serial.InterfaceSerializable;

public class SerialKeymap implements InterfaceSerializable,Serializable {
    String nm;
    String name;
    
    Keymap parent;
    Class interfacec=Keymap.class;
    Action defaultAction;
    Hashtable bindings=new Hashtable();
    
    public SerialKeymap(Keymap map) {
        nm=map.getName();
        parent=map.getResolveParent();
        defaultAction=map.getDefaultAction();
        Action[] actions=map.getBoundActions();
        for(int i=0; i<actions.length; i++) {
            // Each action is a Hashtable key mapped to the whole key-stroke array it had at
            // capture time.
            bindings.put(actions[i],map.getKeyStrokesForAction(actions[i]));
        }
    }
    
    public void serializeInit() {}
    
    public void serializeInit(Object me) {
        Enumeration e=bindings.keys();
        while(e.hasMoreElements()) {
            Action action=(Action)e.nextElement();
            KeyStroke[] keystrokes=(KeyStroke[])bindings.get(action);
            for(int i=0; i<keystrokes.length; i++) {
                ((Keymap)me).addActionForKeyStroke(keystrokes[i],action);
            }
        }
        ((Keymap)me).setDefaultAction(defaultAction);
    }
    
    public String getName() {
        if(name==null) {
            throw new IllegalStateException("SerialKeyMap: Missing name of serialized implementing class");
        }
        return name;
    }
    
    public void setName(String name) { this.name=name; }
    
    public String getSerializedName() { return getClass().getName(); }
    
    public void getParms(Vector classes,Vector parms) {
        classes.addElement(String.class);
        classes.addElement(Keymap.class);
        parms.addElement(nm);
        parms.addElement(parent);
    }
    
    
}

/*
 * Marks a ParmedSerializable placeholder that can be given a class name.
 */
package elvitro.serial;

public interface InterfaceSerializable extends ParmedSerializable {
         public void setName(String name);
}

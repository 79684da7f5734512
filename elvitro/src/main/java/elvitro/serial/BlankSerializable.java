package elvitro.serial;

/**
* The interface BlankSerializable is used by elvitro.serial.CustomObjectOutputStream
* to tell CustomObjectOutputStream not to attempt serialization for this Object.
* A BlankSerializableObject naming the class is written in its place.
*
* @see CustomObjectOutputStream
*/
public interface BlankSerializable {
/*
 No methods, this is a marker interface
*/
}

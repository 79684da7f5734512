package elvitro.serial;

/**
* SerialSubIO interface, a marker for components with sub-components
* which manage serializable functionality for them.
*/
public interface SerialSubIO {
// No methods, this is a marker interface
}

package elvitro.psuedoGestalt.reflect;

/*
* The ReflectionContainer interface is a marker interface; it declares
* no methods.
*/
public interface ReflectionContainer {
}

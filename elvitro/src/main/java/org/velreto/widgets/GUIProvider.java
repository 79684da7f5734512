package org.velreto.widgets;

/**
 * Base of the classes that build the console windows.
 */
public abstract class GUIProvider {
}

package org.lanrimex.ffs;

/**
 * A file that holds a file system of its own, such as a zip archive, whose members are listed,
 * read and changed in place.
 */
public abstract class ForeignFSContainer {
}

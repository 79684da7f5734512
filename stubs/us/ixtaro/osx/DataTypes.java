/*
 * Stand-in for the Mac OS X host's folder kinds (us.ixtaro.osx.DataTypes): the user's settings
 * folder and the folder of permanent extension jars.
 */
package us.ixtaro.osx;

public enum DataTypes {
	USER,
	PERMANENT
}

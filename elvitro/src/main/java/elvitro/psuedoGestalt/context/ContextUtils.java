/*
 * Converts between dotted class names and path forms. pkg strips one leading separator and a
 * ".class" suffix, then turns separators into dots; "/a/b/C.class" becomes "a.b.C".
 */
package elvitro.psuedoGestalt.context;

import java.io.File;

import elvitro.strings.StringUtils;

public class ContextUtils {

public static String pkg2Path(String path) {

	return StringUtils.tokenSwap(path, ".", File.separator, false);

}

public static String pkg2Unix(String path) {

	return StringUtils.tokenSwap(path, ".", "/", false);

}

// essentially changes file paths to clean pkgs
public static String pkg(String name) {

	String out = name;

	if (out.startsWith(File.separator)) out = out.substring(1);
	if (out.endsWith(".class")) out = out.substring(0,out.lastIndexOf(".class"));
	if (out.indexOf(File.separator) != -1) return out.replace(File.separator.charAt(0),'.');

	return out;
}

/**
 * Same as pkg, but uses the first character of sep; ContextFileLoader passes "/" for zip entry
 * names.
 */
public static String pkg(String name, String sep) {

	String out = name;

	if (out.startsWith(sep)) out = out.substring(1);
	if (out.endsWith(".class")) out = out.substring(0,out.lastIndexOf(".class"));
	if (out.indexOf(sep) != -1) return out.replace(sep.charAt(0),'.');

	return out;
}

}

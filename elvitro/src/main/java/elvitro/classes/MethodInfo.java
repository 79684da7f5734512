package elvitro.classes;

import java.lang.reflect.Modifier;

import org.objectweb.asm.Type;

/**
 * One method of a class file, shown as a declaration whose parameters are named a, b, c...
 * with array brackets after the name: "public static void main(java.lang.String a[]);".
 */
public class MethodInfo {
	private int access;
	private String name;
	private String descriptor;

	public MethodInfo(int access, String name, String descriptor) {
		this.access = access;
		this.name = name;
		this.descriptor = descriptor;
	}

	public String toString() {
		StringBuilder text = new StringBuilder();
		String modifiers = Modifier.toString(access & Modifier.methodModifiers());
		if (modifiers.length() > 0)
			text.append(modifiers).append(" ");
		text.append(Type.getReturnType(descriptor).getClassName()).append(" ").append(name).append("(");
		Type[] args = Type.getArgumentTypes(descriptor);
		for (int i = 0; i < args.length; i++) {
			if (i > 0)
				text.append(", ");
			String type = args[i].getClassName();
			int dims = type.indexOf("[");
			String brackets = dims < 0 ? "" : type.substring(dims);
			text.append(dims < 0 ? type : type.substring(0, dims)).append(" ")
					.append((char) ('a' + i % 26)).append(brackets);
		}
		return text.append(");").toString();
	}
}

package elvitro.classes;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The methods of a class file, read from its bytes.
 */
public class ClassFile {
	private MethodInfo[] methods = new MethodInfo[0];

	/**
	 * @return false when the stream does not hold a readable class file
	 */
	public boolean read(InputStream is) {
		final ArrayList<MethodInfo> found = new ArrayList<MethodInfo>();
		try {
			new ClassReader(is).accept(new ClassVisitor(Opcodes.ASM9) {
				public MethodVisitor visitMethod(int access, String name, String descriptor,
						String signature, String[] exceptions) {
					found.add(new MethodInfo(access, name, descriptor));
					return null;
				}
			}, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
		} catch (IOException ioex) {
			return false;
		} catch (RuntimeException rex) {
			return false;
		}
		methods = found.toArray(new MethodInfo[found.size()]);
		return true;
	}

	public MethodInfo[] getMethods() {
		return methods;
	}
}

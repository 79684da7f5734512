package elvitro.psuedoGestalt.context;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import elvitro.psuedoGestalt.GestaltLoader;

/**
 * A loader context's directives, resources and file loads on plain names.
 */
public class ContextTest {

	@Test
	public void aDirectiveForTheCurrentClassDoesNotApplyOutsideALoad() {
		// no RunnerContext on the stack, so there is no class before it
		assertFalse(new ContextDirective("dbg", null, null, "WhereisTest", "direct", null).applies());
	}

	@Test
	public void anUnderscoreInTheFolderOnlyIsNoPropertiesPrefix() {
		assertNull(new ContextFileLoader("extended").getResourceAsStream("no_such/folder.properties"));
	}

	@Test(expected = ClassNotFoundException.class)
	public void aClassFileThatCannotBeReadIsNotFound() throws Exception {
		GestaltLoader.getInstance().getContext("extended").fileLoad("no.such.Unread");
	}
}

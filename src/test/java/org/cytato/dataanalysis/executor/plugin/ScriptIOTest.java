/*
 * Checks that ScriptIO turns each dot into "##" and back, and passes null through unchanged both
 * ways.
 */
package org.cytato.dataanalysis.executor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ScriptIOTest {

	@Test
	public void convertsDotsBothWays() {
		assertEquals("a##b##c", ScriptIO.toInputString("a.b.c"));
		assertEquals("a.b.c", ScriptIO.getString("a##b##c"));
		assertNull(ScriptIO.getString(null));
		assertNull(ScriptIO.toInputString(null));
	}
}

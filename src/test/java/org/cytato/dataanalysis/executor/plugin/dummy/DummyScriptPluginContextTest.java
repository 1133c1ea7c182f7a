/*
 * Runs DummyScriptPluginContext through PluginRunner and expects it to end in the State.Done
 * singleton.
 */
package org.cytato.dataanalysis.executor.plugin.dummy;

import static org.junit.Assert.assertSame;

import org.cytato.common.core.utils.handlers.lifetime.State;
import org.cytato.vremanagement.executor.PluginRunner;
import org.junit.Test;

public class DummyScriptPluginContextTest {

	@Test
	public void hostRunsTheTaskToDone() throws Exception {
		assertSame(State.Done.INSTANCE, PluginRunner.run(DummyScriptPluginContext.class.getName()));
	}
}

/*
 * Test context carrying the same script_executor property as ScriptPluginContext. It hands the
 * executor DummyExecutorScriptPlugin instead and reports a time to live of 10.
 */
package org.cytato.dataanalysis.executor.plugin.dummy;

import org.cytato.common.core.types.DescriptiveProperty;
import org.cytato.vremanagement.executor.plugin.ExecutorPluginContext;
import org.cytato.vremanagement.executor.plugin.ExecutorTask;

public class DummyScriptPluginContext extends ExecutorPluginContext {
	
	
	public DummyScriptPluginContext(){		
	
		addProperty( new DescriptiveProperty(
				"a script executor plugin",
				"script_executor",
				"true"
				)
		);
		
	}
	
	@Override
	public Class<? extends ExecutorTask> getTaskClass() {
		return DummyExecutorScriptPlugin.class;
	}

	@Override
	public int getTimeToLive() {
		return 10;
	}

}

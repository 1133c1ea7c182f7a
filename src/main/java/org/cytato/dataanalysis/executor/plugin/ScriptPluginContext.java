/*
 * Describes the script executor plugin to the executor framework. It adds a script_executor
 * property set to "true", names ExecutorScriptPlugin as the task to run, and reports a time to
 * live of 1.
 */
package org.cytato.dataanalysis.executor.plugin;

import org.cytato.common.core.types.DescriptiveProperty;
import org.cytato.vremanagement.executor.plugin.ExecutorPluginContext;
import org.cytato.vremanagement.executor.plugin.ExecutorTask;

public class ScriptPluginContext extends ExecutorPluginContext {

	public ScriptPluginContext(){		
	
		addProperty( new DescriptiveProperty(
				"a script executor plugin",
				"script_executor",
				"true"
				)
		);
		
	}
	
	@Override
	public Class<? extends ExecutorTask> getTaskClass() {
		return ExecutorScriptPlugin.class;
	}

	@Override
	public int getTimeToLive() {
		return 1;
	}

}

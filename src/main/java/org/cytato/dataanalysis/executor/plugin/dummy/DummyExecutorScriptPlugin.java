/*
 * Test task that marks itself Running, sleeps five seconds, calls its own stop (which only logs),
 * and then marks itself Done.
 */
package org.cytato.dataanalysis.executor.plugin.dummy;

import org.cytato.common.core.utils.handlers.CYTATOHandler;
import org.cytato.common.core.utils.handlers.lifetime.State;
import org.cytato.vremanagement.executor.plugin.ExecutorTask;
import org.cytato.vremanagement.executor.state.TaskRuntime;

public class DummyExecutorScriptPlugin extends CYTATOHandler<TaskRuntime> implements ExecutorTask {
	
	public DummyExecutorScriptPlugin() {
		super();

	}


	@Override
	public void stop() throws UnsupportedOperationException, Exception {
		getLogger().trace("Test Executor Plugin Stopped!");

	}

	

	@Override
	public void run() throws Exception {
		
		setState(State.Running.INSTANCE);
		
		getLogger().trace("Test Executor Plugin");
		
		Thread.sleep(5000);
		getLogger().trace("Test Executor Finished");
		
		
		// Done is set only after stop has logged. If the sleep is interrupted, the task throws and
		// stays in Running.
		stop();
		
		setState(State.Done.INSTANCE);
		getLogger().trace("Test DONE!");
	}
}

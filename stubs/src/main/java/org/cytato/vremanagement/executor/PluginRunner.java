/*
 * Stand-in for the executor host: a runner that does the host's part for one plug-in.
 * It prints the context's properties and time to live, creates its task and runs it,
 * printing the task's state before and after. Argument: the plug-in context class name.
 */
package org.cytato.vremanagement.executor;

import org.cytato.common.core.types.DescriptiveProperty;
import org.cytato.common.core.utils.handlers.CYTATOHandler;
import org.cytato.common.core.utils.handlers.lifetime.State;
import org.cytato.vremanagement.executor.plugin.ExecutorPluginContext;
import org.cytato.vremanagement.executor.plugin.ExecutorTask;

public class PluginRunner {

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("usage: PluginRunner <plug-in context class>");
			System.exit(2);
		}
		run(args[0]);
	}

	public static State run(String contextClass) throws Exception {
		ExecutorPluginContext context = (ExecutorPluginContext) Class.forName(contextClass).getDeclaredConstructor().newInstance();
		for (DescriptiveProperty property : context.getProperties())
			System.out.println("property: " + property);
		System.out.println("time to live: " + context.getTimeToLive());
		ExecutorTask task = context.getTaskClass().getDeclaredConstructor().newInstance();
		System.out.println("state before: " + state(task));
		task.run();
		System.out.println("state after: " + state(task));
		return state(task);
	}

	private static State state(ExecutorTask task) {
		return task instanceof CYTATOHandler ? ((CYTATOHandler<?>) task).getState() : null;
	}
}

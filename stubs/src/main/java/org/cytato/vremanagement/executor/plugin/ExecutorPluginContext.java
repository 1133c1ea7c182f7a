/*
 * Stand-in for the executor host's plug-in context: the properties a plug-in declares and the task it runs.
 */
package org.cytato.vremanagement.executor.plugin;

import java.util.ArrayList;
import java.util.List;

import org.cytato.common.core.types.DescriptiveProperty;

public abstract class ExecutorPluginContext {

	private final List<DescriptiveProperty> properties = new ArrayList<DescriptiveProperty>();

	public void addProperty(DescriptiveProperty property) {
		properties.add(property);
	}

	public List<DescriptiveProperty> getProperties() {
		return properties;
	}

	public abstract Class<? extends ExecutorTask> getTaskClass();

	public abstract int getTimeToLive();
}

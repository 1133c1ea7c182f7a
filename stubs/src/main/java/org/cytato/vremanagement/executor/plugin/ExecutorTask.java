/*
 * Stand-in for the executor host's task type: what a plug-in runs.
 */
package org.cytato.vremanagement.executor.plugin;

public interface ExecutorTask {

	void run() throws Exception;

	void stop() throws UnsupportedOperationException, Exception;
}

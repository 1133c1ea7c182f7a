/*
 * Stand-in for the executor host's runtime of a task: the resource a task's handler stands for.
 */
package org.cytato.vremanagement.executor.state;

public class TaskRuntime {
}

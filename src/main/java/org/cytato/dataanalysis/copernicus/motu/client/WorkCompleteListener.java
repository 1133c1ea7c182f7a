package org.cytato.dataanalysis.copernicus.motu.client;

/**
 * Told by a ThreadedWorker each time one of its work items is complete.
 */
public interface WorkCompleteListener<T> {

	void workComplete(T workItem);
}

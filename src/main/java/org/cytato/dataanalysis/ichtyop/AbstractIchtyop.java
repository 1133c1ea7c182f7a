/*
 * Extends the local external algorithm base with every hook left empty, so running it reads no
 * inputs and produces no output.
 */
package org.cytato.dataanalysis.ichtyop;

import org.cytato.dataanalysis.ecoengine.interfaces.StandardLocalExternalAlgorithm;

public class AbstractIchtyop extends StandardLocalExternalAlgorithm {

	@Override
	public void init() throws Exception {}

	public void shutdown() {}

	@Override
	protected void process() throws Exception {}

	/**
	 * Being final, no subclass can replace this, so every instance reports a null description.
	 */
	@Override
	public final String getDescription() {
		return null;
	}

	@Override
	protected void setInputParameters() {}

	
}

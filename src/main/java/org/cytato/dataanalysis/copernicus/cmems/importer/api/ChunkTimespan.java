package org.cytato.dataanalysis.copernicus.cmems.importer.api;

/**
 * Time span of each download chunk of an import.
 */
public enum ChunkTimespan {
	YEAR, MONTH, DAY
}

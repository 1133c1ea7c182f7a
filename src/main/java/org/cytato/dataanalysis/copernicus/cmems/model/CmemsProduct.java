/*
 * Read-only JAXB model of one catalogue product. JAXB fills the private fields straight from child
 * elements of the same name. The class offers getters only, so instances come from unmarshalling.
 * Coordinates, resolutions and vertical limits stay as text, and conversion is left to callers.
 */
package org.cytato.dataanalysis.copernicus.cmems.model;

import java.util.List;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A product of the CMEMS catalogue, as the catalogue's XML gives it: its description, its
 * coverage, its Motu server and the ids of its datasets. Dates are catalogue text (TimeUtil
 * reads them); a missing temporal end means the product is still updated.
 */
@XmlRootElement(name = "product")
@XmlAccessorType(XmlAccessType.FIELD)
public class CmemsProduct {

	private String id, externalShortname, shortDescription, geographicalArea;
	private String west, north, east, south;
	private String missionType, processingLevel, modelAssimilation;
	private String spatialResolutionColumn, spatialResolutionColumnUnit, spatialResolutionRow, spatialResolutionRowUnit;
	private String verticalMin, verticalMax, verticalLevels, coordRefSys, featureType;
	private String temporalBegin, temporalEnd, temporalResolution, updateFrequency, productionUnit;
	private String motuServer, allKeywords;
	/**
	 * Each repeated temporalScale element adds one entry. The list starts empty, so a product
	 * without any gives an empty list rather than null.
	 */
	private List<String> temporalScale = new Vector<>();
	/**
	 * Each repeated <dataset> element contributes one dataset id, in document order; the field
	 * name datasets is not used as the element name.
	 */
	@XmlElement(name = "dataset")
	private List<String> datasets = new Vector<>();

	public String getId() {
		return id;
	}

	public String getExternalShortname() {
		return externalShortname;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getGeographicalArea() {
		return geographicalArea;
	}

	public String getWest() {
		return west;
	}

	public String getNorth() {
		return north;
	}

	public String getEast() {
		return east;
	}

	public String getSouth() {
		return south;
	}

	public String getMissionType() {
		return missionType;
	}

	public String getProcessingLevel() {
		return processingLevel;
	}

	public String getModelAssimilation() {
		return modelAssimilation;
	}

	public String getSpatialResolutionColumn() {
		return spatialResolutionColumn;
	}

	public String getSpatialResolutionColumnUnit() {
		return spatialResolutionColumnUnit;
	}

	public String getSpatialResolutionRow() {
		return spatialResolutionRow;
	}

	public String getSpatialResolutionRowUnit() {
		return spatialResolutionRowUnit;
	}

	public String getVerticalMin() {
		return verticalMin;
	}

	public String getVerticalMax() {
		return verticalMax;
	}

	public String getVerticalLevels() {
		return verticalLevels;
	}

	public String getCoordRefSys() {
		return coordRefSys;
	}

	public String getFeatureType() {
		return featureType;
	}

	public String getTemporalBegin() {
		return temporalBegin;
	}

	public String getTemporalEnd() {
		return temporalEnd;
	}

	public String getTemporalResolution() {
		return temporalResolution;
	}

	public String getUpdateFrequency() {
		return updateFrequency;
	}

	public String getProductionUnit() {
		return productionUnit;
	}

	public String getMotuServer() {
		return motuServer;
	}

	public String getAllKeywords() {
		return allKeywords;
	}

	public List<String> getTemporalScale() {
		return temporalScale;
	}

	/**
	 * Returns the live list, not a copy, so changes a caller makes show in the product.
	 */
	public List<String> getDatasets() {
		return datasets;
	}
}

/*
 * Stand-in for the 52North WPS data interface (not served by any registry): a value handed to or
 * returned by an algorithm.
 */
package org.n52.wps.io.data;

public interface IData {

	Object getPayload();
}

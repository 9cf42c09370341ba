/*
 * Holds the library name and builds SLF4J loggers from it, appending subsystem names joined by
 * slashes.
 */
package lgbt.greenhouse.polyamory.core.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolyamoryConstants {
	public static final String NAME = "Polyamory";
	public static final Logger LOG = LoggerFactory.getLogger(NAME);

	public static Logger getLogger(String... subsystems) {
		return LoggerFactory.getLogger(NAME + "/" + String.join("/", subsystems));
	}
}

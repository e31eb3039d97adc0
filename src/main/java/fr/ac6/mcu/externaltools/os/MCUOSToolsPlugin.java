/*
 * Subclass of the main plugin class in this package, adding nothing.
 */
package fr.ac6.mcu.externaltools.os;

import fr.ac6.mcu.externaltools.MCUExternalToolsPlugin;

public class MCUOSToolsPlugin extends MCUExternalToolsPlugin {

}

/*
 * Unix resolver. It places the roaming folder under HOME and builds an LD_LIBRARY_PATH entry that
 * points at the lib folder beside OpenOCD's bin directory.
 */
package fr.ac6.mcu.externaltools;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.OperationCanceledException;

public class MCUUnixLocalEnvResolver extends MCULocalEnvResolver {

	@Override
	protected String getRoaming() {
		return System.getenv("HOME") + File.separatorChar + IMCUToolsConstants.ROAMING_DIRECTORY;
	}

	@Override
	protected String getOpenOcdEnvp() {
		String systemLdEnv = System.getenv("LD_LIBRARY_PATH");
		try {
			// Get the parent of the 'bin' folder
			String openocdLocation = MCUExternalToolsPlugin.getOpenOcdLocation();
			if (openocdLocation == null) {
				return null;
			}
			// Example: /x/openocd/bin gives /x/openocd/lib. If that folder is missing, no entry is
			// returned.
			File openocdBinDir = new File(openocdLocation);
			File openocdLibDir = new File(openocdBinDir.getParentFile(), "lib");
			if (openocdLibDir.isDirectory() == false) {
				return null;
			}
			// A non-empty existing value is kept ahead of the OpenOCD folder, for example
			// LD_LIBRARY_PATH=/usr/lib:/x/openocd/lib.
			if (systemLdEnv != null && !systemLdEnv.isEmpty()) {
				return "LD_LIBRARY_PATH=" + systemLdEnv + ":" + openocdLibDir.getAbsolutePath(); // Return System environement and OpenOCD lib
			} else {
				return "LD_LIBRARY_PATH=" + openocdLibDir.getAbsolutePath(); // Return OpenOCD lib
			}
		} catch (OperationCanceledException e) {
			// Each failure is logged and falls through to the null return after the try.
			MCUExternalToolsPlugin.log(e);
		} catch (IllegalArgumentException e) {
			MCUExternalToolsPlugin.log(e);
		} catch (InterruptedException e) {
			MCUExternalToolsPlugin.log(e);
		} catch (URISyntaxException e) {
			MCUExternalToolsPlugin.log(e);
		} catch (IOException e) {
			MCUExternalToolsPlugin.log(e);
		}
		return null;
	}

}

/*
 * Windows resolver: the roaming folder sits under APPDATA, and there is no extra OpenOCD
 * environment entry, signalled by null.
 */
package fr.ac6.mcu.externaltools;

import java.io.File;

public class MCUWin32LocalEnvResolver extends MCULocalEnvResolver {

	@Override
	protected String getRoaming() {
		return System.getenv("APPDATA") + File.separatorChar + IMCUToolsConstants.ROAMING_DIRECTORY;
	}

	@Override
	protected String getOpenOcdEnvp() {
		return null;
	}
	
}

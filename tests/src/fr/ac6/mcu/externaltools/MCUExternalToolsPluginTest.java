package fr.ac6.mcu.externaltools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * Runs inside the started IDE workbench, against the plug-in as Eclipse loaded it.
 */
public class MCUExternalToolsPluginTest {

	/**
	 * Job 1: the bundle is resolved and started, and its activator ran.
	 */
	@Test
	public void startsInTheHost() {
		Bundle bundle = Platform.getBundle(MCUExternalToolsPlugin.PLUGIN_ID);
		assertNotNull(MCUExternalToolsPlugin.getContext());
		assertEquals(Bundle.ACTIVE, bundle.getState());
	}
}

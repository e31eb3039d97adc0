package fr.ac6.mcu.externaltools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.mcu.externaltools.internal.test.MCUExternalToolsSourceProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISourceProvider;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.ISourceProviderService;
import org.junit.jupiter.api.Test;

/**
 * What the plug-in registers with the IDE, reached through the workbench's own services. The test
 * runtime debugs the plug-in (-Dosgi.debug with the bundle's .options).
 */
public class MCUExternalToolsWorkbenchTest {

	private static final String[] LABELS = { "COMPILER_LOC=", "OPENOCD_LOC=", "OPENOCD_ENVP=", "OPENOCD_BIN=",
			"ROAMING_LOC=", "MAKE_LOC=" };

	/**
	 * Job 5: Eclipse's string variable manager resolves the three dynamic variables.
	 */
	@Test
	public void dynamicVariables() throws Exception {
		IStringVariableManager manager = VariablesPlugin.getDefault().getStringVariableManager();
		assertEquals(MCUExternalToolsPlugin.getCompilerLocation(),
				manager.performStringSubstitution("${openstm32_compiler_path}"));
		assertEquals(MCUExternalToolsPlugin.getOpenOcdLocation(),
				manager.performStringSubstitution("${openstm32_openocd_path}"));
		assertEquals(MCUExternalToolsPlugin.getMakeLocation(),
				manager.performStringSubstitution("${openstm32_make_path}"));
	}

	/**
	 * Job 6: the start-up job ran at workbench start and wrote the six lines to the platform log.
	 */
	@Test
	public void startupLogsLocations() throws Exception {
		File log = Platform.getLogFileLocation().toFile();
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 60_000;
		String text = "";
		while (!text.contains("MAKE_LOC=") && System.currentTimeMillis() < end) {
			while (display.readAndDispatch()) {
				// Lets the workbench go on while the start-up job runs.
			}
			Thread.sleep(100);
			text = log.isFile() ? Files.readString(log.toPath()) : "";
		}
		for (String label : LABELS) {
			assertTrue(text.contains(label), label);
		}
	}

	/**
	 * Job 7: the command prints the six lines, and the workbench knows the source provider, which
	 * reports the plug-in as debugging.
	 */
	@Test
	public void diagnosticCommand() throws Exception {
		IWorkbench workbench = PlatformUI.getWorkbench();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			workbench.getService(IHandlerService.class).executeCommand("fr.ac6.mcu.externaltools.printLocations", null);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\\R");
		assertEquals(LABELS.length, lines.length);
		for (int i = 0; i < LABELS.length; i++) {
			assertTrue(lines[i].trim().startsWith(LABELS[i]), lines[i]);
		}

		ISourceProvider provider = workbench.getService(ISourceProviderService.class)
				.getSourceProvider(MCUExternalToolsSourceProvider.DEBUG);
		assertInstanceOf(MCUExternalToolsSourceProvider.class, provider);
		assertEquals("TRUE", provider.getCurrentState().get(MCUExternalToolsSourceProvider.DEBUG));
	}
}

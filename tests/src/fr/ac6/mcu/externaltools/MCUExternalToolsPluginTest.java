package fr.ac6.mcu.externaltools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.mcu.externaltools.internal.registry.MCUExternalToolsRegistry;
import fr.ac6.mcu.externaltools.internal.registry.MCUExternalToolsTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.osgi.framework.Bundle;

/**
 * Runs inside the started IDE workbench, against the plug-in as Eclipse loaded it, with the stand-in
 * toolchain bundle of stubs/ contributing the tools.
 */
public class MCUExternalToolsPluginTest {

	private static final String STANDIN = "fr.ac6.mcu.externaltools.toolchain.standin";

	/**
	 * Runs the action and gives what the plug-in logged meanwhile.
	 */
	private static List<IStatus> logged(Executable action) throws Throwable {
		List<IStatus> statuses = new ArrayList<>();
		ILogListener listener = (status, plugin) -> statuses.add(status);
		ILog log = Platform.getLog(Platform.getBundle(MCUExternalToolsPlugin.PLUGIN_ID));
		log.addLogListener(listener);
		try {
			action.execute();
		} finally {
			log.removeLogListener(listener);
		}
		return statuses;
	}

	/**
	 * Job 1: the bundle is resolved and started, its activator ran, and the registry read the
	 * stand-in's contributions.
	 */
	@Test
	public void startsInTheHost() throws Exception {
		Bundle bundle = Platform.getBundle(MCUExternalToolsPlugin.PLUGIN_ID);
		assertNotNull(MCUExternalToolsPlugin.getContext());
		assertEquals(Bundle.ACTIVE, bundle.getState());
		assertInstanceOf(MCUUnixLocalEnvResolver.class, MCUExternalToolsRegistry.getInstance().getResolver());
		assertNotNull(MCUExternalToolsPlugin.getMakeLocation());
	}

	/**
	 * Job 2: a contributed folder is used as it is, plus "bin"; a resource or a contributor that
	 * does not exist logs an error and gives null.
	 */
	@Test
	public void toolLocations() throws Throwable {
		File compiler = new File(MCUExternalToolsPlugin.getCompilerLocation());
		assertTrue(compiler.getPath().endsWith("tools/compiler/bin"), compiler.getPath());
		assertTrue(new File(compiler, "arm-none-eabi-gcc").isFile());

		List<IStatus> statuses = logged(() -> {
			assertNull(new MCUExternalToolsTool(STANDIN, "Tool_Compiler", "missing", "tools/missing").resolvePath());
			assertNull(new MCUExternalToolsTool("no.such.bundle", "Tool_Compiler", "missing", "tools").resolvePath());
		});
		assertEquals(2, statuses.size());
		assertTrue(statuses.stream().allMatch(s -> s.getSeverity() == IStatus.ERROR));
	}

	/**
	 * Job 3: archives are unpacked by a job of the install family into the stand-in's tools folder,
	 * the single top folder of the .tar.bz2 flattened, with a .version file; a later call does not
	 * unpack again; any other format is refused.
	 */
	@Test
	public void archivedToolsAreInstalledOnce() throws Exception {
		File openocd = new File(MCUExternalToolsPlugin.getOpenOcdLocation()).getParentFile();
		File make = new File(MCUExternalToolsPlugin.getMakeLocation());

		assertTrue(openocd.getPath().endsWith("tools/openocd"), openocd.getPath());
		assertTrue(new File(openocd, "bin/openocd").isFile());
		assertTrue(new File(openocd, "lib").isDirectory());
		assertTrue(make.getPath().endsWith("tools/make"), make.getPath());
		assertTrue(new File(make, "make").isFile());
		assertTrue(new File(make, ".version").isFile());

		File version = new File(openocd, ".version");
		assertTrue(version.setLastModified(0));
		MCUExternalToolsPlugin.getOpenOcdLocation();
		assertEquals(0, version.lastModified());

		assertThrows(IllegalArgumentException.class,
				() -> new MCUExternalToolsTool(STANDIN, "Tool_Flasher", "flasher", "plugin.xml").resolvePath());
	}

	/**
	 * Job 3, failures: a zip that breaks off midway (an entry under a folder it has no entry for)
	 * leaves no .version file, so the next call unpacks again; a call that unpacks returns once the
	 * job is done (its files take a while to write).
	 */
	@Test
	public void failedInstallIsRetried() throws Exception {
		String cls = "fr/ac6/mcu/externaltools/MCUExternalToolsPluginTest.class";
		String classes = FileLocator.toFileURL(getClass().getClassLoader().getResource(cls)).getPath();
		File tools = new File(classes.substring(0, classes.length() - cls.length()), "tools");
		File archive = new File(tools, "flasher.zip");
		for (String leftover : new String[] { ".version", "bin/flasher", "bin" }) {
			new File(tools, "flasher/" + leftover).delete();
		}
		MCUExternalToolsTool flasher = new MCUExternalToolsTool(MCUExternalToolsPlugin.PLUGIN_ID, "Tool_Flasher", "flasher",
				"tools/flasher.zip");

		zip(archive, "readme", "bin/flasher");
		File dest = new File(flasher.resolvePath());
		assertTrue(new File(dest, "readme").isFile());
		assertFalse(new File(dest, ".version").exists());

		zip(archive, "readme", "bin/", "bin/flasher");
		flasher.resolvePath();
		assertTrue(new File(dest, "bin/flasher").isFile());
		assertTrue(new File(dest, ".version").isFile());
	}

	private static void zip(File archive, String... entries) throws IOException {
		archive.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
			for (String entry : entries) {
				zip.putNextEntry(new ZipEntry(entry));
				zip.write(new byte[entry.endsWith("/") ? 0 : 1 << 22]);
			}
		}
	}

	/**
	 * Job 4: the roaming folder and the OpenOCD environment come from the stand-in's Unix resolver;
	 * with no OpenOCD there is no environment entry.
	 */
	@Test
	public void localEnvironment() throws Exception {
		assertEquals(System.getenv("HOME") + "/.ac6/SW4STM32", MCUExternalToolsPlugin.getRoamingLocation());
		assertEquals("openocd", MCUExternalToolsPlugin.getOpenOcdBinName());

		File lib = new File(new File(MCUExternalToolsPlugin.getOpenOcdLocation()).getParentFile(), "lib");
		String system = System.getenv("LD_LIBRARY_PATH");
		String before = system == null || system.isEmpty() ? "" : system + ":";
		assertEquals("LD_LIBRARY_PATH=" + before + lib.getAbsolutePath(), MCUExternalToolsPlugin.getOpenOcdEnvp());

		// No OpenOCD contributed: no entry.
		Field tools = MCUExternalToolsRegistry.class.getDeclaredField("tools");
		tools.setAccessible(true);
		MCUExternalToolsRegistry registry = MCUExternalToolsRegistry.getInstance();
		Object contributed = tools.get(registry);
		tools.set(registry, new ArrayList<>());
		try {
			assertNull(MCUExternalToolsPlugin.getOpenOcdEnvp());
		} finally {
			tools.set(registry, contributed);
		}
	}

	/**
	 * Job 8: log gives the target of an InvocationTargetException, and a CoreException's own status.
	 */
	@Test
	public void logUnwrapsExceptions() throws Throwable {
		IOException cause = new IOException("cause");
		IStatus own = new Status(IStatus.WARNING, MCUExternalToolsPlugin.PLUGIN_ID, "own status");
		List<IStatus> statuses = logged(() -> {
			MCUExternalToolsPlugin.log(new InvocationTargetException(cause));
			MCUExternalToolsPlugin.log(new CoreException(own));
		});
		assertSame(cause, statuses.get(0).getException());
		assertEquals(IStatus.WARNING, statuses.get(1).getSeverity());
		assertEquals("own status", statuses.get(1).getMessage());
	}
}

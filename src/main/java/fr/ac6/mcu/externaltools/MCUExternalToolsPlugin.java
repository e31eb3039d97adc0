/*
 * Plug-in activator and static facade. start records the bundle context and instance in static
 * fields, and stop clears them. The static accessors forward tool-location requests to the
 * registry singleton, or environment requests to the resolver that the registry loaded. The
 * logging and debug helpers write through the running instance's log, so they need start to have
 * run. The environment getters return null when no resolver was contributed.
 */
package fr.ac6.mcu.externaltools;

import fr.ac6.mcu.externaltools.internal.registry.MCUExternalToolsRegistry;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class MCUExternalToolsPlugin extends AbstractUIPlugin {

	/** The plug-in identifier of the Ac6 McuTools (value <code>fr.ac6.mcu.externaltools</code>). */
	public static final String PLUGIN_ID = "fr.ac6.mcu.externaltools";

	// The shared instance.
	private static BundleContext context;
	private static MCUExternalToolsPlugin plugin;

	static BundleContext getContext() {
		return context;
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		super.start(bundleContext);
		context = bundleContext;
		plugin = this;
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// Static state is cleared before the superclass shuts down, so after stop both getContext
		// and getDefault return null.
		context = null;
		plugin = null;
		super.stop(bundleContext);
	}
	
	private static String getUniqueIdentifier() {
		if (getDefault() == null) {// If the default instance is not yet initialized,
			return PLUGIN_ID;// return the hard-coded ID. This is a common idiom.
		}
		return getDefault().getBundle().getSymbolicName();
	}

	private static MCUExternalToolsPlugin getDefault() {
		return plugin;
	}

	/**
	 * Deprecated
	 */
	@Deprecated
	public static String getFlasherLocation() throws URISyntaxException, IOException {
		// Logs an error on every call and always returns null.
		logErrorMessage("getFlasherLocation() usage is deprecated");
		return null;
	}
	
	public static String getMakeLocation() throws OperationCanceledException, IllegalArgumentException, InterruptedException, URISyntaxException, IOException {
		return MCUExternalToolsRegistry.getInstance().getMakeLocation();
	}

	public static String getOpenOcdBinName() {
		return fr.ac6.mcu.externaltools.os.IMCUToolsConstants.OPENOCD_BIN;
	}

	/**
	 * Returns null when no Local_Env resolver was contributed, and also passes through the
	 * resolver's own null; the Windows resolver always returns null.
	 */
	public static String getOpenOcdEnvp() {
		MCULocalEnvResolver resolver = MCUExternalToolsRegistry.getInstance().getResolver();
		if (resolver != null) {
			return resolver.getOpenOcdEnvp();
		}
		return null;
	}

	public static String getRoamingLocation() {
		MCULocalEnvResolver resolver = MCUExternalToolsRegistry.getInstance().getResolver();
		if (resolver != null) {
			return resolver.getRoaming();
		}
		return null;
	}

	/**
	 * Unwraps an InvocationTargetException to its target and reuses a CoreException's own status.
	 * Any other throwable is wrapped in an ERROR status under the bundle's identifier, with its
	 * message.
	 */
	public static void log(Throwable e) {
		if (e instanceof InvocationTargetException)
			e = ((InvocationTargetException) e).getTargetException();
		IStatus status = null;
		if (e instanceof CoreException)
			status = ((CoreException) e).getStatus();
		else
			status = new Status(IStatus.ERROR, getUniqueIdentifier(), IStatus.OK, e.getMessage(), e);
		MCUExternalToolsPlugin.getDefault().getLog().log(status);
	}
	
	public static String getOpenOcdLocation() throws InterruptedException, URISyntaxException, IOException, IllegalArgumentException {
		return MCUExternalToolsRegistry.getInstance().getOpenocdLocation();
	}

	public static String getCompilerLocation() throws InterruptedException, URISyntaxException, IOException, IllegalArgumentException {
		return MCUExternalToolsRegistry.getInstance().getCompilerLocation();
	}

	/**
	 * Logs under the constant PLUGIN_ID rather than the bundle's symbolic name, and needs the
	 * plug-in to be started.
	 */
	public static void logErrorMessage(String message) {
		Status errorStatus = new Status(IStatus.ERROR, MCUExternalToolsPlugin.PLUGIN_ID, message);
		MCUExternalToolsPlugin.getDefault().getLog().log(errorStatus);
	}

	/**
	 * Exposes the instance's debugging flag to static callers such as
	 * MCUExternalToolsTool.resolvePath.
	 */
	public static boolean isDebuggingStatic() {
		return MCUExternalToolsPlugin.getDefault().isDebugging();
	}
	
	/**
	 * With a null option the message is logged whenever debugging is on. Otherwise the option's
	 * value must equal "true", ignoring case, so an option that is not set (null) suppresses the
	 * message.
	 */
	public static void debugLog(String debugOption, String message) {
		if (MCUExternalToolsPlugin.isDebuggingStatic()) {
			String opt = "true";
			if (debugOption != null) {
				opt = Platform.getDebugOption(debugOption);
			}
			if ("true".equalsIgnoreCase(opt)) {
				MCUExternalToolsPlugin.getDefault().getLog()
						.log(new Status(IStatus.INFO, MCUExternalToolsPlugin.PLUGIN_ID, message));
			}
		}
	}
	
}

/*
 * Lazily created singleton that reads the contributions to the tools extension point once, when it
 * is built. Elements whose names start with Tool_ become tool entries, and a Local_Env element
 * supplies the environment resolver. A location query finds the first entry with the matching
 * element name and has it resolve its path, extracting an archive if needed. Compiler and OpenOCD
 * results get a bin suffix, while make's do not. A tool with no contribution yields null.
 */
package fr.ac6.mcu.externaltools.internal.registry;

import fr.ac6.mcu.externaltools.MCUExternalToolsPlugin;
import fr.ac6.mcu.externaltools.MCULocalEnvResolver;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;

public class MCUExternalToolsRegistry {

	private static MCUExternalToolsRegistry instance;

	/**
	 * Builds the instance on the first call. Extensions are read only in the constructor, so later
	 * calls reuse that first snapshot.
	 */
	public static MCUExternalToolsRegistry getInstance() {
		if (instance == null) {
			instance = new MCUExternalToolsRegistry();
		}
		return instance;
	}

	private ArrayList<MCUExternalToolsTool> tools;
	private MCULocalEnvResolver resolver;

	private MCUExternalToolsRegistry() {
		loadExtensions();
	}

	private void loadExtensions() {

		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IExtensionPoint ep = reg.getExtensionPoint(MCUExternalToolsConstants.EXTENSION_POINT_PROVIDER);

		IExtension[] exts = ep.getExtensions();

		tools = new ArrayList<>();

		for (int extIndex = 0; extIndex < exts.length; extIndex++) {

			IConfigurationElement[] elems = exts[extIndex].getConfigurationElements();
			for (IConfigurationElement elem: elems) {

				if (elem.getName().startsWith(MCUExternalToolsConstants.EXTENSION_TOOL_PREFIX)) {
					tools.add(new MCUExternalToolsTool(
							elem.getNamespaceIdentifier(),
							elem.getName(),
							elem.getAttribute("name"),
							elem.getAttribute("resource")));
				} else if (elem.getName().equals(MCUExternalToolsConstants.EXTENSION_LOCAL_ENV)) {
					try {
						// If several Local_Env elements are contributed, the last one created
						// wins. A creation failure is logged and keeps the earlier value, which
						// may be null.
						resolver = (MCULocalEnvResolver) elem.createExecutableExtension("resolver");
					} catch (CoreException e) {
						MCUExternalToolsPlugin.log(e);
					}
				}
			}
		}
	}

	public MCULocalEnvResolver getResolver() {
		return resolver;
	}

	/**
	 * Matches on the element name, for example Tool_OpenOCD. With duplicate contributions, the
	 * first in load order is returned.
	 */
	private MCUExternalToolsTool getTool(String toolConst) {
		for (MCUExternalToolsTool t: tools) {
			if (t.tool.equals(toolConst)) {
				return t;
			}
		}
		return null;
	}

	private String getToolPath(String toolConst) throws OperationCanceledException, InterruptedException, URISyntaxException, IOException, IllegalArgumentException {
		MCUExternalToolsTool t = getTool(toolConst);
		return t != null ? t.resolvePath() : null;
	}

	public String getOpenocdLocation() throws OperationCanceledException, InterruptedException, URISyntaxException, IOException, IllegalArgumentException {

		String openocdPath = getToolPath(MCUExternalToolsConstants.EXTENSION_TOOL_OPENOCD);
		if (openocdPath != null) {
			// Example: /t/openocd becomes /t/openocd/bin on Unix.
			openocdPath += File.separatorChar + "bin";
		}
		return openocdPath;
	}

	public String getCompilerLocation() throws OperationCanceledException, InterruptedException, URISyntaxException, IOException, IllegalArgumentException  {

		String compilerPath = getToolPath(MCUExternalToolsConstants.EXTENSION_TOOL_COMPILER);
		if (compilerPath != null) {
			compilerPath += File.separatorChar + "bin";
		}
		return compilerPath;
	}

	public String getMakeLocation() throws OperationCanceledException, InterruptedException, URISyntaxException, IOException, IllegalArgumentException {
		return getToolPath(MCUExternalToolsConstants.EXTENSION_TOOL_MAKE);
	}

}

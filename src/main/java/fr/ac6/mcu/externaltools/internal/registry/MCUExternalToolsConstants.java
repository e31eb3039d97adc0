/*
 * Names shared by the registry and tool classes: the extension point ID, element names (any
 * element starting with Tool_ becomes a tool), folders for extracted tools, supported archive
 * suffixes and the install job family.
 */
package fr.ac6.mcu.externaltools.internal.registry;

public abstract class MCUExternalToolsConstants {

	static final String EXTENSION_POINT_PROVIDER = "fr.ac6.mcu.externaltools.tools";
	static final String EXTENSION_TOOL_COMPILER = "Tool_Compiler", EXTENSION_TOOL_OPENOCD = "Tool_OpenOCD",
			EXTENSION_TOOL_FLASHER = "Tool_Flasher", EXTENSION_TOOL_MAKE = "Tool_Make", EXTENSION_TOOL_PREFIX = "Tool_",
			EXTENSION_LOCAL_ENV = "Local_Env";
	static final String TOOLS_DIR = "tools", TOOL_COMPILER_DIR = "compiler", TOOL_OPENOCD_DIR = "openocd",
			TOOL_MAKE_DIR = "make", TOOL_FLASHER_DIR = "flasher";
	static final String ARCHIVE_TYPE_TAR_BZ2 = ".tar.bz2", ARCHIVE_TYPE_ZIP = ".zip";
	static final String JOB_FAMILY = "ExternalToolsInstallation";
}

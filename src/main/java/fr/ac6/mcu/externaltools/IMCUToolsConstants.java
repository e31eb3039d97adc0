/*
 * Names shared by the tool code: executable names that gain an .exe suffix only on Windows, tool
 * folder names, tool path variable names, and the per-user roaming folder name that the resolvers
 * append to the user's home or application-data folder.
 */
package fr.ac6.mcu.externaltools;

import java.io.File;

import org.eclipse.core.runtime.Platform;

public interface IMCUToolsConstants {

	public static final String OS_EXE_EXT = Platform.getOS().equals(Platform.OS_WIN32) ? ".exe" : "";
	public static final String TOOLS_DIRECTORY = "tools";
	/**
	 * Example: on Windows this is Ac6\SW4STM32; elsewhere it is the hidden .ac6/SW4STM32, using
	 * the platform separator.
	 */
	public static final String ROAMING_DIRECTORY = (Platform.getOS().equals(Platform.OS_WIN32) ? "Ac6" : ".ac6")
			+ File.separatorChar + "SW4STM32";

	public static final String MAKE_DIRECTORY = "make";
	public static final String FLASHER_DIRECTORY = "flasher";
	public static final String FLASHER_BIN = "ac6_stm32flash" + OS_EXE_EXT;
	public static final String RESET_BIN = "ac6_stm32reset" + OS_EXE_EXT;
	public static final String FLASHER_ALGO = "algo";
	public static final String OPENOCD_BIN = "openocd" + OS_EXE_EXT;
	public static final String VAR_COMPILER = "openstm32_compiler_path";
	public static final String VAR_OPENOCD = "openstm32_openocd_path";
	public static final String VAR_MAKE = "openstm32_make_path";
}

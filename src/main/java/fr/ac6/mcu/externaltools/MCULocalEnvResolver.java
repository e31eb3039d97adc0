/*
 * Per-platform hooks for the user's roaming folder and an extra OpenOCD environment entry.
 */
package fr.ac6.mcu.externaltools;

public abstract class MCULocalEnvResolver {

	protected abstract String getRoaming();

	protected abstract String getOpenOcdEnvp();
}

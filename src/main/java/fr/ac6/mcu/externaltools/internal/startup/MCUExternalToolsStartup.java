/*
 * Reports the tool locations the plugin resolves (compiler, OpenOCD location, environment and
 * binary name, roaming location and make) as labelled lines. At workbench early startup it
 * schedules a background system job that sends these lines to the plugin's debug log. Other code
 * can call doPrint directly to print the same lines to standard output instead. Lookup failures
 * are logged and swallowed, so a failing getter suppresses the report without failing startup.
 */
package fr.ac6.mcu.externaltools.internal.startup;

import fr.ac6.mcu.externaltools.MCUExternalToolsPlugin;

import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;

public class MCUExternalToolsStartup implements IStartup {

    public MCUExternalToolsStartup() {
        super();
    }

    /**
     * When console is true, the lines go to standard output; otherwise each goes to debugLog with
     * a null first argument. All six strings are built before any output, so an exception from any
     * getter means no line is reported at all.
     */
    public static void doPrint(boolean wait, boolean console) {
        try {
            // Leading spaces pad every label to twelve characters before the equals sign (for
            // example, "    MAKE_LOC" is four spaces plus eight letters), so the values line up
            // when printed.
            String compilerLoc = "COMPILER_LOC=" + MCUExternalToolsPlugin.getCompilerLocation();
            String openocdLoc = " OPENOCD_LOC=" + MCUExternalToolsPlugin.getOpenOcdLocation();
            String openocdEnvp = "OPENOCD_ENVP=" + MCUExternalToolsPlugin.getOpenOcdEnvp();
            String openocdBin = " OPENOCD_BIN=" + MCUExternalToolsPlugin.getOpenOcdBinName();
            String roamingLoc = " ROAMING_LOC=" + MCUExternalToolsPlugin.getRoamingLocation();
            String makeLoc = "    MAKE_LOC=" + MCUExternalToolsPlugin.getMakeLocation();

            if (console) {
                System.out.println(compilerLoc);
                System.out.println(openocdLoc);
                System.out.println(openocdEnvp);
                System.out.println(openocdBin);
                System.out.println(roamingLoc);
                System.out.println(makeLoc);
            } else {
                MCUExternalToolsPlugin.debugLog(null, compilerLoc);
                MCUExternalToolsPlugin.debugLog(null, openocdLoc);
                MCUExternalToolsPlugin.debugLog(null, openocdEnvp);
                MCUExternalToolsPlugin.debugLog(null, openocdBin);
                MCUExternalToolsPlugin.debugLog(null, roamingLoc);
                MCUExternalToolsPlugin.debugLog(null, makeLoc);
            }
        } catch (OperationCanceledException e) {
            // Each caught failure is only logged, so callers such as the startup job carry on
            // normally.
            MCUExternalToolsPlugin.log(e);
        } catch (InterruptedException e) {
            MCUExternalToolsPlugin.log(e);
        } catch (URISyntaxException e) {
            MCUExternalToolsPlugin.log(e);
        } catch (IOException e) {
            MCUExternalToolsPlugin.log(e);
        } catch (IllegalArgumentException e) {
            MCUExternalToolsPlugin.log(e);
        }
    }

    @Override
    public void earlyStartup() {
        // Running in a job keeps the lookups, which can block and be interrupted, off the thread
        // that performs early startup.
        Job starterJob = new Job("Initializing External-tools") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                doPrint(false, false);
                // OK is returned even after a failure, because doPrint has already logged it.
                return Status.OK_STATUS;
            }
        };
        // As a system job it is hidden from the user's progress views.
        starterJob.setSystem(true);
        starterJob.schedule();
    }

}

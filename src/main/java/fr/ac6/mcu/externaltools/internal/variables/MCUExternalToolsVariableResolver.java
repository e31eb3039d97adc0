/*
 * Resolves dynamic variables by exact, case-sensitive name: three known names map to the compiler,
 * OpenOCD and make locations that the plugin computes.
 */
package fr.ac6.mcu.externaltools.internal.variables;

import fr.ac6.mcu.externaltools.MCUExternalToolsPlugin;

import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.variables.IDynamicVariable;
import org.eclipse.core.variables.IDynamicVariableResolver;

public class MCUExternalToolsVariableResolver implements IDynamicVariableResolver {

    public MCUExternalToolsVariableResolver() {
        super();
    }

    @Override
    public String resolveValue(IDynamicVariable var, String argument) throws CoreException {
        try {
            if (var.getName().equals("openstm32_compiler_path")) {
                return MCUExternalToolsPlugin.getCompilerLocation();
            } else if (var.getName().equals("openstm32_openocd_path")) {
                return MCUExternalToolsPlugin.getOpenOcdLocation();
            } else if (var.getName().equals("openstm32_make_path")) {
                return MCUExternalToolsPlugin.getMakeLocation();
            }
        } catch (URISyntaxException e1) {
            MCUExternalToolsPlugin.log(e1);
        } catch (IOException e) {
            MCUExternalToolsPlugin.log(e);
        } catch (OperationCanceledException e) {
            MCUExternalToolsPlugin.log(e);
        } catch (InterruptedException e) {
            MCUExternalToolsPlugin.log(e);
        }
        return null;
    }

}

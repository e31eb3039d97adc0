/*
 * Command handler that prints the resolved tool locations to standard output through doPrint with
 * console output enabled, and returns null because it produces no result.
 */
package fr.ac6.mcu.externaltools.internal.test;

import fr.ac6.mcu.externaltools.internal.startup.MCUExternalToolsStartup;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class MCUTestHandler extends AbstractHandler {

    public MCUTestHandler() {
        super();
    }



    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {

        MCUExternalToolsStartup.doPrint(true, true);

        return null;
    }

}

/*
 * Supplies two workbench source variables for expression evaluation: this provider's ID, always
 * "TRUE", and a debug key whose value is "TRUE" or "FALSE" depending on whether the plugin is in
 * debug mode.
 */
package fr.ac6.mcu.externaltools.internal.test;

import fr.ac6.mcu.externaltools.MCUExternalToolsPlugin;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;

public class MCUExternalToolsSourceProvider extends AbstractSourceProvider {

    public final static String ID       = "fr.ac6.mcu.externaltools.internal.test.MCUExternalToolsSourceProvider";
    public final static String DEBUG    = "fr.ac6.mcu.externaltools.Debug";
    public final static String VAL_TRUE = "TRUE";
    public final static String VAL_FALSE= "FALSE";

    /**
     * Order matters: getCurrentState addresses the ID as index 0 and the debug key as index 1.
     */
    private String[] providedSourceNames = {ID , DEBUG};

    public MCUExternalToolsSourceProvider() {
        super();
    }

    @Override
    public void dispose() {
        // Nothing to do.
    }

    @Override
    public Map<String, String> getCurrentState() {

        Map<String,String> map = new HashMap<>(1);

        map.put(providedSourceNames[0], VAL_TRUE);

        // The debug state is read afresh on each call rather than cached.
        final String debug = (MCUExternalToolsPlugin.isDebuggingStatic()) ? VAL_TRUE :VAL_FALSE;

        map.put(providedSourceNames[1], debug);

        return map;
    }

    @Override
    public String[] getProvidedSourceNames() {
        return providedSourceNames;
    }

}

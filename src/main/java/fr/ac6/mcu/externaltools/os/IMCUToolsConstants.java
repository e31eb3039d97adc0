/*
 * Re-declares the main package's constants interface in this package, adding no members.
 */
package fr.ac6.mcu.externaltools.os;

public interface IMCUToolsConstants extends fr.ac6.mcu.externaltools.IMCUToolsConstants {

}

/**
 * Marks this whole package deprecated, including both empty subtypes above.
 */
@Deprecated
package fr.ac6.mcu.externaltools.os;

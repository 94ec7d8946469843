/*
 * Package-private interface for types that supply an invocation as a String.
 */
package de.ralvimex.ppdreader;

interface PPD_UI_GetInvocation {
   String getInvocation();
}

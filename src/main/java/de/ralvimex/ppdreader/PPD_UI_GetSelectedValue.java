/*
 * Package-private interface returning the selected value as an Object array rather than a single
 * object.
 */
package de.ralvimex.ppdreader;

interface PPD_UI_GetSelectedValue {
   Object[] getSelectedValue();
}

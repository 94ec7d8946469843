/*
 * Declares a named, possibly read-only set of single-color halftone schemes, looked up by
 * separation name or index and convertible to a PSDict.
 */
package de.ralvimex.std.ps;

public interface MultiColorHalftoneModel {

    public void add(String name, SingleColorHalftoneModel scheme);
    public SingleColorHalftoneModel get(String separationName);
    public String getName(int separationIndex);
    public SingleColorHalftoneModel get(int separationIndex);
    public void remove(String name);
    public int getSize();
    public PSDict getAsDict(boolean containsDefaultAngle);
    public String getModelName();
    public boolean isReadOnly();

}

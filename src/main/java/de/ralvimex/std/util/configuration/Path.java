/*
 * Holds a mutable path string and bases equality, hash code and string form on it, so two Path
 * objects with the same string are equal and hash alike.
 */
package de.ralvimex.std.util.configuration;

/**
 * <p> general path object </p>
 *
 */

public abstract class Path
{
    private final static String rcsID =
        "$Id: Path.java,v 1.1 2000-06-14 12:00:06 jdoe Exp $";


    private String path_m = null;


    /**
     * Constructor.
     *
     */

    public Path(
        String path
    )
    {
        setPath(path);
    }


    public void setPath(
        String path
    )
    {
        path_m = path;
    }


    public String getPath()
    {
        return(path_m);
    }


    public boolean equals(
        Object o
    )
    {
        if ((o == null) || !(o instanceof Path))
        {
            return(false);
        }
        if (o == this)
        {
            return(true);
        }

        Path p = (Path)o;

        // Only the path strings are compared, so instances of two different Path subclasses with
        // the same string are equal.
        return(getPath().equals(p.getPath()));
    }


    public int hashCode()
    {
        return(getPath().hashCode());
    }


    public String toString()
    {
        return(getPath());
    }
}

package de.ralvimex.lasercontrol.configuration;

/**
 * Section version number.
 */
public class ConfigVersion
{
    public int major;
    public int minor;

    public ConfigVersion(int major, int minor)
    {
        this.major = major;
        this.minor = minor;
    }

    @Override
    public String toString()
    {
        return String.format("%d.%d", major, minor);
    }

    /**
     * Compare two version numbers.
     *
     * @param another version number to compare with
     * @return 1 if greater than another, -1 if less, 0 if equal
     */
    public int compareTo(ConfigVersion another)
    {
        // Major decides first and minor only breaks a tie, so 2.0 is greater than 1.9, and 1.3
        // against 1.3 gives 0.
        if (major > another.major)
            return 1;
        else if (major < another.major)
            return -1;
        else if (minor > another.minor)
            return 1;
        else if (minor < another.minor)
            return -1;
        else
            return 0;
    }
}

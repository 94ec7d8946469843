/*
 * An ICCBased color space whose element 1 is a stream carrying the profile bytes and the
 * dictionary entries N, Range and Alternate. Color conversions ignore the profile and go to the
 * alternate space, which is either the Alternate entry or a device space chosen by N. The profile
 * can be written to a temporary file, which getProfileInfo then reads. A static Hashtable, keyed
 * by Adler-32 checksum plus content, lets spaces with identical profiles share a single file.
 * clearICCFileCache drops entries that lack a path and releases large in-memory copies of the
 * rest.
 */
package de.ralvimex.std.pdf.color;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.Adler32;

public class PDFICCBasedColorSpace extends PDFCIEBasedColorSpace {

    /**
     * Both constants are four characters, with a trailing space in the RGB one, to match the
     * 4-byte field returned by getCanonicalInputSpace.
     */
    public static final String CANONICAL_INPUT_SPACE_LAB = "Lab ";

    public static final String CANONICAL_INPUT_SPACE_RGB = "RGB ";

    private static final PDFName KEY_N = new PDFName("N");

    private static final PDFName KEY_Range = new PDFName("Range");

    private static final PDFName KEY_Alternate = new PDFName("Alternate");

    /**
     * Path of this instance's profile file. It is set on the first call to
     * createTempFileFromProfile, whether a new file is written or a cached one is reused.
     */
    File myTmpFile;

    SClMatch2.ProfileInfo profileInfo;

    public PDFICCBasedColorSpace(PDFArray cs) {
        super(cs);
    }

    /**
     * N is required and must be a number. Its value is narrowed to an int.
     */
    public int getComponents() throws PDFInvalidObjectException {
        PDFObject n = getDict().get(KEY_N);
        if (n == null) {
            throw err("Required entry N is missing");
        }
        if (!(n instanceof PDFNumber)) {
            throw err("N is not a number");
        }
        return (int) ((PDFNumber) n).getInt();
    }

    /**
     * A Range entry is returned as it is. When Range is absent, the alternate space's default
     * decode is used.
     */
    public PDFArray getDefaultDecode() throws PDFInvalidObjectException {
        PDFArray range = (PDFArray) getDict().get(KEY_Range);
        if (range == null) {
            return getAlternate().getDefaultDecode();
        } else {
            return range;
        }
    }

    protected PDFStream getDictAsStream() throws PDFInvalidObjectException {
        return TypeCheck.asPDFStream(get(1));
    }

    /**
     * Cache key for one profile. Its hash is the Adler-32 checksum of the bytes. Equality checks
     * the checksum first, then takes a matching path as proof of equality, and otherwise compares
     * full contents, reloading bytes from disk when they were released.
     */
    private class ICCFileCacheKey {
        int adler32;

        byte[] profile;

        String pathname;

        ICCFileCacheKey(byte[] profile) {
            this.profile = profile;
            Adler32 adler32 = new Adler32();
            adler32.update(profile);
            this.adler32 = (int) adler32.getValue();
        }

        /**
         * Once a path is known, a large profile can be dropped from memory, because
         * loadProfileFromFile can read it back.
         */
        public void setPathname(String pathname) {
            this.pathname = pathname;
            unloadProfile();
        }

        /**
         * Reads the file back only when the bytes were released. A short read or I/O error is
         * reported to ErrorManager as fatal.
         */
        private void loadProfileFromFile() {
            if (profile == null) {
                File icc = new File(pathname);
                int l = (int) icc.length();
                profile = new byte[l];
                try (FileInputStream fis = new FileInputStream(icc)) {
                    int n = StreamUtils.readExactly(fis, profile);
                    if (n != l) {
                        throw new IOException("Failed to completely read file.");
                    }
                } catch (IOException e) {
                    ErrorManager.showError("Error while reading temporary file " + icc, ErrorManager.FATAL_EXIT);
                }
            }
        }

        /**
         * Bytes are released only when there is a file to reload them from, and only for profiles
         * over 1024 bytes. Smaller profiles stay in memory.
         */
        private void unloadProfile() {
            if (pathname != null && profile != null && profile.length > 1024) {
                profile = null;
            }
        }

        public int hashCode() {
            return adler32;
        }

        public boolean equals(Object o) {
            if (o == null || !(o instanceof ICCFileCacheKey)) {
                return false;
            }

            ICCFileCacheKey other = (ICCFileCacheKey) o;

            // Different checksums prove the contents differ, so nothing needs to be loaded.
            if (adler32 != other.adler32) {
                return false;
            }

            if (pathname != null && pathname.equals(other.pathname)) {
                return true;
            }

            // A comparison may reload released bytes into either key. They then stay in memory
            // until unloadProfile runs again.
            boolean loaded = profile != null;
            if (!loaded) {
                loadProfileFromFile();
            }
            boolean otherLoaded = other.profile != null;
            if (!otherLoaded) {
                other.loadProfileFromFile();
            }
            return Arrays.equals(profile, other.profile);
        }
    }

    /**
     * Shared by every instance and created on the first use. It maps a key to the path of the file
     * holding that profile.
     */
    private static Hashtable iccFileCache = null;

    public String createTempFileFromProfile() throws PDFInvalidObjectException, PDFIOException {

        if (myTmpFile == null) {
            try {
                PDFStream iccStream = getDictAsStream();
                byte[] profile = iccStream.getContentAsByteArray();

                ICCFileCacheKey key = new ICCFileCacheKey(profile);
                // The first call only creates the empty table, so there is nothing to look up yet.
                if (iccFileCache == null) {
                    iccFileCache = new Hashtable();
                } else {
                    Object value = iccFileCache.get(key);
                    // On a hit, the existing file is reused and no new file is written.
                    if (value != null) {
                        String filename = (String) value;
                        myTmpFile = new File(filename);
                        return filename;
                    }
                }

                myTmpFile = ArtCom.getTempFile(".icc", this, false);
                String pathname = myTmpFile.toString();
                FileOutputStream tmpStream = new FileOutputStream(pathname);
                tmpStream.write(profile);
                tmpStream.close();

                // The key's hash comes from the checksum, which setPathname does not change, so
                // setting the path after insertion still leaves the entry findable.
                iccFileCache.put(key, pathname);
                key.setPathname(pathname);
            } catch (Exception e) {
                throw new PDFIOException(e.getMessage());
            }
        }
        return myTmpFile.toString();
    }

    /**
     * Makes sure the profile file exists, then reads the profile information once and caches it.
     */
    public SClMatch2.ProfileInfo getProfileInfo() throws PDFException {
        if (profileInfo == null) {
            if (myTmpFile == null) {
                createTempFileFromProfile();
            }

            profileInfo = SClMatch2.ProfileInfo.readProfileInfo(myTmpFile.toString());
        }

        return profileInfo;
    }

    /**
     * Entries whose key has no path are removed. All others stay mapped, but their large byte
     * arrays are released.
     */
    public static void clearICCFileCache() {
        if (iccFileCache == null) {
            return;
        }
        Enumeration keys = iccFileCache.keys();
        while (keys.hasMoreElements()) {
            ICCFileCacheKey key = (ICCFileCacheKey) keys.nextElement();
            if (key.pathname == null) {
                iccFileCache.remove(key);
            } else {
                key.unloadProfile();
            }
        }
    }

    /**
     * An explicit Alternate entry wins. Otherwise N picks the device space: 1 gives gray, 3 gives
     * RGB and 4 gives CMYK. Any other N throws.
     */
    public PDFColorSpace getAlternate() throws PDFInvalidObjectException {
        PDFObject alternate = getDict().get(KEY_Alternate);
        if (alternate != null) {
            return PDFColorSpaceFactory.getInstance(alternate);
        } else {
            switch (getComponents()) {
                case 1:
                    return PDFBaseColorSpace.DEVICEGRAY;
                case 3:
                    return PDFBaseColorSpace.DEVICERGB;
                case 4:
                    return PDFBaseColorSpace.DEVICECMYK;
                default:
                    throw err("No Alternate ColorSpace available");
            }
        }
    }

    /**
     * The color values are passed to the alternate space unchanged, so the profile plays no part
     * in these conversions.
     */
    public PDFArray getCMYKColor(PDFObject color) throws PDFInvalidObjectException {
        return getAlternate().getCMYKColor(color);
    }

    public PDFArray getGrayScale(PDFObject color) throws PDFInvalidObjectException {
        return getAlternate().getGrayScale(color);
    }

    public PDFArray getRGBColor(PDFObject color) throws PDFInvalidObjectException {
        return getAlternate().getRGBColor(color);
    }

    public PDFArray getLabColor(PDFObject color) throws PDFInvalidObjectException {
        return getAlternate().getLabColor(color);
    }

    public boolean isColored() throws PDFException {
        return true;
    }

    public boolean isRGB() throws PDFException {
        return false;
    }

    public boolean isSpot() throws PDFException {
        return false;
    }

    /**
     * Channels are named by index, so N=3 gives "Channel 0", "Channel 1" and "Channel 2".
     */
    public String[] getTintDisplayNames() {
        try {
            String[] result = new String[getComponents()];
            for (int i = 0; i < result.length; ++i) {
                result[i] = "Channel " + i;
            }
            return result;
        } catch (PDFInvalidObjectException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Returns the canonical input space of this ICC profile.
     */
    public String getCanonicalInputSpace() {
        // Reads the first 20 bytes of the decoded stream. Bytes 16 to 19, the ICC header's data
        // color space signature such as "RGB " or "Lab ", are turned into a string with the
        // platform default charset. If a single read returns fewer than 20 bytes, or any exception
        // occurs, the empty string is returned.
        String s = "";
        try {
            PDFStream iccStream = getDictAsStream();
            InputStream is = iccStream.getContent(true);

            int bufSize = 20;
            byte[] buffer = new byte[bufSize];

            int n = is.read(buffer, 0, bufSize);

            if (n == 20) {
                byte[] b = new byte[4];
                System.arraycopy(buffer, 16, b, 0, 4);
                s = new String(b);
            }
        } catch (Exception e) {
            System.err.println(e.getStackTrace());
        }
        return s;

    }

}

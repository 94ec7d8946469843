package de.ralvimex.std.pdf.xreftable;

import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A cache for streams to be read from the same file
 */
public class StreamCache
{
    /**
     * The Key to the Stream table
     */
    private class CacheKey
    {
        private PDFObjectLoader objectLoader;
        private long offset;
        private int length;
        private int hashcode;

        /**
         * Creates a new CacheKey
         * @param objectLoader the objectloaer
         * @param offset the offset of the stream in the file
         * @param length the length of the stream in the file
         */
        public CacheKey(PDFObjectLoader objectLoader, long offset, int length)
        {
            this.objectLoader = objectLoader;
            this.offset = offset;
            this.length = length;
            // Built only from loader and offset, matching equals, which ignores length. A second
            // request for the same offset with a different length therefore gets the bytes cached
            // first.
            hashcode = (int) (objectLoader.hashCode() ^ offset);
        }

        /**
         * Get the objectLoader
         * @return the objectLoader
         */
        public PDFObjectLoader getObjectLoader()
        {
            return objectLoader;
        }

        /**
         * Get the offset of the stream
         * @return the offset
         */
        public long getOffset()
        {
            return offset;
        }

        /**
         * Get the lenght of the stream
         * @return the length
         */
        public int getLength()
        {
            return length;
        }

        /**
         * Two keys are equal if they point to the same stream in the same file
         */
        public boolean equals(Object o)
        {
            if (o instanceof CacheKey)
            {
                CacheKey other = (CacheKey) o;

                return (offset == other.getOffset()) && (objectLoader == other.getObjectLoader());
            }
            else
            {
                return false;
            }
        }

        /**
         * A good and fast hashcode
         */
        public int hashCode()
        {
            return hashcode;
        }
    }

    private Hashtable streams = new Hashtable();
    private Vector accessList = new Vector();

    /**
     * The configured size is in millions of bytes; for example, 16 gives 16,000,000 total and
     * caches only streams under 1,000,000. Values above 2147 overflow int.
     */
    private static final int maxTotalSize = PDFLibConfig.getStreamCacheSize() * 1000000;
    private static final int maxSingleSize = maxTotalSize / 16;
    private static final int minSingleSize = 1024;
    private static final int maxCount = 200;

    private static StreamCache cache = null;
    /**
     * Shared by all users and also adjusted by addToCurrentTotalSize. It therefore counts outside
     * buffers as well as cached streams, and it can exceed the maximum or go negative.
     */
    private static int currentTotalSize = 0;

    private StreamCache()
    {
    }

    /**
     * create a cache or delivered the singleton instance
     * @return the StreamCache instance
     */
    public static StreamCache getCache()
    {
        // Lazily created single shared instance.
        if (cache == null)
        {
            cache = new StreamCache();
        }

        return cache;
    }

    /**
     * Get the free space for the size of a stream
     * @param temporary if true the next stream to read is temporary (in case of filter processing)
     * @return the maximum size of the next stream to read
     */
    public static int currentMaxBufferSize(boolean temporary)
    {
        // Example: with 8,000,000 bytes free, a temporary buffer may take 2,000,000 and others
        // 500,000. The result is never below 1024, even when nothing is free.
        int total = maxTotalSize - currentTotalSize;

        int max;
        if(temporary)
            max = total / 4;
        else
            max = total / 16;


        if (max < minSingleSize)
        {
            return minSingleSize;
        }
        else
        {
            return max;
        }
    }


    /**
     * Add cache size to the current total buffer size
     * @param delta the positive or negative delta.
     */
    public static void addToCurrentTotalSize(int delta)
    {
        currentTotalSize += delta;
    }

    /**
     * read a stream from a file and store it in the cache if needed
     * @param ol the object loader
     * @param offset the offset of the stream
     * @param length the length of the stream
     * @return the read data
     * @exception PDFIOException if reading of the stream fails
     */
    public byte[] loadStream(PDFObjectLoader ol, long offset, int length) throws PDFIOException
    {
        CacheKey key = new CacheKey(ol, offset, length);

        if (streams.containsKey(key))
        {
            // accessList is kept oldest first, so a hit moves to the end.
            accessList.removeElement(key);
            accessList.addElement(key);
            return (byte[]) streams.get(key);
        }
        else
        {
            byte[] stream = ol.readStream(offset, length);

            // Streams at or above maxSingleSize are returned without being cached.
            if (length < maxSingleSize)
            {
                accessList.addElement(key);
                streams.put(key, stream);
                currentTotalSize += length;
                cleanCache();
            }

            return stream;
        }
    }

    private void cleanCache()
    {
        // Evicts the oldest entries until both the byte limit and the 200-entry limit hold. If
        // outside buffers push the total over, this can empty the whole cache.
        while ((accessList.size() > 0) && ((currentTotalSize > maxTotalSize) || (accessList.size() > maxCount)))
        {
            CacheKey key = (CacheKey) accessList.firstElement();
            accessList.removeElement(key);
            streams.remove(key);
            currentTotalSize -= key.getLength();
        }
    }

    /**
     * Clear this cache
     */
    public void clearAll()
    {
        while (accessList.size() > 0)
        {
            CacheKey key = (CacheKey) accessList.lastElement();
            accessList.removeElement(key);
            streams.remove(key);
            currentTotalSize -= key.getLength();
        }
    }
}

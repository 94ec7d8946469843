/*
 * Parses an NT job file. read takes the 1024-byte header into an NTFParameter and then reads an
 * area directory and a LUT directory, when the header announces them, straight after the header in
 * that order. The stored directory offsets are only tested for being positive and are never used
 * to seek. Area entries start from the header values and override some of them, and
 * getAreaParameter hands out areas either from that directory or built from the header. As in AGF,
 * integers are big-endian and doubles little-endian.
 */
package de.ralvimex.lasercontrol.fileformats;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

/**
 * Class to handle NT files.
 *
 */
public class NTF extends BinaryFileReader {

    /**
     * Maximum version supported by this implementation.
     */
    public final static int VERSION         = 6;

    /** magic number */
    private final static int MAGIC          = 0x00170699;
    
    /** size of NTF header in bytes  */
    private final static int HEADERSIZE = 0x0400;

    // NTF file version
    private int version;

    // NTF header data (except start of...)
    private NTFParameter parameter = new NTFParameter();

    // start of image directory
    private int startOfAreaDir;
    private int startOfLutDir;

    // number of AGF files
    private int agfCount;

    // number of entries in image directory
    private int areaCount;

    // number of LUT directory entries
    private int lutCount;

    /**
     * Lookup table of 256 ints that stays an identity mapping until a directory entry overwrites
     * it.
     */
    private class Lut {
        int[] lut = new int[256];
        
        public Lut() {
            for (int i = 0; i < 256; i++) {
                lut[i] = i;
            }
        }
    }
    private Vector<AreaParameter> areaDirectory;
    private Vector<Lut> lutDirectory;

    public NTF() {
        super(ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN, "ISO8859_15");
    }
    
    /**
     * Returns the number of AGF files of this NT file.
     * @return AGF files count
     */
    public int getAGFCount() {
        return agfCount;
    }

    /**
     * Returns the count of areas to be engraved in this NT file
     * @return areas count
     */
    public int getAreaCount() {
        return areaCount;
    }

    /**
     * Returns the parameter data of an area.
     * @param areaIndex number of the area to return the parameters for
     * @return Object holding the accessible parameters, or NULL if areaIndex is invalid.
     */
    public AreaParameter getAreaParameter(int areaIndex) {
        // Valid indices run from 0 to areaCount-1; when areaCount is 0, every call returns null.
        if ((areaIndex < 0) || (areaIndex >= areaCount))
            return null;
        else {
            // Without a directory every area uses the header values, and index i maps to AGF
            // number i+1, so area 0 uses AGF 1. With a directory, clone() of the stored entry is
            // returned rather than the entry itself.
            if (areaDirectory == null) {
                // construct parameters using the common values
                return new AreaParameter(areaIndex+1, parameter);
            }
            else {
                // return a copy of the stored directory entry
                return (AreaParameter)areaDirectory.get(areaIndex).clone();
            }
        }
    }

    /**
     * Returns the parameter data of this file
     * @return Object holding the accessible parameters
     */
    public NTFParameter getParameter() {
        // deliver a copy, caller must not modify this one
        return (NTFParameter)parameter.clone();
    }
    
    /**
     * Check whether this file has an area directory.
     * @return true if there is an area directory
     */
    public boolean hasAreaDirectory() {
        // True only after read has seen a positive area directory offset, even if areaCount was
        // zero.
        return areaDirectory != null;
    }

    private void readHeader(ByteBuffer bb) throws BinaryFileException {
        int magicNumber = readInt(bb);
        if (magicNumber != MAGIC)
            throw new BinaryFileException("wrong magic number");

        version = readInt(bb);
        if (version > VERSION)
            throw new BinaryFileException("NTF version "+version+" not supported");

        agfCount = readInt(bb);
        // Enum values are stored as ordinals, so a byte beyond the constants ends in
        // ArrayIndexOutOfBoundsException. Reads whose value is dropped still advance the buffer,
        // and removing one would shift every later field.
        parameter.advanceMode           = NTFParameter.AdvanceMode.values()[bb.get()];
        readBoolean(bb);   // autoLengthMode not evaluated
        parameter.doBalance             = readBoolean(bb);
        parameter.checkVacuum           = readBoolean(bb);
        parameter.weekendMode           = readBoolean(bb);
        // The file flag is stored negated, so a zero byte sets inverse to true.
        parameter.inverse               = !readBoolean(bb);
        readBoolean(bb);        // printIntensity
        parameter.multiChannel          = bb.get();
        // Zero channels is treated as one, which keeps multiChannel at least 1.
        if (parameter.multiChannel == 0)
            parameter.multiChannel = 1;
        parameter.mirrorX               = readBoolean(bb);
        parameter.mirrorY               = readBoolean(bb);
        parameter.mirrorRotation        = readBoolean(bb);
        parameter.returnMode            = NTFParameter.ReturnMode.values()[bb.get()];
        parameter.material              = readInt(bb);
        parameter.laserIntensity        = readDouble(bb);
        parameter.rotationSpeed         = readDouble(bb);
        parameter.cylinderRadius        = readDouble(bb);
        parameter.positionX             = readDouble(bb);
        parameter.positionY             = readDouble(bb);
        parameter.focusOffset           = readDouble(bb);
        parameter.description           = readString(bb, 256);
        parameter.laserLampCurrent      = readDouble(bb);
        parameter.beamWidth             = readDouble(bb);
        
        readBoolean(bb);       // printPreview, internal use only
        parameter.tracksToEngrave       = readInt(bb);
        areaCount                       = readInt(bb);
        // Only whether this value is positive matters to read.
        startOfAreaDir                  = readInt(bb);

        // next 3 doubles are reserved
        readDouble(bb);        
        readDouble(bb);        
        readDouble(bb);        

        parameter.trackRepeat           = readInt(bb);
        readBoolean(bb);  // hexFlip
        bb.get();         // imageRotation  
        bb.get();         // hexRowOffset
        parameter.noFastAdvance         = readBoolean(bb);
        parameter.interruptAfterTrack   = readInt(bb);
        parameter.trackOverlay          = readInt(bb);
        readBoolean(bb);         // startInverted
        parameter.newAdvanceMode        = readBoolean(bb);
        parameter.engraveMode           = NTFParameter.EngraveMode.values()[bb.get()];
        parameter.channel2Signal        = NTFParameter.Signal.values()[bb.get()];
        readBoolean(bb);         // overwriteTrackRepeat

        // Read as a signed byte, so stored values 128 to 255 come out negative.
        parameter.baseIntensity         = bb.get();
        lutCount                        = readInt(bb);
        // Like the area offset, this is only tested for being positive.
        startOfLutDir                   = readInt(bb);
        readInt(bb);        // layerType, not used
        readDouble(bb);     // baseInc, currently not used
        parameter.scaleX                = readDouble(bb); // scaledRotation
        readInt(bb);        // forceFixedDistToOrigin
        parameter.layerCount            = readInt(bb);
        readDouble(bb);     // changedLayerPosition
        readInt(bb);        // id
        parameter.noFocusReturn         = readBoolean(bb);
        readInt(bb);        // objectDiameter
        readInt(bb);        // layerSpacing
        readBoolean(bb);    // continuesSpiralsPrase

        readInt(bb); // turnDelay[0];
        readDouble(bb); // turnDistance[0];

        // brush type polishing without engraving
        AreaParameter.BrushMode polishBrushMode = AreaParameter.BrushMode.values()[bb.get()];
        readBoolean(bb);      // registerMode
        readBoolean(bb);      // continousLayerNumbers
        parameter.shiftedTrackRepeatMode = NTFParameter.TrackRepeatMode.values()[bb.get()];
        readBoolean(bb);      // drawClosedSpline
        // The remaining header bytes stay unparsed; the fields read here take less than half of
        // the 1024.
        parameter.agfMultiSend = readBoolean(bb);
        
        // the remainder of the header is not read
    }

    /**
     * Each version appends fields to the previous layout, hence the nested checks; version 1
     * entries carry only the AGF number and the position.
     */
    private AreaParameter readAreaDirEntry(ByteBuffer bb, int version) {
        int agfNumber = readInt(bb);
        // The new area begins as a copy of the header parameters, so any field that this entry's
        // version lacks keeps the header value.
        AreaParameter area = new AreaParameter(agfNumber, parameter);

        area.positionX = readDouble(bb);
        area.positionY = readDouble(bb);
        if (version > 1) {
            // 3 doubles are reserved
            readDouble(bb);
            readDouble(bb);
            readDouble(bb);
            if (version > 2) {
                // Offsets add and intensities scale: a base focus of 0.5 with an entry of 0.1
                // gives 0.6, and a base intensity of 80 with a factor of 0.5 gives 40.
                double focusOffset = readDouble(bb); // relative, added to base value
                area.focusOffset = parameter.focusOffset + focusOffset;
                double laserIntensityFactor = readDouble(bb); // relative scale, multiply with base value
                area.laserIntensity = parameter.laserIntensity * laserIntensityFactor;
                area.interruptMode = AreaParameter.InterruptMode.values()[bb.get()];

                readInt(bb); // spotSize, not yet supported
                area.cleanExhauster = readBoolean(bb); 
                readInt(bb); // date
                readDouble(bb); // rotation, not yet supported
                if (version > 3) {
                    area.inverse = readBoolean(bb);
                    area.mirrorX = readBoolean(bb);
                    area.lutIndex = readInt(bb);
                    readInt(bb); // layers at this area position 
                    readInt(bb); // current layer at this area position
                    if (version > 4) {
                        area.brushMode = AreaParameter.BrushMode.values()[bb.get()];
                        readInt(bb); // total timeToEngrave
                        area.imageMirrorX = readBoolean(bb); 
                    }
                }
            }
        }
        return area;
    }

    /**
     * Reads 256 four-byte values, 1024 bytes, from the front of the buffer; the other half of each
     * 2048-byte entry is not read.
     */
    private Lut readLutDirEntry(ByteBuffer bb) {
        Lut lut = new Lut();
        for (int i = 0; i < 256; i++) {
            lut.lut[i] = readInt(bb);
        }
        return lut;
    }

    /**
     * Reads the NTF header from the stream, followed by the area directory
     * and the LUT directory if present.
     *
     * @param is Input stream to read from.
     */
    public void read(DataInputStream is) throws BinaryFileException, IOException {
        // The header is always read whole, so the directories start right after it in the stream.
        byte []header = new byte[HEADERSIZE];
        if (!readData(is, header, HEADERSIZE))
            throw new BinaryFileException("cannot read NTF header");

        ByteBuffer bb = ByteBuffer.wrap(header);
        readHeader(bb);
        
        // now all parameters are initialized, get area directory entries if any
        // these will overwrite several, but not all parameters
        if (startOfAreaDir > 0) {
            areaDirectory = new Vector<AreaParameter>();

            // build area directory
            int entrySize = 20;
            // Entry sizes match the layouts readAreaDirEntry parses: 20 bytes for version 1, 92
            // for versions 2 to 4 (which version 4 fills exactly), and 256 for version 5 and up,
            // which leaves unread padding.
            if (version >= 5)
                entrySize = 256;
            else if (version >= 2)
                entrySize = 92;
            byte[] areaDirEntry = new byte[entrySize];
            bb = ByteBuffer.wrap(areaDirEntry);
            for (int i = 0 ; i < areaCount; i++) {
                // One array backs every entry; clear resets the position to zero before the array
                // is refilled, while the byte order set by earlier reads persists.
                bb.clear();
                if (!readData(is, areaDirEntry, entrySize))
                    throw new BinaryFileException("cannot read NTF area directory");
                    
                AreaParameter area = readAreaDirEntry(bb, version);
                areaDirectory.add(area);
            }
        }

        // LUT entries follow the area entries in the stream, so the area directory must be read
        // first.
        if (startOfLutDir > 0) {
            // we have at least one LUT
            lutDirectory = new Vector<Lut>();
            int entrySize = 0x800;
            byte[] lutDirEntry = new byte[entrySize];
            bb = ByteBuffer.wrap(lutDirEntry);
            // With lutCount zero the directory stays empty but is not null.
            for (int i = 0 ; i < lutCount; i++) {
                bb.clear();
                if (!readData(is, lutDirEntry, entrySize))
                    throw new BinaryFileException("cannot read NTF LUT directory");
                    
                Lut lut = readLutDirEntry(bb);
                lutDirectory.add(lut);
            }
        }

    }
}

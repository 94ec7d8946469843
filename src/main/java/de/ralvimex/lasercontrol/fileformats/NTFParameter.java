/*
 * Holds the NTF header values as decoded by NTF.readHeader. AreaParameter copies these public
 * fields by name, and area directory entries then override position, focus, intensity, inverse and
 * mirrorX. The enum-typed fields are decoded from single header bytes by ordinal, so the order of
 * each enum's constants is part of the file format.
 */
package de.ralvimex.lasercontrol.fileformats;

/**
 * Class collecting all relevant data within an NTF file.
 */
public class NTFParameter extends BinaryFileParameter {

    /** Advance modes. */
    public enum AdvanceMode {
        /** Advancing helix mode. */
        HELIX,

        /** Block mode. */
        BLOCK
    }
    /**
     * Decoded from the first flag byte after the AGF count.
     */
    public AdvanceMode      advanceMode         = AdvanceMode.HELIX;

    /** Return modes. */
    public enum ReturnMode {
        /** No return. */
        NO_RETURN,

        /** Return to start position. */
        RETURN_TO_START,

        /** Return to origin */
        RETURN_TO_ORIGIN,

        /** Return to engraving start position. */
        RETURN_TO_ENGRAVING_START
    }
    /**
     * Ordinals 0 to 3 in declaration order correspond to header byte values 0 to 3.
     */
    public ReturnMode       returnMode          = ReturnMode.NO_RETURN;
    
    /** Balance mode.
     */
    public boolean          doBalance;

    /** check vacuum before engraving.
     */
    public boolean          checkVacuum;

    /**
     * Weekend mode.
     */
    public boolean          weekendMode;

    /**
     * True when inverse printing is enabled.
     */
    public boolean          inverse;

    /** 
     * Number of channels, at least 1.
     */
    public int              multiChannel;
    
    /**
     * true when mirrored horizontally
     */
    public boolean          mirrorX;

    /**
     * true when mirrored vertically
     */
    public boolean          mirrorY;

    /**
     * true when rotation is mirrored.
     */
    public boolean          mirrorRotation;

    /**
     * Material ID.
     */
    public int              material;

    /**
     * Laser intensity for this whole layer.
     */
    public double             laserIntensity;

    /**
     * Rotation speed.
     */
    public double              rotationSpeed;

    /**
     * Cylinder radius.
     */
    public double             cylinderRadius;

    /**
     * Position of the engraved area.
     */
    public double             positionX;
    /**
     * Both coordinates come from the header and are replaced per area by the directory entry's
     * position.
     */
    public double             positionY;

    /**
     * Focus offset.
     */
    public double              focusOffset;

    /**
     * Layer description.
     */
    public String           description = "";

    /**
     * Laser lamp current.
     */
    public double           laserLampCurrent;

    /**
     * Laser beam width.
     */
    public double           beamWidth;

    /**
     * Number of tracks to engrave.
     */
    public int              tracksToEngrave;

    /**
     * Number of track repeats.
     */
    public int              trackRepeat;

    /**
     * When true no fast advance is done.
     */
    public boolean          noFastAdvance;

    /** Number of tracks to be engraved after which to interrupt the layer. */
    public int              interruptAfterTrack;

    /** Number of tracks to overlay the current one. */
    public int              trackOverlay;

    /**
     * When set to true engraving will use the new advance method.
     */
    public boolean          newAdvanceMode;

    /** Signal types for channels */
    public enum Signal {
        /**
         * Decoded by ordinal for channel2Signal, so byte 2 selects BASESIGNAL.
         */
        STANDARD, DUMMY, BASESIGNAL
    }

    /** Engraving modes. */
    public enum EngraveMode {
        /** Normal(standard) engraving mode. */
        STANDARD,

        /** Mode to engrave anilox rolls. */
        ANILOX
    }
    /**
     * Read from the header byte right after newAdvanceMode, and channel2Signal from the byte after
     * that.
     */
    public EngraveMode      engraveMode = EngraveMode.STANDARD;
    public Signal           channel2Signal = Signal.STANDARD;
    
    /**
     * Base intensity, used when channel2Signal is BASESIGNAL.
     */
    public byte             baseIntensity;

    /**
     * Scale factor in x-direction.
     */
    public double              scaleX = 1.0;
    
    /**
     * Number of layers.
     */
    public int              layerCount = 0;

    /**
     * When true, the return motion does no focus movements.
     */
    public boolean          noFocusReturn;
    
    /** Track repeat modes. */
    public enum TrackRepeatMode {
        /** No track repeat. */
        NO_TRACK_REPEAT,
        
        /**
         * Holds ordinal 1, so header values 2 and 3 decode to the two second-beam modes.
         */
        DUMMY,
        
        /** Track repeat done by the second beam. */
        TRACK_REPEAT_BY_SECOND_BEAM,
        
        /** Track repeat done by the second beam, layered. */
        TRACK_REPEAT_BY_SECOND_BEAM_LAYERED
    }
    /**
     * Set from the header byte after continousLayerNumbers; areas inherit it unchanged through the
     * field copy.
     */
    public TrackRepeatMode shiftedTrackRepeatMode = TrackRepeatMode.NO_TRACK_REPEAT;

    /**
     * Multiple AGF files are sent.
     */
    public boolean          agfMultiSend;

}

package de.ralvimex.std.pdf;

/**
 * Interface for accessing information about an underlying PDF structure.
 */
public interface PDFInfoProvider {
    /**
     * Returns the bounding box of the underlying PDF.
     *
     * @return the bounding box as an array of double values.
     * @throws PDFException in case of a parse error.
     */
    double[] getBBox() throws PDFException;

    /**
     * Returns the number of logical pages.
     *
     * @return the number of logical pages.
     * @throws PDFException in case of a parse error.
     */
    int getNumberOfLogicalPages() throws PDFException;

    /**
     * Returns the number of physical pages.
     *
     * @return the number of physical pages.
     * @throws PDFException in case of a parse error.
     */
    int getNumberOfPhysicalPages() throws PDFException;

    /**
     * Checks whether the underlying PDF file is composite.
     *
     * @return <code>true</code> when the file is composite,
     *         <code>false</code> otherwise.
     * @throws PDFException in case of a parse error.
     */
    boolean isComposite() throws PDFException;

    /**
     * Returns the device colorant with the given index.
     *
     * @param index specifies the index of the device colorant.
     * @return the device colorant with the given index as a string.
     * @throws PDFException in case of a parse error.
     */
    String getDeviceColorant(final Object index) throws PDFException;

    /**
     * Returns the number of colors used.
     *
     * @return Number of colors used.
     */
    int getNumberOfColors() throws PDFException;

    /**
     * Returns the cut mark position of the file.
     *
     * @return the cut mark position or <code>null</code> when none is defined.
     * @throws PDFException in case of a parse-error.
     */
    Double getCutMarkPosition() throws PDFException;
}

/*
 * Builds a Swing panel of labelled rows describing one image from a proof's image-info dictionary.
 * Labels come from I18N and values pass through the inherited getInfo. Blank rows split the panel
 * into four groups: page and separation data, resolution and low-res status, original dimension,
 * and the four corner positions.
 */
package de.ralvimex.psfrontend.proof;

import de.ralvimex.std.ps.ACImageInfoDictWrap;

import java.awt.Component;

public class SingleImageInfo extends Info
{

    static private String rcsID = "$Id: SingleImageInfo.java,v 1.4 2010-12-07 16:37:33 jdoe Exp $";

    public SingleImageInfo(ACImageInfoDictWrap dict)
    {
        super(dict);
    }

    public Component getComponent()
    {
        // Casts back to the image-info wrapper so that its typed getters can be used.
        ACImageInfoDictWrap dict = (ACImageInfoDictWrap) getInfoObject();

        // We use an infoPane to have both columns aligned.
        InfoPane panel = new InfoPane();

        panel.addEntry(I18N.getMessage("SingleImageInfo.LogPageNumber"), getInfo("" + dict.getLogicalPageNumber()));
        panel.addEntry(I18N.getMessage("SingleImageInfo.PageNumber"), getInfo("" + dict.getPageNumber()));

        // The separation row is left out when the name is null, so the panel then has one row
        // fewer.
        if(dict.getSepName() != null)
            panel.addEntry(I18N.getMessage("SingleImageInfo.Separation"), getInfo("" + dict.getSepName()));
        panel.addEntry(I18N.getMessage("SingleImageInfo.ImageType"), getInfo("" + dict.getImageType()));

        // Maybe some stupid separators are also nice to see
        panel.addEntry("", "");

        // A two-value resolution such as {300.0, 300.0} shows as "[300.0 300.0 ]" through
        // arrayToString.
        panel.addEntry(I18N.getMessage("SingleImageInfo.Resolution"), getInfo(arrayToString(dict.getResolution())));

        panel.addEntry(I18N.getMessage("SingleImageInfo.Threshold"), getInfo("" + dict.getThreshold()));

        // Defaults to the localized No and switches to Yes only when the dictionary flags the
        // image as low resolution.
        String yesNo = I18N.getMessage("SingleImageInfo.No");
        if(dict.isLowResImage())
            yesNo = I18N.getMessage("SingleImageInfo.Yes");

        panel.addEntry(I18N.getMessage("SingleImageInfo.LowResImage"), yesNo);

        // Some stupid separators are also nice to see
        panel.addEntry("", "");


        panel.addEntry(I18N.getMessage("SingleImageInfo.OrigDimension"), getInfo(arrayToString(dict.getDimension())));


        // Some stupid separators are also nice to see
        panel.addEntry("", "");

        // The four corners of the image, as x/y pairs
        double[] edges = dict.getEdges();

        // Reads the edges pairwise, so the array must hold at least eight values. Indices 0-1,
        // 2-3, 4-5 and 6-7 become the Pos00, Pos10, Pos11 and Pos01 rows. Those labels are fixed,
        // not localized, and these values skip getInfo.
        double[] pos = {edges[0], edges[1]};
        panel.addEntry("Pos00", arrayToString(pos));
        pos = new double[]{edges[2], edges[3]};
        panel.addEntry("Pos10", arrayToString(pos));
        pos = new double[]{edges[4], edges[5]};
        panel.addEntry("Pos11", arrayToString(pos));
        pos = new double[]{edges[6], edges[7]};
        panel.addEntry("Pos01", arrayToString(pos));

        return panel;
    }

    /**
     * Each value is followed by one space, so a trailing space always sits before the closing
     * bracket, and an empty array gives "[]".
     */
    private String arrayToString(double[] i)
    {
        StringBuffer sb = new StringBuffer(64);
        sb.append("[");
        for(int j = 0; j < i.length; j++)
            sb.append("" + i[j] + " ");
        sb.append("]");
        return sb.toString();
    }
}

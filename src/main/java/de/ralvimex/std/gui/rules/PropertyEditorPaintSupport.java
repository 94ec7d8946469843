/*
 * Gives property editors a default painted form: the value's text drawn in black, plus a minimal
 * size measured from that same text. Both go through getAsText, so a subclass that overrides it
 * changes what is drawn and what is measured. Message lookups are passed on to a catalogue created
 * from this instance.
 */
package de.ralvimex.std.gui.rules;

import de.ralvimex.std.MessageCatalogue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyEditorSupport;

public class PropertyEditorPaintSupport extends PropertyEditorSupport
        implements PaintableEditor {
  /**
   * Pixel padding shared by paintValue and getMinimalSize, so the measured size leaves room for
   * the painted text.
   */
  private static final int INSET = 3;
  private MessageCatalogue msgCat = MessageCatalogue.msgCatForObject(this);

  public void paintValue(Graphics g, Rectangle rectangle) {
    Color oldColor = g.getColor();
    g.setColor(Color.black);
    // The baseline sits INSET pixels above the bottom edge. The caller's color is restored
    // afterwards.
    g.drawString(getAsText(), rectangle.x + INSET,
            rectangle.y + rectangle.height - INSET);
    g.setColor(oldColor);
  }

  public Dimension getMinimalSize() {
    String text = getAsText();

    GraphicsEnvironment graphicsEnvironment =
            GraphicsEnvironment.getLocalGraphicsEnvironment();

    // The 1x1 image is never drawn on; it only supplies a default font and render context for
    // measuring.
    Graphics2D graphics2D =
            graphicsEnvironment.createGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));

    FontRenderContext fontRenderContext = graphics2D.getFontRenderContext();

    Font font = graphics2D.getFont();
    // TextLayout rejects empty text with IllegalArgumentException.
    TextLayout layout = new TextLayout(text, font, fontRenderContext);

    Rectangle2D bounds = layout.getBounds();

    // Adds the inset on both sides plus 2 pixels. Example: an advance of 40 gives 48. The int cast
    // truncates.
    double width = layout.getAdvance() + 2 * INSET + 2;
    // Height comes from the glyph bounds, not the advance. Example: a bounds height of 12 gives
    // 20.
    double height = bounds.getHeight() + 2 * INSET + 2;

    return new Dimension((int) width, (int) height);
  }

  public String getMessage(String key) throws RuntimeException {
    return msgCat.getMessage(key);
  }

  public String getMessage(String key, Object[] args) throws RuntimeException {
    return msgCat.getMessage(key, args);
  }

  public String getMessage(String key, String defMsg) throws RuntimeException {
    return msgCat.getMessage(key, defMsg);
  }
}

/*
 * Output row whose format sub-panel is a PanelOutputFormatCT built from this panel's mediator.
 */
package de.ralvimex.psfrontend;

class WFPanelOutputCT extends WFPanelOutputBase {
  public WFPanelOutputCT(PSMediator mediator) {
    super(mediator);
  }

  @Override
  protected PSPanel createPanelOutputFormat() {
    return new PanelOutputFormatCT(getMediator());
  }
}

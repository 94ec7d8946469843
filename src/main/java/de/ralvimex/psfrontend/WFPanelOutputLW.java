/*
 * Output row whose format sub-panel is a PanelOutputFormatLW built from this panel's mediator.
 */
package de.ralvimex.psfrontend;

class WFPanelOutputLW extends WFPanelOutputBase {
  public WFPanelOutputLW(PSMediator mediator) {
    super(mediator);
  }

  @Override
  protected PSPanel createPanelOutputFormat() {
    return new PanelOutputFormatLW(getMediator());
  }
}

/*
 * Bundles the parser's shared collaborators (loop exiter, error handler, scanner) so each part
 * reaches the others through one object; every getter returns null until its setter has run.
 */
package de.ralvimex.ppd;

/**
 *  PPD_Mediator holds all links to other objects of the parser.
 */
class PPD_Mediator implements PPD_Constants {
  private final static String rcsID =
		"$Id: PPD_Mediator.java,v 1.1 2000-07-12 16:14:18 ms Exp $";

  private ExitParserLoop exiter = null;
  /**
   * PPDScanner fetches this on each error it reports, so it must be set before scanning, or the
   * first reported error ends in a NullPointerException.
   */
  private PPDExceptionInterface errorHandler;
  private PPDScanner scanner;

  ExitParserLoop getExiter() {
    return exiter;
  }

  void setExiter(ExitParserLoop exiter) {
    this.exiter = exiter;
  }

  PPDExceptionInterface getErrorHandler() {
    return errorHandler;
  }

  void setErrorHandler(PPDExceptionInterface errorHandler) {
    this.errorHandler = errorHandler;
  }

  PPDScanner getScanner() {
    return scanner;
  }

  void setScanner(PPDScanner scanner) {
    this.scanner = scanner;
  }

}

/*
 * Traces each PPD exception with tracing forced on, shows an error dialog depending on the warning
 * level, and records whether any fatal exception occurred.
 */
package de.ralvimex.ppdreader;

import de.ralvimex.ppd.PPDException;
import de.ralvimex.ppd.PPDExceptionInterface;
import de.ralvimex.ppd.PPDFatalExceptionInterface;
import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.error.ErrorManager;

/**
 * Fange PPD-Exceptions
 */

class PPDExceptionHandler
    implements
        PPDExceptionInterface
{
    /**
     * Turns true on the first fatal exception and then stays true.
     */
    boolean  errorOccured;

    private final int warningLevel;
    
    private final PPD_ReaderMediator mediator;

    PPDExceptionHandler
        (final int warningLevel, final PPD_ReaderMediator mediator)
    {
        this.warningLevel           = warningLevel;
        this.mediator               = mediator; 
        this.errorOccured           = false;
    }


    public void
        handlePPDException
            (final PPDException e)
        throws PPDException
    {
        // Restored at the end, so forced tracing covers only this exception.
        final boolean wasTracing = Trace.isTracing();
        Trace.tracing (true);
        Trace.traceln (true,  "exception",                  e);
        Trace.traceln (true,  "warningLevel",             warningLevel);
        Trace.traceln (true,  "e instanceof PPDFatalExceptionInterface",  e instanceof PPDFatalExceptionInterface);

        // Level 1 reports every exception, level 2 only fatal ones; at any other level, such as 0,
        // exceptions are only traced.
        if (warningLevel == 2   &&  e instanceof PPDFatalExceptionInterface
            ||  warningLevel == 1)
        {
            mediator.getFrame ().setVisible (true);

            // Fatal exceptions are shown as FATAL_EXIT, all others as WARNING.
            ErrorManager.showError
                (mediator.getPPD_Parameter().getMessageText("PanelInput.FehlerInPPD")  +  e.getMessage(),
                 e instanceof PPDFatalExceptionInterface  ?  ErrorManager.FATAL_EXIT  :  ErrorManager.WARNING);
        }

        this.errorOccured = this.errorOccured  ||  e instanceof PPDFatalExceptionInterface;
        Trace.tracing (wasTracing);
    }
}

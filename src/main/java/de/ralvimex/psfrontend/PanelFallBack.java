package de.ralvimex.psfrontend;

import java.awt.BorderLayout;

/**
 *               Panel: 'Fall-Back strategy'
 *               - Instant preflight
 *               - Separation Sequence
 *
 */

class PanelFallBack extends PSPanel
{
/** Constructor
 *
 *  @param mediator mediator object controlling all GUI objects
 */
	public PanelFallBack( PSMediator mediator )
	{
		super( mediator );

		// Instant preflight is placed on top; the separation sequence fills the remaining space.
		PSPanel panInSep = new PanelInSep( mediator );
		PSPanel panSepSeq = new PanelSepSeq( mediator );

		setLayout( new BorderLayout( ) );
		setBorder( null );
		add(panInSep, BorderLayout.NORTH);
		add(panSepSeq, BorderLayout.CENTER);
	}

}

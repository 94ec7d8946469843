/*
 * Receives reader events through a single callback typed to ReaderEvent.
 */
package de.ralvimex.ppdreader;

import java.util.EventListener;

interface ReaderListener extends EventListener
{
  void actionPerformed (ReaderEvent e);  
}

/*
 * Forms a tree of Observables: a node observes its children, and on each update it marks itself
 * changed and sends the event on to its own observers with the child, not itself, as the sender.
 * The add and delete methods keep a second observer list in step with the inherited one, because
 * the custom notify needs the observers and Observable does not hand them out. Chains of nodes
 * pass one event all the way up to the root.
 */
package de.ralvimex.std.util;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * An Observable that observes its children and passes their events on to its own
 * observers, keeping the child that sent them as the sender.
 */
public class TreeObservable
    extends Observable
    implements Observer
{
    /** the observers, kept here too because Observable does not hand them out */
    private Vector observers_m = new Vector();


    public synchronized void addObserver(Observer o)
    {
        super.addObserver(o);
        // Observable ignores an observer that was added twice, so duplicates are skipped here as
        // well to keep both lists equal.
        if (!observers_m.contains(o))
            observers_m.addElement(o);
    }


    public synchronized void deleteObserver(Observer o)
    {
        super.deleteObserver(o);
        observers_m.removeElement(o);
    }


    public synchronized void deleteObservers()
    {
        super.deleteObservers();
        observers_m.removeAllElements();
    }


    /**
     * Like notifyObservers(Object), but each observer is told that source sent the event.
     */
    public void notifyObservers(Object source, Object arg)
    {
        Object[] obs;
        synchronized (this) {
            if (!hasChanged())
                return;
            // The snapshot is taken under the lock, so observers may add or remove observers
            // during delivery without disturbing this loop.
            obs = observers_m.toArray();
            clearChanged();
        }
        for (int i = obs.length - 1; i >= 0; i--)
            ((Observer) obs[i]).update((Observable) source, arg);
    }


    /**
     * Passes a child's event on upward with the child as sender.
     */
    public void update(Observable o, Object arg)
    {
        // setChanged is needed first, because notifyObservers returns at once while the changed
        // flag is off.
        setChanged();
        notifyObservers(o, arg);
    }
}

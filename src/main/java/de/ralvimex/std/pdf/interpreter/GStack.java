package de.ralvimex.std.pdf.interpreter;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * A Stack that holds AbstractGState objects
 */
public class GStack {
    private Stack stack = new Stack();


    public GStack(AbstractGState initial) {
        // The initial state is the bottom entry; a balanced q and Q sequence never removes it.
        stack.push(initial);
    }

    /**
     * Returns the current graphics state.
     */
    public AbstractGState currentGState() throws EmptyStackException {
        return (AbstractGState) stack.peek();
    }

    public AbstractGState getGStateCopy()
            throws EmptyStackException {
        return ((AbstractGState) stack.peek()).copyGState();
    }

    /**
     * Saves the current graphics state.
     */
    public void saveGState() {
        AbstractGState gs = this.currentGState();
        stack.push(gs.copyGState());
    }

    /**
     * Retrieves the graphics state of the saved graphics.
     */
    public void restoreGState() throws EmptyStackException {
        // Popping the last entry leaves the stack empty, and every later peek or pop throws
        // EmptyStackException.
        stack.pop();
    }

    public void replaceGState(AbstractGState gs)
            throws EmptyStackException {
        // On an empty stack this pop throws before the new state is pushed.
        stack.pop();
        stack.push(gs);
    }
}

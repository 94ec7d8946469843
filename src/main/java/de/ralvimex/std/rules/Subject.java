package de.ralvimex.std.rules;

/**
 * Interface for subject.
 *
 */
public interface Subject {
}

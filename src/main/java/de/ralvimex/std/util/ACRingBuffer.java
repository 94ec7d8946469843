package de.ralvimex.std.util;

import de.ralvimex.std.error.ErrorManager;

/**
 * Implementation of a generic RingBuffer.
 * Does insertion and rotation of elements in this special buffer.
 * It is not possible to remove an element out of the buffer.
*/


public class ACRingBuffer {

  private Object[] _buffer;
  private int _maxSlots;
  private int _nextSlot;


/**
 * Constructor for the RingBuffer
 */
  public ACRingBuffer (int slots) {
    // A size of 0 makes index() divide by zero and insert() fail; a negative size fails when the
    // array is created.
    _maxSlots = slots;
    _buffer = new Object[_maxSlots];
    for (int i = 0; i < _maxSlots; i++)
        _buffer[i] = null;
    _nextSlot = 0;
  }


/**
 * Returns the Element of the RingBuffer from the actual position.
 * @param i modifier of the actual position. 0 returns actual position, less then 0 the elements in the past and more then 0 the elements in the future.
 * @return the related Array Element.
 */
  public Object get (int i) {
    // Offset 0 is the slot written next: null until the buffer has filled, then the oldest
    // element.
    return (_buffer[index (i)]);

  }


/**
 * Returns the actual position in the RingBuffer
 * @return the index of the next slot to be written.
 */
public int getNextSlot () {
    return (_nextSlot);
  }


/**
 * Returns the maximum size of the RingBuffer
 * @return maximum size of the ring buffer.
 */
  public int getSize () {
    return (_maxSlots);
  }




/**
 * Returns an Object from the actual position.
 * @param i modifier of the actual position. 0 returns actual position, less then 0 the elements in the past and more then 0 the elements in the future.
 * @return the related Object.
 * @see java.lang.ArrayIndexOutOfBoundsException
 */
  public Object getSlot (int i) {
    return (_buffer[index (i)]);
  }


  private int index (int index) {
    // Java's % keeps the dividend's sign, so adding the size keeps offsets down to -(size + next
    // slot) in range; anything lower yields a negative index and throws. With size 4 and next slot
    // 1, get(-3) reads slot 2 and get(42) reads slot 3.
    return ((getSize () + getNextSlot () + index) % _maxSlots);
  }


/**
 * Inserts an Object to the actual position in the RingBuffer and increases the Index about one.
 * @param elem Object that need to be stored to the actual position in the RingBuffer.
 */
  public void insert (Object elem) {
    // Once the buffer is full, this overwrites the oldest element.
    _buffer[_nextSlot] = elem;

    _nextSlot++;
    //set back to the beginning.
    if (_nextSlot == _maxSlots)
       _nextSlot = 0;

  }


/**
 *  The main method. Makes a demo for understanding of the RingBuffer.
 * @param args an array of string value containing the arguments passed to the ring buffer main method.
 */
  public static void main(String args[]) {

    try {
      ACRingBuffer rb = new ACRingBuffer(4);
      rb.insert("Anna");
      rb.insert("Bert");
      rb.insert("Carla");
      rb.insert("Dora");
      System.out.println(rb.toString());
      // The fifth insert into four slots replaces "Anna" in slot 0, and the next slot becomes 1.
      rb.insert("Emil");
      System.out.println(rb.toString());
      System.out.println(new StringBuffer("Actual Slot ").append(rb.getNextSlot()).append(" + index:").toString());
      System.out.println(new StringBuffer(" 0.\t").append(rb.get(0)).toString());
      System.out.println(new StringBuffer(" 1.\t").append(rb.get(1)).toString());
      System.out.println(new StringBuffer(" 2.\t").append(rb.get(2)).toString());
      System.out.println(new StringBuffer(" 3.\t").append(rb.get(3)).toString());
      System.out.println(new StringBuffer(" 4.\t").append(rb.get(4)).toString());
      System.out.println(new StringBuffer("42.\t").append(rb.get(42)).toString());
      System.out.println(new StringBuffer("-3.\t").append(rb.get(-3)).toString());
      rb.insert("Frida");
      System.out.println(rb.toString());
      System.out.println(new StringBuffer("Actual Slot ").append(rb.getNextSlot()).append(" + index:").toString());
      System.out.println(new StringBuffer(" 0.\t").append(rb.get(0)).toString());
      System.out.println(new StringBuffer(" 1.\t").append(rb.get(1)).toString());
      System.out.println(new StringBuffer(" 2.\t").append(rb.get(2)).toString());
      System.out.println(new StringBuffer(" 3.\t").append(rb.get(3)).toString());
      System.out.println(new StringBuffer(" 4.\t").append(rb.get(4)).toString());
      System.out.println(new StringBuffer("42.\t").append(rb.get(42)).toString());
      System.out.println(new StringBuffer("-3.\t").append(rb.get(-3)).toString());
    }
    catch(Exception e) {
      ErrorManager.showError(new StringBuffer(e.getClass().getName()).append(": ").append(e.getMessage()).toString(),
                               ErrorManager.FATAL_EXIT,e);

    }
  }


/**
 * This method return the String representation of all elements within the ring buffer.
 * @return the ring buffer String Representation.
 */
  public String toString() {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append("[");

    // Offsets from -next slot up to size minus next slot map to slots 0 to size-1, so the output
    // lists slots in array order, not in order of insertion.
    for (int i = -getNextSlot (); i < _maxSlots - getNextSlot (); i++) {
        Object tok = get(i);
        sbuf.append(new StringBuffer(" ").append(tok).toString());
    }
    sbuf.append("]");

    return sbuf.toString();
  }




//end class
}

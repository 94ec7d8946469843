package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.ProgressIndicator;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Stack;

/**
 * Basisklasse zur Emulation eines Grafikinterpreters. Sie besteht aus einem
 * Operandenstack, einem Grafikzustandsstack und einer Tabelle, die die
 * Grafikoperatoren enthält.
 *
 * Für die Ausgabe in verschiedenen Grafikumgebungen muss diese Klasse
 * erweitert und die Methoden zum Erzeugen der Operatortabelle und des
 * initialen Grafikzustands überschrieben werden.
 *
 * @see de.ralvimex.std.pdf.interpreter.GStack
 * @see #exec
 * @see #err
 */
public abstract class PDFInterpreter {

  protected PDFResources resources;

  protected PDFResources pageResources;

  /**
   * Table containing all operations.
   */
  protected PDFOperatorDict operators = null;

  /**
   * The "graphics-stack".
   */
  protected GStack gstack;

  /**
   * The "operand-stack". It collects the operands until the next operator
   * is executed and is cleared afterwards.
   */
  protected Stack opstack;

  /**
   * The tokenizer for the content currently being executed.
   */
  protected PDFStreamTokenizer pst;

  protected ProgressIndicator progressIndicator = null;

  private ContentStateChecker checker;

  /**
   * Creates the interpreter, its operator table and the content state
   * checker. The interpreter is ready after this.
   *
   * @see #exec
   */
  public PDFInterpreter(PDFResources resources, PDFResources pageResources) {
    this.resources = resources;
    this.pageResources = pageResources;
    opstack = new java.util.Stack();
    // createInitialGState and createOperators run inside this constructor, before any subclass
    // field initializers, so overrides must not depend on subclass fields.
    gstack = new GStack(createInitialGState());
    operators = createOperators(this);
    // The strictness setting is read only once, here; a later config change takes effect only
    // through setChecker.
    if (PDFLibConfig.getStrictContentStreamChecking()) {
      checker = new PageDescriptionChecker(this);
    } else {
      checker = new LooseContentStateChecker(this);
    }
  }

  /**
   * Interpretation of the graphics content. The content is tokenized and the
   * operators are passed to the operator table, whose implementations are
   * provided by the subclasses that do the actual output.
   * 
   * @param content
   *          PDF content to be interpreted
   */
  public void exec(PDFStream content) throws Exception {
    // can't interpret compressed streams as is!
    if (content.isFiltered()) {
      throw new PDFException("can't interpret compressed stream");
    }

    if (this.progressIndicator != null) {
      int length = content.getLength(false);
      // A zero or negative length leaves the indicator's range untouched, though positions are
      // still reported while operators run.
      if (length > 0) {
        this.progressIndicator.setMaximumValue(length);
        this.progressIndicator.setMinimumValue(0L);
      }
    }

    InputStream is = content.getStreamAsInputStream(true);

    exec(is);
  }

  public void exec(InputStream is) throws Exception {
    BufferedInputStream bis;
    int token;

    // A stream that is already buffered is used directly rather than wrapped a second time.
    if (is instanceof BufferedInputStream) {
      bis = (BufferedInputStream) is;
    } else {
      bis = new BufferedInputStream(is);
    }

    int opcounter = 0;

    // initialize the streamtokenizer for this content
    // this contains all operations to be performed
    PDFResources r = this.resources;
    // Resources set on the interpreter take precedence; page resources are used only when none are
    // set.
    if (r == null) {
      r = this.pageResources;
    }
    pst = new PDFStreamTokenizer(r, bis);

    // now the interpreter takes over until we reach the end-of-file
    while ((token = (pst.nextToken())) != PDFStreamTokenizer.TK_EOF) {
      if (token == PDFStreamTokenizer.TK_ENDARRAY) {
        // end of array: collect the operands back to the opening [
        String array = "";
        String value;
        value = pst.getValue();
        // init array with the closing token
        array = value;
        // Example: operands "[", "1", "2" followed by "]" collapse into the single operand "[ 1 2
        // ]". An inner array was already collapsed the same way, so nesting works.
        while (true) {
          if (opstack.size() == 0) {
            throw new PDFInterpreterException("unmatched ]");
          }

          // get next value and test if it is start-of-array
          value = (String) opstack.pop();
          // prepend this value to the array
          // this is a saver version of:
          // array = value + " " + array;
          ACStringBuilder sb = new ACStringBuilder(value.length() + 1);
          sb.append(value);
          sb.append(' ');
          array = sb.toString() + array;

          if (value.equals("[")) {
            // add this array to operand stack
            break;
          }
        }
        opstack.push(array);
      } else if (token == PDFStreamTokenizer.TK_ENDDICT) {
        // end of dictionary: collect key/value pairs back to the opening <<
        String dict = "";
        String b;

        b = pst.getValue();
        dict = b;

        // Values come off the stack before their keys. Example: "<<", "/A", "1" followed by ">>"
        // become the single operand "<< /A 1 >>".
        while (true) {
          if (opstack.size() == 0) {
            throw this.err("unmatched >> ");
          }
          b = (String) opstack.pop();
          if (b.equals("<<")) {
            // create simple String representation
            dict = "<< " + dict;
            // and push it on opstack for later use
            opstack.push(dict);
            break;
          } // TODO else syntax error!

          if (opstack.size() == 0) {
            throw this.err("unmatched >> ");
          }
          String key = (String) opstack.pop();

          // this is a saver version of: dict = key + " " + b + " " + dict;
          ACStringBuilder sb = new ACStringBuilder(key.length() + b.length() + 2);
          sb.append(key);
          sb.append(' ');
          sb.append(b);
          sb.append(' ');
          dict = sb.toString() + dict;
        }
      } else if (token == PDFStreamTokenizer.TK_OP) {
        // operator: execute it with the collected operands
        try {
          operators.exec(pst.getValue());
          // opcounter advances only while an indicator is set, and the position is reported on the
          // 1st, 11th, 21st operator and so on.
          if (this.progressIndicator != null && opcounter++ % 10 == 0) {
            this.progressIndicator.setValue((int) pst.getPosition());
          }
        } catch (PDFException pdfe) {
          // An exception that already carries the interpreter state passes through unchanged, so
          // the prefix is not added twice. Other PDFExceptions get the offset and state added, and
          // non-PDF exceptions propagate as they are.
          if (pdfe instanceof PDFInterpreterException) {
            throw pdfe;
          }
          throw err(pdfe);
        }

        // Operands are discarded after every operator, whether it used them or not. After an
        // exception they stay on the stack.
        opstack.removeAllElements();
      } else {
        // Every other token is kept as its string value until the next operator.
        opstack.push(pst.getValue());
      }

      // isInterrupted leaves the flag set. The loop ends quietly after the current token, just as
      // it does at end of stream.
      if (Thread.currentThread().isInterrupted()) {
        System.err.println("Interpreter Stopped");
        break;
      }
    }

  }

  /**
   * Returns the live stack, not a copy; exec clears it after every operator.
   */
  public Stack getOPStack() {
    return opstack;
  }

  public GStack getGStack() {
    return gstack;
  }

  public PDFResources getResources() {
    return this.resources;
  }

  public void setResources(PDFResources resources) {
    this.resources = resources;
  }

  public PDFResources getPageResources() {
    return this.pageResources;
  }

  public void setPageResources(PDFResources pageResources) {
    this.pageResources = pageResources;
  }

  /**
   * Reads pst, so err can only be used once exec has created a tokenizer.
   */
  private String getState() {
    return "(Byteoffset: " + pst.getPosition() + ") " + "[State: " + this.checker.getObjectState() + "]";
  }

  /**
   * Creates a new PDFInterpreterException and prefixes the standard message
   * with the current state of the Interpreter and the current byteoffset at
   * <code>pst</code>.
   * 
   * @param msg
   *          string to append to the output
   * @return a new PDFInterpreterException with it's message field set
   */
  public PDFInterpreterException err(String msg) {

    return new PDFInterpreterException(getState() + msg);
  }

  public PDFInterpreterException err(Throwable t) {
    // If t has no message, the text "null" is appended.
    PDFInterpreterException result = new PDFInterpreterException(getState() + t.getMessage());
    result.addOriginalException(t);
    return result;
  }

  protected abstract PDFOperatorDict createOperators(PDFInterpreter interpreter);

  protected abstract AbstractGState createInitialGState();

  public ContentStateChecker getChecker() {
    return this.checker;
  }

  public void setChecker(ContentStateChecker newChecker) {
    this.checker = newChecker;
  }

  public void setProgressIndicator(ProgressIndicator pi) {
    this.progressIndicator = pi;
  }

}

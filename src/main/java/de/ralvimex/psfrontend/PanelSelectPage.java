/*
 * Builds a page-selection row whose combo box picks all, even, odd or a typed range of pages, and
 * stores both the choice and a matching PostScript test procedure in the shared profile. Choosing
 * a fixed entry writes its procedure at once, while choosing the range entry only enables the text
 * field, and its procedure is written when the field loses focus. A small recursive-descent
 * parser, driven by one lookahead token kept in fields, turns text such as "1-3;5" into "{ [ [1 3]
 * 5] isInside }", and text it rejects reverts the field to the stored range.
 */
package de.ralvimex.psfrontend;

import java.util.StringTokenizer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class PanelSelectPage extends PSPanel {
        
  private static final String rcsID = "$Id: PanelSelectPage.java,v 1.4 2015-09-11 09:59:22 jdoe Exp $";
  
  private JComboBox cboxRange_m;

  private JTextField tfRange_m;

  /**
   * updateState uses the profile's range type directly as an index into this array, so the entry
   * positions are significant.
   */
  private Object[] rangeType_m = {
      getMessage("AllPages"), 
      getMessage("EvenPages"),
      getMessage("OddPages"), 
      getMessage("RangePages")
  };

  /*
   * RangeOfPages parsing
   */

  private static final int TK_EOF        = -1;
  /**
   * Token codes returned by nextToken; TK_EOF is returned once the tokenizer has no more words.
   */
  private static final int TK_NUMBER     =  1;

  private static final int TK_RANGE      =  2;
  private static final int TK_STARTRANGE =  3;

  /**
   * PostScript text built up by append while parsing; statement resets it at the start of each
   * parse.
   */
  private String rangePS_m;

  /**
   * Parser state shared by the grammar methods: the tokenizer, the current word and the code of
   * the one token looked ahead.
   */
  private StringTokenizer stringTokenizer_m;
  private String word_m;
  private int    token_m;

  /**
   * Constructor
   */
  public PanelSelectPage(PSMediator mediator) {
    super(mediator);
    // Range type:
    cboxRange_m = new JComboBox<>(rangeType_m);
    cboxRange_m.addItemListener(new ComboBoxListener());
    // Range of pages:
    tfRange_m = new JTextField(getProfile().getRangeOfPages(), 10);
    tfRange_m.addFocusListener(new RangeFieldFocusListener());
    tfRange_m.setToolTipText(getMessage("TT_RangePages"));
    // Starts disabled; the combo listener enables it only when the range entry is selected, which
    // can already happen through updateState below.
    tfRange_m.setEnabled(false);
    // Layout:
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 0));
    panel.add(new JLabel(getMessage("SelectPages")));
    panel.add(cboxRange_m);
    panel.add(tfRange_m);
    setLayout(new BorderLayout());
    add(panel, BorderLayout.WEST);
    updateState();
  }
  
  /**
   * Update the state of the GUI-Elements with the
   * data of the profile
   *
   */
  public void updateState() {
    // RangeOfPages
    tfRange_m.setText(getProfile().getRangeOfPages());
    // RangeType
    int index = Math.max(0, Math.min(getProfile().getRangeType(), rangeType_m.length-1));
    // The stored type is clamped into 0..3 before use, so a stored 7 selects the range entry and a
    // negative value selects all pages.
    cboxRange_m.setSelectedItem(rangeType_m[index]);
  }

  /*
   * ComboBoxListener
   */

  private class ComboBoxListener implements ItemListener {

    public void itemStateChanged(ItemEvent e) {
      JComboBox cb = (JComboBox)e.getSource();
      String item = (String)cb.getSelectedItem();
      // Disabled first so that only the range branch leaves the field editable.
      tfRange_m.setEnabled(false);
      if (item.equals(getMessage("AllPages"))) {
        getProfile().setRangeType(PSProfile.RANGETYPE_ALL);
        getProfile().setPSRangeProc("{ pop true }");
      } else
      if (item.equals(getMessage("EvenPages"))) {
        getProfile().setRangeType(PSProfile.RANGETYPE_EVEN);
        getProfile().setPSRangeProc("{ 2 mod 0 eq }");
      } else
      if (item.equals(getMessage("OddPages"))) {
        getProfile().setRangeType(PSProfile.RANGETYPE_ODD);
        getProfile().setPSRangeProc("{ 2 mod 0 eq not }");
      } else {
        // No procedure is written here; focusLost of the range field converts the typed text and
        // stores it.
        getProfile().setRangeType(PSProfile.RANGETYPE_RANGE);
        tfRange_m.setEnabled(true);
        tfRange_m.requestFocus();
      }
    }
  }

  /*
   * RangeFieldFocusListener
   */

  private class RangeFieldFocusListener implements FocusListener {

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
      // Starting from the stored range makes invalid text revert the field to the last accepted
      // value, with the procedure left unchanged.
      String range = getProfile().getRangeOfPages();
      String proc = convertRangeString(tfRange_m.getText());
      if (tfRange_m.getText().length() == 0) {
        range = "";
      } else
      if (proc != null) {
        range = tfRange_m.getText();
        getProfile().setPSRangeProc(proc);
      }
      getProfile().setRangeOfPages(range);
      tfRange_m.setText(range);
      // Empty text falls back to all pages, setting both the type and its procedure.
      if (range.length() == 0) {
        getProfile().setRangeType(PSProfile.RANGETYPE_ALL);
        getProfile().setPSRangeProc("{ pop true }");
      }
    }
  }

  private String convertRangeString(String range) {

    // Delimiters are returned as tokens and spaces are not delimiters, so "1 - 3" yields the word
    // "1 ", which isNumber rejects.
    stringTokenizer_m = new StringTokenizer(range, ";-", true);
    try {
      statement();
      traceln("Range: " + rangePS_m);
      return rangePS_m;
    } catch (Exception e) {
      // Any syntax error is only traced and turned into a null result.
      traceln("Syntax error: " + e.getMessage());
    }

    return null;
  }

  /*
   * Syntax
   */

  private void statement() throws Exception {

    // Range group
    rangePS_m = "{ [";

    // First token
    token_m = nextToken();

    // Range
    range();

    // Next range
    while (token_m != TK_EOF) {

      // Next range specifier
      startRange();

      // Next range
      range();
    }

    // Range group
    append("] isInside }");
  }

  /**
   * Parses NUMBER or NUMBER '-' NUMBER: for "2-4" it appends " [2 4]", for "7" just " 7". Expects
   * token_m to hold the current token and leaves it on the token after the range.
   */
  private void range() throws Exception {

    if (token_m == TK_NUMBER) {

      // First number
      String num = word_m;

      // Get next token
      token_m = nextToken();

      // Range specifier
      if (token_m == TK_RANGE) {

        // First number
        append(" [" + num);

        // Get next token
        token_m = nextToken();

        // Last number
        number();

        // End range
        append("]");
      } else {

        // Number
        append(" " + num);
      }
    } else {
      // Also reached for empty input, where word_m still holds a word from an earlier parse, or
      // null if there was none.
      throw new Exception("Number expected, found: " + word_m);
    }
  }

  private void number() throws Exception {

    if (token_m == TK_NUMBER) {
      append(" " + word_m);
      // Next token
      token_m = nextToken();
    } else {
      throw new Exception("Number expected, found: " + word_m);
    }
  }

  /**
   * Consumes the ';' that separates ranges; any other token after a complete range is an error, so
   * "1-2-3" fails here on the second '-'.
   */
  private void startRange() throws Exception {

    if (token_m == TK_STARTRANGE) {
      // Next token
      token_m = nextToken();
    } else {
      throw new Exception("';' expected, found: " + word_m);
    }
  }

  /*
   * Scanner
   */

  private int nextToken() throws Exception {

    // Returning TK_EOF leaves word_m holding the previous word.
    if (stringTokenizer_m.hasMoreTokens()) {
      word_m = stringTokenizer_m.nextToken();
    } else {
      return TK_EOF;
    }

    // Numbers are tested first; since '-' and ';' are delimiters, the first-character tests match
    // only those one-character words.
    if (isNumber(word_m)) {
      // Number
      return TK_NUMBER;
    } else
    if (word_m.charAt(0) == '-') {
      // Range character '-'
      return TK_RANGE;
    } else
    if (word_m.charAt(0) == ';') {
      // Start range character ';'
      return TK_STARTRANGE;
    }

    throw new Exception("Unknown word: " + word_m);
  }

  /**
   * Accepts whatever Integer.parseInt accepts, including a leading '+'; a '-' never reaches here
   * inside a word because it is a delimiter.
   */
  private boolean isNumber(String word) {

    try {
      Integer.parseInt(word);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  private void append(String word) {
    rangePS_m += word;
  }
}

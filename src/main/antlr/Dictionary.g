// Grammar of the classic dictionary files that MessageDictionary.writeAsDictionary writes:
//   (* comment *) ...
//   DICTIONARY
//   "source" = "target"; (*key*)
//   END DICTIONARY .
// Each entry becomes an '=' node with the children STRING, STRING and an optional COMMENT;
// token texts keep their quotes and (* *). The build generates DictionaryParser and
// DictionaryLexer from this file with antlr 2.7.7.
header {
package de.ralvimex.classic.dictionary;
}

class DictionaryParser extends Parser;
options {
    buildAST = true;
    k = 1;
}

dictionary
    : (COMMENT!)* "DICTIONARY"! (COMMENT!)* (entry)* "END"! "DICTIONARY"! DOT! EOF!
    ;

entry
    : STRING EQ^ STRING SEMI! (COMMENT)?
    ;

class DictionaryLexer extends Lexer;
options {
    k = 2;
    charVocabulary = '\u0000'..'\u00FF';
    testLiterals = false;
}

WS
    : ( ' ' | '\t' | '\f' | '\r' | '\n' { newline(); } )+
      { $setType(Token.SKIP); }
    ;

COMMENT
    : "(*"
      ( options { generateAmbigWarnings = false; }
      : { LA(2) != ')' }? '*'
      | '\n' { newline(); }
      | ~('*' | '\n')
      )*
      "*)"
    ;

STRING
    : '"' ( '\\' ~('\n') | ~('"' | '\\' | '\n') )* '"'
    ;

IDENT
    options { testLiterals = true; }
    : ('A'..'Z' | 'a'..'z' | '_')+
    ;

EQ   : '=' ;
SEMI : ';' ;
DOT  : '.' ;

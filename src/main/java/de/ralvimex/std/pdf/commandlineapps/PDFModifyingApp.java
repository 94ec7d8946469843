package de.ralvimex.std.pdf.commandlineapps;

/**
	* A base class for PDF modifying apps. This are commandline programs
	* that take PDF input and give some sort of modified PDF output.
	*/
abstract public class PDFModifyingApp extends PDFProcApp {

		/**
			* Create a PDFModifyingApp from the command line {@code args}.
			*/
		public PDFModifyingApp(String[] args) { super(args); }
}

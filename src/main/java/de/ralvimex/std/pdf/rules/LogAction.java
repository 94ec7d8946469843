package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

public abstract class LogAction extends Action {
   /** The message to log. */
   protected String message = getMessage("defaultMessage");
   /** If the action should keep the logfile in cache.. */
   protected boolean keepLog = true;

   /**
    * @return Der zu loggene Text.
    */
   public String getMessage() {
      // Looks up a text keyed by the parent's description. A result that ends with that
      // description is treated as no entry, and the stored message is used instead; so is a
      // rule without a description (as the rule editor makes them) or no rule yet (a new action
      // in the editor's property sheet).
      String description = String.valueOf(getParent() == null ? null : getParent().getDescription());
      String s = super
      .getMessage(description);
      if (!s.endsWith(description))
         return s;
      else
         return message;
   }

   /**
    * Setzt den Text.
    * @param string Text.
    */
   public void setMessage(final String string) {
      message = string;
   }

   /**
    * @return Message.
    */
   protected String getMsg() {
      return
      fetchVariables().replaceVars(getMessage());
   }

   /**
    * @return String
    */
   public String toString() {
      return getMessage("displayName", new String[] {
         getMessage() });

   }

   /**
    * @param subject Dokument (Page,PDF oder ContentObject)
    * @param ctm CTM objekt
    * @throws Exception
    */
   public void exec(final Subject subject, final CTM ctm) throws Exception {

      // Only sets temporary variables; subclasses do the logging.
      Variables vars = fetchVariables();
      if (subject instanceof PDF) {
         PDF pdf = (PDF) subject;
         // pdfversion is set only when the subject is a whole PDF; page and content object
         // subjects leave it unset.
         String version = pdf.getVersion().getString();
         vars.putTemp("pdfversion", version);
      }

      // Registers the hook so that the logger is saved when the rule set ends.
      LogEndRuleSetHook.register(vars);
      
      // Nothing is written when keepLog is false.
      if (keepLog)
         vars.putTemp("KepLogfile", Boolean.TRUE);
       
   }

   /**
    * @return gibt zurück, ob das Logfile im Cache bleiben soll.
    */
   public boolean isKeepLog() {
      return keepLog;
   }

   /**
    * @param keepLog Logfile im cache?
    */
   public void setKeepLog(final boolean keepLog) {
      this.keepLog = keepLog;
   }

   /**
    * @return Subject type
    */
   public abstract Class subjectType();


}

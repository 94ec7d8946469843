/*
 * Rips files through the external Jaws program, started via a Jawswrapper executable in the
 * bitslib bin directory and driven by the rip parameter dictionary rendered as PostScript.
 * ripFiles submits each file as a job to the SJobQues queue. ripFilesDirect runs the wrapper
 * through a NativePipe and parses its output for exit codes and messages. ripFilesHybrid applies
 * the ArtRipXHybrid rule set to each PDF, with a temporary file as its output name and the
 * linework and contone halftones set as rule defaults, and then rips that temporary file by either
 * path.
 */
package de.ralvimex.artripx;

import de.ralvimex.classic.jobqueue.SJobQues;
import de.ralvimex.rip.RipParameterDict;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.io.NativePipe;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.commandlineapps.PDFApp;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.rules.PDFPreflightTemplate;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.rules.RuleSerializationException;
import de.ralvimex.std.rules.RuleSet;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Properties;

/**
 * <code>ArtRipXUtils---implementation</code> - code which is specific to ripping via JAWS is
 * contained in here.
 * 
 */
public class ArtRipXUtilsJaws extends ArtRipXUtils
{

	/**
	 * Only submits jobs, so the result is -1 when any submission throws an IOException and 0
	 * otherwise; it does not reflect how the queued rip ends. prepareFileToRip updates the shared
	 * dictionary and returns the name used in the default job title.
	 */
	@Override
	protected int ripFiles(File[] files, String[] jobNames, RipParameterDict parameterDict)
	{
		int finalExitCode = 0;
		String cmd = ArtCom.getBitslibPath() + "bin" + FSEP + "Jawswrapper";
		for (int i = 0; i < files.length; i++)
		{
			String inputFileName = prepareFileToRip(files[i], parameterDict);
		
			
			String toString = parameterDict.toString();
			toString = replacePlaceholders(toString);
			// Line breaks in the dictionary text are replaced by spaces so the whole PostScript
			// dictionary travels as one double-quoted argument.
			String parameter = "-debug "
					+ jawsDebugLevel
					+ " -cmd "
					+ ArtCom.getBitslibPath()
					+ "bin"
					+ FSEP
					+ "Jaws -ps  \""
					+ toString.replace('\n', ' ')
					+ "\"";
			try
			{
				String jobName;
				if (jobNames != null)
					jobName = jobNames[i];
				else
					jobName = "ArtRipX: " + inputFileName;

				SJobQues.submit(cmd, parameter, files[i].getPath(), jobName, System
						.getProperty("user.dir"), null, null);
			}
			catch (IOException ioe)
			{
				ErrorManager.showError("Ripping failed:" + ioe.getMessage(), ErrorManager.WARNING, ioe);
				finalExitCode = -1;
			}
		}
		return finalExitCode;
	}

	

	@Override
	public int ripFilesHybrid(ArtRipXProfile profile, File[] files, boolean direct)
	{

		// Loaded from the resources beside PDFApp. If it cannot be read, the method reports the
		// error and returns -1 before any file is touched.
		URL defaultRuleSet = PDFApp.class.getResource("resources/ArtRipXHybrid.ruleset");
		RuleSet ruleSet;
		try
		{
			PDFPreflightTemplate.getInstance();
			ruleSet = RuleSet.fromURL(defaultRuleSet);
		}
		catch (RuleSerializationException e)
		{
			ErrorManager.showError("internal error: cant read " + defaultRuleSet, ErrorManager.FATAL_EXIT, e);
			return -1;
		}

		RipParameterDict parameterDict = getRipParameterDict(profile
				.getRipParameterDict(), true, profile.isSelfContained());

		int finalExitCode = 0;
		File tempFile;

		for (int i = 0; i < files.length; i++)
		{
			int exitCode = 0;

			try
			{
				PDF pdf = new PDF(files[i].getPath());
				
				// Its path becomes the rule set's outputName below, and this file, not the
				// original, is what gets ripped.
				tempFile = ArtCom.getTempFile(".pdf", pdf, !profile.isSelfContained());
				
				// Fresh defaults are fetched for each file so the halftone entries set below
				// belong to the current PDF only.
				Properties defaults = ruleSet.getDefaults(false,0);
				

				if(!profile.isSelfContained())
				{
					PDFDictionary spotColorOrder = getSpotColorOrderFromPDF(pdf);
					
					// read halftones
					PSDict amScreen = profile.getScreenHalftoneModel().getAsDict(false);
					PSDict fmScreen = profile.getHybridHalftoneModel().getAsDict(false);
	
					// make sure we don't damage the original objects, create copies for adaption
					PSDict amScreenCopy = (PSDict)amScreen.deepCopy();
					PSDict fmScreenCopy = (PSDict)fmScreen.deepCopy();
	
					// apply the spot color order if there is one
					if(spotColorOrder != null)
					{
						applySpotColorOrderToHalftoneDict(amScreenCopy, spotColorOrder);
						applySpotColorOrderToHalftoneDict(fmScreenCopy, spotColorOrder);					
					}
					
					// Non-self-contained profiles pass the reordered halftone copies as PostScript
					// text.
					defaults.put("ArtRipX.LineworkScreen.Halftone", amScreenCopy.toString());
					defaults.put("ArtRipX.CTScreen.Halftone", fmScreenCopy.toString());
					
				}
				else
				{
					//pass halftone objects as reference
					ruleSet.getVariables().putTemp("AMScreen", profile.getAmScreen());
					// The defaults only name these temporary variables, so the profile's screen
					// objects reach the rule set unchanged.
					ruleSet.getVariables().putTemp("FMScreen", profile.getFmScreen());
					defaults.put("ArtRipX.LineworkScreen.Halftone","AMScreen");
					defaults.put("ArtRipX.CTScreen.Halftone","FMScreen");
				}
				
				ruleSet.applyRuleSelection(defaults,false,0);
				
				// Set after the rule selection and before apply, so the run just below uses the
				// current file's temporary path.
				ruleSet.getVariables().put("outputName",tempFile.getPath());

				ruleSet.apply(pdf,null,null);
				
				// After LockScreens is cleared, the output is named after the original file's base
				// name rather than the temporary file's.
				parameterDict.setValue_LockScreens(PSBool.FALSE);
				
				//set the outputFileName
				parameterDict.setValue_OutputFileNameCT(new PSString(Filename.getWithoutSuffix(files[i].getName())));			
				
				if(direct)
				{
					exitCode = ripFilesDirect(new File[] { tempFile }, parameterDict);
				}
				else
				{
					exitCode = ripFiles(new File[] { tempFile }, new String[]{"ArtRipX Hybrid: " + files[i].getName()}, parameterDict);
				}
			}
			catch (Exception e)
			{
				ErrorManager.showError("Error ripping files with hybrid screen", ErrorManager.FATAL_EXIT, e);
				exitCode = -1;
			}

			if (exitCode != 0)
				finalExitCode = exitCode;
		}
		return finalExitCode;
	}

	@Override
	protected int ripFilesDirect(File[] files, RipParameterDict parameterDict)
	{
		int finalExitCode = 0;
		String cmd = ArtCom.getBitslibPath() + "bin" + FSEP + "Jawswrapper";

		for (int i = 0; i < files.length; i++)
		{
		    
			prepareFileToRip(files[i], parameterDict);
			String parameterDictAsString = parameterDict.toString();

			parameterDictAsString = replacePlaceholders(parameterDictAsString);
			

			PSString parameterDictAsPSString = new PSString(parameterDictAsString);
		    parameterDictAsPSString.setHex(true);
			// The dictionary is sent as a hex string followed by "cvx exec", so the quoted
			// argument holds only hex digits and Jaws turns the string into executable code and
			// runs it.
			String parameter = "-proof -debug " + jawsDebugLevel + " -cmd " + ArtCom.getBitslibPath()
					+ "bin" + FSEP + "Jaws -ps \"" + parameterDictAsPSString.toString() + " cvx exec\"";
					
			NativePipe pipe = null;
			try
			{
				pipe = new NativePipe(cmd + " " + parameter, NativePipe.READ);
			}
			catch (IOException e1)
			{
				ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e1);
				finalExitCode = -1;
				// A pipe that cannot be opened marks the result -1, and the loop moves on to the
				// next file.
				continue;
			}
			NativePipeInputStream stream = new NativePipeInputStream(pipe);
			InputStreamReader reader = new InputStreamReader(stream);
			BufferedReader bufferedReader = new BufferedReader(reader);
			String outputLine = null;
			int exitCode = 0;

			ACStringBuilder messages = new ACStringBuilder();

			// Wrapper output is a line protocol: the first character gives the type and the rest
			// is the payload. "E" lines set the exit code (e.g. "E3" gives 3), and "T" lines are
			// echoed to standard error and kept for the error report. Reading stops at end of
			// stream or at the first empty line.
			do
			{
				try
				{
					outputLine = bufferedReader.readLine();
					if (outputLine == null || outputLine.length() == 0)
						break;
				}
				catch (IOException e)
				{
					ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
				}
				String textMessage = outputLine.substring(1);

				if (outputLine.startsWith("E"))
				{
					exitCode = Integer.parseInt(textMessage);
				}
				if (outputLine.startsWith("T"))
				{
					messages.append(textMessage + '\n');
					System.err.println(textMessage);
				}
			}
			while (outputLine.length() != 0);

			pipe.close();

			// A non-zero exit is reported with an exception whose text holds the parameter
			// dictionary and all collected "T" messages, and the last such code becomes the
			// result.
			if (exitCode != 0)
			{
				Exception dummyException = new Exception(parameterDict + " / "
						+ messages.toString());
				ErrorManager.showError("Ripping failed with exit code: " + exitCode,
						ErrorManager.FATAL_EXIT,dummyException );
				finalExitCode = exitCode;
			}
		}
		return finalExitCode;
	}
}

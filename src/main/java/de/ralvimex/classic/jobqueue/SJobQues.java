/*
 * Submits commands to a job queue through CCJob.submit and offers a small Swing form for doing
 * this by hand. The shorter submit overloads fill in defaults and pass everything on to the
 * seven-argument version. That version joins command and parameter with a space and throws
 * IOException when the queue refuses the job. Separately, getId fills the shared static uid and
 * gid by running the id command through a native pipe and parsing its text. If that fails it falls
 * back to 1000 and 100.
 */
package de.ralvimex.classic.jobqueue;

import de.ralvimex.libartcom.CCJob;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.io.NativePipe;
import de.ralvimex.std.io.jni.NativePOpenConstants;
import de.ralvimex.std.util.ACStringBuilder;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SJobQues implements IACConstants {
	/**
	 * String.getBytes() encodes with the platform default charset, so non-ASCII text depends on
	 * the running system.
	 */
	private static void writeToOS(OutputStream os, String s) throws IOException {
		os.write(s.getBytes());
	}
	
	/**
	 * Both stay -1 until getId has run.
	 */
	private static int uid = -1;
	private static int gid = -1;
	private static void getId() {
		NativePipe pipe = null;
		try {
			// If the pipe cannot be opened, the fallback ids are used and nothing is parsed.
			pipe = new NativePipe("id",NativePOpenConstants.READ);
		} catch (IOException e) {
			System.err.println(e.getMessage());
			uid = 1000;
			gid = 100;
			return;
		}
		ACStringBuilder result = new ACStringBuilder();
		String buffer;
		// An empty string from readString ends the loop, so all output up to that point is
		// collected.
		while((buffer=pipe.readString()).length() != 0) {
			result.append(buffer);
		}
		String input = result.toString();
		// Takes the digits between "uid=" and the next '('. For example, "uid=1000(u) gid=100(g)"
		// yields 1000.
		int uidIndex = input.indexOf("uid=");
		if (uidIndex != -1) {
			uidIndex += new String("uid=").length();
			uid = Integer.parseInt(
					input.substring(uidIndex,
							input.indexOf('(',uidIndex)));
		} else {
			System.out.println("can't find uid=");
			uid = 1000;
		}
		int gidIndex = input.indexOf("gid=");
		if (gidIndex != -1) {
			gidIndex += new String("gid=").length();
			gid = Integer.parseInt(
					input.substring(gidIndex,
							input.indexOf('(',gidIndex)));
		} else {
			System.out.println("can't find gid=");
			gid = 100;
		}
		pipe.close();
	}

	//Handle submission of POSTSCRIPT-Files
	public static void submit(String command,String parameter,String filename,String costCenter,String costType) throws IOException {
		// The descriptive name is built from the filename, for example "PostScript: a.ps CT". The
		// start directory is the JVM working directory.
		submit(command,parameter,filename, "PostScript: "+filename+" CT", System.getProperty("user.dir"), costCenter, costType);
	}
	public static void submit(String command,String parameter,String filename) throws IOException {
		submit(command,parameter,filename,null,null);
	}
	
	public static void submit(String command,String parameter, String filename, String descriptiveName, String startDir, String costCenter, String costId) throws IOException {
		// Only the joined command line, the descriptive name and the start directory reach
		// CCJob.submit. A false return becomes an IOException naming the job.
		if (!CCJob.submit(command+" "+parameter,descriptiveName,startDir)) {
			throw new IOException("The job queue did not accept the job '" + descriptiveName + "'.");
		}
	}
	public static void main(String[] args) {
		final JFrame window = new JFrame();
		JLabel commandL = new JLabel("Command: "),parameterL = new JLabel("Parameter: "),filenameL = new JLabel("Filename: ");
		final JTextField command = new JTextField(20), parameter = new JTextField(20), filename = new JTextField(20);
		JButton submitButton = new JButton("Submit"), closeButton = new JButton("Close");
		submitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Field texts are passed as typed. A refused job is only printed to stderr,
					// and the form stays open.
					submit(command.getText(),parameter.getText(),filename.getText());
				} catch (IOException ioe) {
					System.err.println(ioe.toString());
				}
			}
		});
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		// The 4x2 grid matches the eight components added below in row order: three label/field
		// pairs, then the two buttons.
		JPanel panel = new JPanel(new GridLayout(4,2));
		panel.add(commandL);
		panel.add(command);
		panel.add(parameterL);
		panel.add(parameter);
		panel.add(filenameL);
		panel.add(filename);
		panel.add(submitButton);		
		panel.add(closeButton);
		window.getContentPane().add(panel);
		window.setTitle("SubmitDemo");
		window.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		window.pack();
		window.setVisible(true);
	}
	
}

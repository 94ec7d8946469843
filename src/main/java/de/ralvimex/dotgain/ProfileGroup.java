/*
 * Keeps a set of profile models as files in the directory dir/name, with the group's own settings
 * in a hidden properties file inside that directory. load() lists the directory and reads each
 * file through the subclass hook readModel. It stores every model in a name-keyed Hashtable and an
 * ordered Vector, and moves files that fail to read into a lost+found backup. addModel,
 * removeModel and load update both tables together. The group observes each TreeObservable member
 * and tells its own observers about additions and removals through ProfileEvents. Subclasses
 * supply reading, writing, deleting, creating and copying of members.
 */
package de.ralvimex.dotgain;

import de.ralvimex.artripx.FileNameSet;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.util.TreeObservable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

abstract class ProfileGroup extends AbstractProfileModel {

	/**
	 * a prefix for temporary files; files starting with it are skipped on load.
	 */
	public static final String TMPPREFIX = "TMPPREFIXThisFileShouldDisapear";

	/**
	 * Members by name; holds the same models as index, so every add or remove must touch both.
	 */
	private Hashtable models;

	/**
	 * Members in display order; positions here are the indices used by getModel(int),
	 * removeModel(int) and ProfileEvents. sort() orders it by name, while addModel appends at the
	 * end.
	 */
	private Vector index;

	/**
	 * Name of the group's properties file inside its directory; when null, load() or getFile() set
	 * it to "." + name + ".properties".
	 */
	protected String propertiesName;

	/**
	 * Starts with empty tables; nothing is written until save or addModel.
	 */
	public ProfileGroup(File parentDirectory, String name) throws IOException {
		super(parentDirectory, name);
		models = new Hashtable();
		index = new Vector();

	}

	/**
	 * After the superclass constructor, ensureStandard adds a STANDARD member if none is
	 * registered yet.
	 */
	public ProfileGroup(File profileFile) throws IOException, ParseException {
		super(profileFile);
		ensureStandard();
	}

	/**
	 * addModel writes the new STANDARD model through writeModel and fires an ADDED event.
	 */
	public void ensureStandard() throws IOException {
		if (!containsName(STANDARD)) {
			addModel(getNewModel(STANDARD));
		}
	}

	public void load() throws IOException, ParseException {

		File d = new File(dir, name);

		File backup = null;

		String[] names = d.list(new ArtCom.FilenameFilterNoApple());

		// Both tables are replaced, so a second load discards members from an earlier one instead
		// of merging.
		models = new Hashtable();
		index = new Vector();


		if (propertiesName == null) {
			propertiesName = "." + getName() + ".properties";
		}

		// File.list returns null when d is not a readable directory.
		if (names == null) {
			throw new IOException(d + " must be readable");
		}


		for (int i = 0; i < names.length; i++) {

			String name = names[i];

			if (name.startsWith(TMPPREFIX)) {
				// I skipp TMP Files
				continue;
			}

			// check filename:
			if (!ACFile.isFilenameLegal(name)) {
				// no legal filename so I skipp!!!
				continue;
			}


			// The properties file holds the group's own settings, not a member.
			if (name.equals(propertiesName)) {
				continue;
			}

			Exception error = null;

			try {

				// In a group not named STANDARD, a PrintProfileModel flagged as free curve is read
				// but neither parented nor registered, so it is absent from the group while load
				// leaves its file in place.
				ProfileModel model = readModel(name);

				// skip FreeCurves in Print
				if (!this.name.equals(STANDARD) && model instanceof PrintProfileModel && ((PrintProfileModel) model).isFreeCurve()) {
					// free curves in print groups are not added
				} else {
					// other curvetypes inkl. Freecurves in Plate!!!
					model.setParent(this);
					models.put(model.getName(), model);
					// The Hashtable put replaces a model of the same name, and indexOf keeps the
					// Vector free of duplicates.
					if (index.indexOf(model) == -1) {
						index.addElement(model);
					}
					if (model instanceof TreeObservable) {
						((TreeObservable) model).addObserver(this);
					}
				}
			} catch (IOException ioe) {
				error = ioe;
			} catch (ParseException pe) {
				error = pe;
			}

			// The backup directory is created on the first unreadable file and reused for later
			// ones in the same load. Each bad file is moved there and reported as an ignorable
			// warning naming group, file and backup location.
			if (error != null) {
				if (backup == null) {
					backup = backupDir(d);
				}
				File from = new File(d, name);
				File to = new File(backup, name);
				backupFile(from, to);
				ErrorManager.showError(
					getMessage(
						"UnknownFiles",
						new String[] { getName(), name, backup.toString()}),
					ErrorManager.IGNORABLEWARNING,
					error);

			}
			// Runs after each file, so index is in name order once the loop ends.
			sort();
		}

		super.load();

		// If any member reports an outdated version, every member is written again.
		if (needsVersionUpdate()) {
			this.saveAll();
		}

	}

	/**
	 * Bubble sort by String.compareTo, which is case-sensitive. Each pass swaps adjacent
	 * out-of-order pairs and recurses until a pass makes no swap. Example: [b, a, c] becomes [a,
	 * b, c] with re true, and the next pass finds nothing and stops.
	 */
	private void sort() {
		// cheap sorting :-)
		boolean re = false;

		for (int i = 0; i < index.size() - 1; ++i) {
			ProfileModel m1 = (ProfileModel) index.elementAt(i);
			ProfileModel m2 = (ProfileModel) index.elementAt(i + 1);
			if (m1.getName().compareTo(m2.getName()) > 0) {
				index.setElementAt(m2, i);
				index.setElementAt(m1, i + 1);
				// reSort
				re = true;
			}
		}

		if (re) {
			sort();
		}
	}

	/**
	 * Creates the group directory with mode 777 if missing. A path that exists as a plain file
	 * fails with IllegalArgumentException before the superclass save runs.
	 */
	public void save() throws IOException {
		ACFile myDir = new ACFile(dir, name);
		if (!myDir.exists()) {
			myDir.mkDirRecursive();
			ACFile.chmod(myDir.getPath(), "777");
		}

		if (!myDir.isDirectory()) {
			throw new IllegalArgumentException(myDir + " must be a directory");
		}

		super.save();

	}

	protected File getFile() {
		if (propertiesName == null) {
			propertiesName = "." + getName() + ".properties";
		}
		return new File(new File(dir, name), propertiesName);
	}

	public boolean isStandardModel(ProfileModel model) {
		return model.getName().equals(STANDARD);
	}

	public synchronized int size() {
		return models.size();
	}

	public synchronized void addModel(ProfileModel model) throws IOException {
		// A member with the properties file's name would share its path in the same directory, so
		// it is refused.
		if (model.getName().equals(propertiesName)) {
			// name clash
			throw new IOException(getMessage("ReservedName", new String[] { propertiesName }));
		}
		model.setParent(this);
		// Writing happens before registration: if writeModel throws, both tables stay unchanged
		// and no event fires.
		writeModel(model);
		models.put(model.getName(), model);
		if (index.indexOf(model) == -1) {
			index.addElement(model);
		}
		setChanged();
		// The model was just appended, so the event carries its position as the last index.
		notifyObservers(this, new ProfileEvent(this, ProfileEvent.ADDED, model, getIndexOf(model)));
		if (model instanceof TreeObservable) {
			((TreeObservable) model).addObserver(this);
		}
	}

	public synchronized int getIndexOf(ProfileModel model) {
		return index.indexOf(model);
	}

	public synchronized void removeModel(ProfileModel model) {
		try {
			if (model instanceof TreeObservable) {
				((TreeObservable) model).deleteObserver(this);
			}
			// The REMOVED event is built before the model leaves index, so it carries the old
			// position. If deleteModel throws, the model stays in both tables, its observers are
			// already cleared, and the error goes to the model's handleException.
			ProfileEvent pe = new ProfileEvent(this, ProfileEvent.REMOVED, model, getIndexOf(model));
			((AbstractProfileModel) model).deleteObservers();
			deleteModel(model);
			models.remove(model.getName());
			index.removeElement(model);
			setChanged();
			notifyObservers(this, pe);
		} catch (IOException ioe) {
			model.handleException("CantDelete", ioe);
		}
	}

	public synchronized void removeModel(int index) {
		// Position refers to index, not to the Hashtable.
		removeModel((ProfileModel) this.index.elementAt(index));
	}

	public synchronized ProfileModel getModel(String name) {
		ProfileModel model = (ProfileModel) models.get(name);
		// An unknown name is not returned as null: a new model of that name is created, written
		// and added, a notice goes to stdout, and a warning is shown in a dialog when a GUI
		// exists. If creation fails, the error is fatal.
		if (model == null) {
			String message = "\n*** A Halftone references an already deleted Curve:\n";
			// A group without a parent is reported as a plate group; one with a parent is reported
			// as a print group inside the named plate.
			if (getParent() == null) {
				message += "Missing Plate dot gain '" + name;
			} else {
				message +=
					"Missing Print dot gain '"
						+ name
						+ "' in the Plate dot gain '"
						+ this.name;
			}
			try {
				message += "' created\n";
				ProfileModel newModel = getNewModel(name);
				addModel(newModel);
				model = newModel;
				System.out.println(message);
				String kw = getMessage("ProfileNotFound3", new String[] { name });
				if (ArtCom.hasGUI()) {
					JOptionPane.showMessageDialog(null, kw, "", JOptionPane.WARNING_MESSAGE);
				} else {
					System.out.println(kw);
				}
			} catch (IOException ioe) {
				message += "' could not be created\n";
				System.out.println(message);
				ErrorManager.showError(
					getMessage(
						"ProfileNotFound2",
						new String[] {
							((AbstractProfileModel) getStandardModel()).getClassTitle(),
							name }),
					ErrorManager.FATAL_EXIT);
			}

		}
		return model;
	}

	public synchronized ProfileModel getModel(int index) {
		// Vector.elementAt throws for an out-of-range position; the standard-model fallback
		// applies only when the slot holds null.
		ProfileModel model = (ProfileModel) this.index.elementAt(index);
		if (model == null) {
			handleException("ProfileNotThere", new NullPointerException());
			model = getStandardModel();
		}
		return model;
	}


	public synchronized boolean containsName(String name) {
		return models.containsKey(name);
	}

	/**
	 * Collects all profiles that are instances of clazz, recursively.
	 * @param v list to collect the profiles in
	 */
	public synchronized void addProfilesRecursive(List v, Class clazz) {

		// Nested groups are both collected (if they match clazz) and searched. The walk goes over
		// the models Hashtable, so the list order follows that table rather than index.
		sort();

		Enumeration elements = models.elements();

		while (elements.hasMoreElements()) {
			ProfileModel model = (ProfileModel) elements.nextElement();
			if (clazz.isInstance(model)) {
				v.add(model);
			}

			if (model instanceof ProfileGroup) {
				ProfileGroup group = (ProfileGroup) model;
				group.addProfilesRecursive(v, clazz);
			}
		}
	}

	public synchronized List fetchProfilesList() {

		List liste = new LinkedList();

		sort();

		Enumeration elements = models.elements();

		while (elements.hasMoreElements()) {
			ProfileModel model = (ProfileModel) elements.nextElement();
			liste.add(model);
		}

		return liste;
	}


	public void delete() throws IOException {

		// Observers are dropped first, so the removals below fire events to no listener of this
		// group.
		deleteObservers();

		// Removes members from last to first so the remaining positions stay valid while index
		// shrinks.
		for (int i = index.size() - 1; i >= 0; --i) {
			ProfileModel model = (ProfileModel) index.elementAt(i);
			removeModel(model);
		}

		if (!getFile().delete()) {
			ErrorManager.showError(getMessage("CannotDelete", new String[] { getFile().toString()}), ErrorManager.FATAL_EXIT);
		}
		File d = new File(dir, name);
		// When the directory still holds foreign files, they are moved to lost+found and listed
		// comma-separated in one warning, then deletion is tried once more. Failing that, or with
		// an empty directory that will not delete, the error is fatal.
		if (!d.delete()) {
			String[] names = d.list();
			if (names.length != 0) {
				File backup = backupDir(d);
				String message = "";
				for (int i = 0; i < names.length; ++i) {
					String name = names[i];
					File from = new File(d, name);
					File to = new File(backup, name);
					backupFile(from, to);
					message += name + (i == names.length - 1 ? "" : ", ");
				}
				ErrorManager.showError(
					getMessage("UnknownFiles", new String[] { getName(), message, backup.toString()}),
					ErrorManager.IGNORABLEWARNING);
				if (!d.delete()) {
					ErrorManager.showError(getMessage("CannotDelete", new String[] { d.toString()}), ErrorManager.FATAL_EXIT);
				}
			} else {
				ErrorManager.showError(getMessage("CannotDelete", new String[] { d.toString()}), ErrorManager.FATAL_EXIT);
			}
		}

	}

	public ProfileModel getStandardModel() {
		try {
			// If no STANDARD member exists, a new one is returned without being added or written.
			// null is reached only if fatalException returns.
			if (containsName(STANDARD)) {
				return getModel(STANDARD);
			}
			return getNewModel(STANDARD);
		} catch (IOException ioe) {
			fatalException("CantGetStandard", ioe);
		}
		return null;
	}

	protected abstract ProfileModel readModel(String name) throws IOException, ParseException;

	protected abstract void writeModel(ProfileModel model) throws IOException;

	protected abstract void deleteModel(ProfileModel model) throws IOException;

	public abstract ProfileModel getNewModel(String name) throws IOException;

	public abstract ProfileModel copy(File targetDirectory, String newName) throws IOException, ParseException ;

	/**
	 * Each member is copied into the target group's directory under its own name and added there,
	 * which writes it and fires an event. A failure is reported through that member's
	 * handleException, and the loop goes on with the next one.
	 */
	protected void copyModels(ProfileGroup targetGroup) {
		File targetDir = new File(targetGroup.getDir(), targetGroup.getName());

		Enumeration enumeration = index.elements();
		while (enumeration.hasMoreElements()) {
			ProfileModel model = (ProfileModel) enumeration.nextElement();
			try {
				ProfileModel copyModel = model.copy(targetDir, model.getName());
				targetGroup.addModel(copyModel);
			} catch (Exception e) {
				model.handleException("CantCopy", e);
			}

		}
	}

	public boolean needsVersionUpdate() {
		for (int i = 0; i < size(); ++i) {
			ProfileModel model = getModel(i);
			if (model.needsVersionUpdate()) {
				return true;
			}
		}
		return false;
	}

	public void saveAll() throws IOException {
		for (int i = 0; i < size(); ++i) {
			ProfileModel model = getModel(i);
			// Nested groups save their members before their own save.
			if (model instanceof ProfileGroup) {
				((ProfileGroup) model).saveAll();
			}
			model.save();
		}
	}

	public void addFileNames(FileNameSet files) {
		// Only the group's properties file is registered here.
		files.addFileName(getFile().getAbsolutePath());
	}

	private File backupDir(File dir) {
		File lostfound = getLostAndfound();
		// Mirrors the full path of dir below lost+found; for example, dir /x/y maps to
		// <lost+found>/x/y.
		File backupdir = new File(lostfound, dir.toString());
		backupdir.mkdirs();
		return backupdir;
	}

	private File getLostAndfound() {
		String personalFolder = ArtCom.getBitsdatPath();
		File personalDir = new File(personalFolder);
		// Backups go to "dotgain.lost+found" under the path from ArtCom.getBitsdatPath().
		return new File(personalDir, "dotgain.lost+found");
	}

	private void backupFile(File from, File to) {
		try {
			to.getParentFile().mkdirs();

			// An existing backup is first moved to its name plus "~", recursively, so older copies
			// pile up as f, f~, f~~.
			if (to.exists()) {
				File newTo = new File(to.getPath() + "~");   // append Tilde
				backupFile(to, newTo);
			}
			// File.renameTo is tried first, then ACFile.renameTo; if both fail, the error is
			// fatal.
			if (!from.renameTo(to)) {
				if (!ACFile.renameTo(from, to)) {
					ErrorManager.showError(getMessage("CannotMove", new String[] { from.toString()}), ErrorManager.FATAL_EXIT);
				}
			}
			File readMe = new File(getLostAndfound(), "README");
			boolean exists = readMe.exists();
			PrintWriter out = new PrintWriter(new FileOutputStream(readMe, true));

			// The header is written only when README is new; each move then appends a dated entry
			// with source and target.
			if (!exists) {
				out.println("In this directory all files are saved that don't ");
				out.println("belong into the collection of dot gain curves, but");
				out.println("were found in on directory reserved for dot gain curves");
				out.println("if this is an error, they can be repaired here and");
				out.println("restored to their original state");
			}
			out.println("-----------------------------------------------------");
			out.println(new Date());
			out.println("source: " + from);
			out.println("backed up to ->");
			out.println("target: " + to);
			out.close();
		} catch (IOException ioe) {
			ErrorManager.showError(getMessage("CannotMove", new String[] { from.toString()}), ErrorManager.FATAL_EXIT, ioe);
		}
	}



}

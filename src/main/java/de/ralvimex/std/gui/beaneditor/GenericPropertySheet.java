/*
 * Builds a Swing panel that shows and edits a bean's properties, found by introspection of the
 * bean's class. The constructor reads each visible property through its getter, finds a
 * PropertyEditor for it, turns the editor into a view component and lays out label and view rows.
 * The sheet registers itself as listener on every editor it uses. Then propertyChange writes an
 * edited value back through the setter and re-reads the other displayed properties to refresh
 * their editors. Parallel arrays indexed by descriptor position hold the state that both paths
 * share.
 */
package de.ralvimex.std.gui.beaneditor;

import de.ralvimex.std.error.ErrorManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class GenericPropertySheet extends JPanel implements PropertyChangeListener {

	private Object targetBean;

	/**
	 * These arrays share the index of properties; a slot stays null when its property is skipped,
	 * and later code relies on null views to mean "not displayed".
	 */
	private PropertyDescriptor[] properties;
	private PropertyEditor[] editors;
	private Object[] values;
	private Component[] views;
	private JLabel[] labels;
	/**
	 * Keyed by the property's programmatic name from getName, not its display name, for lookups by
	 * getView(String) and getLabel.
	 */
	private Hashtable viewDict = new Hashtable();
	private Hashtable labelDict = new Hashtable();

	/**
	 * Introspects for the given bean to enable modification of properties.
	 */
	public GenericPropertySheet(Object bean) {
		targetBean = bean;

		try {
			BeanInfo bi = Introspector.getBeanInfo(bean.getClass());
			properties = bi.getPropertyDescriptors();
		} catch (IntrospectionException ie) {
			ErrorManager.showError("Couldn't introspect", ErrorManager.FATAL_EXIT, ie);
			properties = null;
		}

		editors = new PropertyEditor[properties.length];
		values = new Object[properties.length];
		views = new Component[properties.length];
		labels = new JLabel[properties.length];

		//
		//	For properties that can be edited in a single row,
		//	we get the Property Editor and place its view in the panel.
		//
		//	For properties that require a custom editor we display
		//	a canvas that pops up a separate editor dialog when clicked.
		//
		int numEditorsToDisplay = 0;
		int numViewsToDisplay = 0;
		for (int i = 0; i < properties.length; i++) {
			String name = properties[i].getDisplayName();
			// Hidden and expert properties, and any whose display name is "parent", get no row.
			if (properties[i].isHidden() || properties[i].isExpert() || name.equals("parent")) {
				continue;
			}
			Class type = properties[i].getPropertyType();
			Method getter = properties[i].getReadMethod();
			Method setter = properties[i].getWriteMethod();

			if (getter != null) {
				Component view = null;
				try {
					Object args[] = {};
					Object value = getter.invoke(bean, args);
					// The cached value is the baseline that propertyChange compares against to
					// detect changes caused by other setters.
					values[i] = value;

					// Make an instance of the appropriate property editor
					PropertyEditor editor = null;
					Class pec = properties[i].getPropertyEditorClass();
					if (pec != null) {
						try {
							editor = (PropertyEditor) pec.newInstance();
						} catch (Exception ex) {
							System.out.println("Cannot instantiate editor class: " + pec);
							System.out.println("Will try to find editor using PropertyEditorManager");
						}
					}

					Class editorType = type;
					// Walks up the superclass chain until an editor is found; primitive and
					// interface types have no superclass, so they get a single lookup.
					while ((editor == null) && (editorType != null)) {
						editor = PropertyEditorManager.findEditor(editorType);
						if (editor == null) {
							editorType = editorType.getSuperclass();
						}
					}

					editors[i] = editor;
					if (editor == null) {
						String getterClass = properties[i].getReadMethod().getDeclaringClass().getName();
						// The warning is printed only when the getter's declaring class name does
						// not start with "java.", so editor-less properties inherited from classes
						// such as java.awt.Component are skipped silently.
						if (getterClass.indexOf("java.") != 0) {
							System.err.println("Warning: Can't find public property editor for property \"" + name + "\".  Skipping.");
						}
						continue;
					}
					editor.setValue(value);
					// This registration is what routes edits in the view to propertyChange below.
					editor.addPropertyChangeListener(this);

					view = getView(editor);

					// A read-only property is shown as a plain label; text longer than 20
					// characters is cut, e.g. 25 characters become the first 20 plus "...". If
					// both getAsText and the value are null, toString throws and the generic catch
					// skips the property.
					if (setter == null) {
						String init;
						if (editor.getAsText() == null) {
							init = value.toString();
						} else {
							init = editor.getAsText();
						}
						if (init.length() > 20) {
							init = init.substring(0, 20) + "...";
						}
						JLabel label = new JLabel(init);
						view = label;
					}
					if (view == null) {
						System.err.println("Warning: Property \"" + name + "\" has non-displayabale editor. Skipping.");
						continue;
					}

					// Canvas views are counted so the layout choice below can detect a sheet
					// holding a single canvas.
					if (view instanceof PropertyCanvas) {
						numEditorsToDisplay++;
					}
				} catch (InvocationTargetException ex) {
					System.err.println("Skipping property " + name + " ; exception on target: " + ex.getTargetException());
					ex.getTargetException().printStackTrace();
					continue;
				} catch (Exception ex) {
					System.err.println("Skipping property " + name + "; exception: " + ex);
					ex.printStackTrace();
					continue;
				}
				// Reached only when a non-null view was produced, so the count covers displayed
				// rows only.
				numViewsToDisplay++;

				labels[i] = new JLabel(name, SwingConstants.LEFT);
				views[i] = view;

				// maintain an easy lookup table
				String propertyName = properties[i].getName();
				viewDict.put(propertyName, views[i]);
				labelDict.put(propertyName, labels[i]);

			}

		}

		// With a single displayed property whose view is a canvas, custom editor components are
		// added directly in the panel's default layout instead of label and view rows.
		if (numEditorsToDisplay == 1 && numViewsToDisplay == 1) {
			//
			//	Render the PropertyEditors using their custom views.
			//
			for (int i = 0; i < properties.length; i++) {
				if (editors[i] != null && editors[i].supportsCustomEditor()) {
					add(editors[i].getCustomEditor());
				}
			}
		} else {
			//
			//	Render the labels in weight 0,
			//	render the editors/views in an appropriate widget according to the type.
			//
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();

			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(2, 5, 2, 5);
			c.ipadx = 0;
			c.ipady = 0;

			for (int i = 0; i < properties.length; i++) {
				if (views[i] != null) {
					// Labels keep their preferred size with weight 0, while each view ends its row
					// through REMAINDER and takes weight 1, so views absorb the extra width.
					c.fill = GridBagConstraints.NONE;
					c.gridwidth = 1;
					c.weightx = 0;
					gridbag.setConstraints(labels[i], c);
					add(labels[i]);
					c.fill = GridBagConstraints.BOTH;
					c.gridwidth = GridBagConstraints.REMAINDER;
					c.weightx = 1.0;
					gridbag.setConstraints(views[i], c);
					add(views[i]);
				}
			}
			// Constraints were registered on this gridbag before the layout is installed, so they
			// take effect once it is set.
			setLayout(gridbag);
		}

	}

	/**
	 * Fetches the appropriate view for the given property editor.
	 */
	static Component getView(PropertyEditor editor) {
		// Checks run in a fixed order: a paintable editor with a custom editor becomes a clickable
		// canvas, a non-paintable custom editor is used as is, tags give a selector, text gives a
		// text field. Null tells the constructor to skip the property.
		if (editor.isPaintable() && editor.supportsCustomEditor()) {
			return new PropertyCanvas(editor);
		} else if (editor.supportsCustomEditor() && ! editor.isPaintable()) {
			return editor.getCustomEditor();
		} else if (editor.getTags() != null) {
			return new PropertySelector(editor);
		} else if (editor.getAsText() != null) {
			return new PropertyText(editor);
		} else {
			return null;
		}
	}

	/**
	 * Return the sub-component that has been created to do the editing.
	 * This can be used if you need to do say a "repaint()" on that component
	 */
	public Component getView(String name) {
		// Returns null for properties that have no displayed view.
		return (Component) viewDict.get(name);
	}

	/**
	 * Return the sub-component that holds the label for a given property
	 */
	public Component getLabel(String name) {
		return (Component) labelDict.get(name);
	}

	public void propertyChange(PropertyChangeEvent event) {
		if (event.getSource() instanceof PropertyEditor) {
			PropertyEditor editor = (PropertyEditor) event.getSource();

			for (int i = 0; i < editors.length; i++) {
				// Editors are matched by identity to find the property's index; break stops at the
				// first match.
				if (editors[i] == editor) {
					PropertyDescriptor property = properties[i];
					Object value = editor.getValue();
					values[i] = value;
					Method setter = property.getWriteMethod();
					if (setter != null) {
						try {
							setter.invoke(targetBean, value);
						} catch (InvocationTargetException ite) {
							ite.printStackTrace();
							ite.getTargetException().printStackTrace();
							ErrorManager.showError("Error while updating Value", ErrorManager.IGNORABLEWARNING, ite);
						} catch (Throwable t) {
							ErrorManager.showError("Error while updating Value", ErrorManager.IGNORABLEWARNING, t);
						}
						// The canvas paints the editor's value, so it is repainted after a
						// successful or failed set.
						if (views[i] != null && views[i] instanceof PropertyCanvas) {
							views[i].repaint();
						}
					}

					break;
				}
			}

			//	Check whether other properties have changed and update their displays accordingly.

			for (int j = 0; j < properties.length; j++) {
				try {
					if (editors[j] == null || views[j] == null) {
						continue;
					}
					Method getter = properties[j].getReadMethod();
					if (getter == null) {
						continue;
					}

					Object value = null;
					try {
						value = getter.invoke(targetBean);
					} catch (InvocationTargetException ite) {
						ite.getTargetException().printStackTrace();
						continue;
					}

					// Null values never propagate, and an equal value causes no update.
					if (value != null && (!value.equals(values[j]))) {
						values[j] = value;
						if (editors[j] != null) {
							// The source editor already holds the value, so it is not reset, which
							// would otherwise feed its own change back into it.
							if (editor != editors[j]) {
								editors[j].setValue(value);
							}
						}
						if (views[j] != null) {
							views[j].repaint();
						}
					}
				} catch (Throwable t) {
					ErrorManager.showError("Error while updating Value", ErrorManager.IGNORABLEWARNING, t);
					continue;
				}
			}
		}

	}

}

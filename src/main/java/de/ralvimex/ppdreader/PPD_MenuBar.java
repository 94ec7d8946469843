/*
 * Builds the application's menu bar with three menus (PPD, Device and Setting), whose labels are
 * looked up by key through the mediator's PPD_Parameter. Each menu item gets its own listener
 * object, constructed with the same mediator, so every menu action is routed back through that
 * shared mediator. Some items are created disabled, so the bar starts with only part of its
 * actions available.
 */
package de.ralvimex.ppdreader;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

class PPD_MenuBar extends JMenuBar {
    private static String rcsID = 
      "$Id: PPD_MenuBar.java,v 1.15 2000-07-12 16:17:00 jdoe Exp $";

    /**
     * Menus, items and listeners are kept in package-private fields, so other classes in this
     * package can reach them after construction, for example to change which items are enabled.
     */
    JMenu ppdMenu, deviceMenu, settingMenu;
    JMenuItem ppdReadMenuItem;
    JMenuItem deviceReadMenuItem, deviceSaveMenuItem, deviceSaveAsMenuItem;
    JMenuItem deviceDeleteMenuItem;
    JMenuItem settingReadMenuItem, settingSaveMenuItem, settingSaveAsMenuItem;
    JMenuItem settingDeleteMenuItem;
    /**
     * Each listener is attached to exactly one menu item.
     */
    MenuDeviceInstall deviceInstallMenu;
    MenuDeviceSave    deviceSaveMenu;
    MenuDeviceSaveAs  deviceSaveAsMenu;
    MenuDeviceRead    deviceReadMenu;
    MenuDeviceDelete  deviceDeleteMenu;
    MenuSettingSave   settingSaveMenu;
    MenuSettingSaveAs settingSaveAsMenu;
    MenuSettingRead   settingReadMenu;
    MenuSettingDelete settingDeleteMenu;
    
    /**
     * The mediator is dereferenced at once, so it must be non-null and must return a non-null
     * parameter object.
     */
    PPD_MenuBar(PPD_ReaderMediator mediator) {
        PPD_Parameter parameter = mediator.getPPD_Parameter();

        // PPD Menu
        ppdMenu = new JMenu(parameter.getMessageText("MenuPPD.title"));
        // The listener is created before its item so it can be attached as soon as the item
        // exists.
        deviceInstallMenu = new MenuDeviceInstall(mediator);
   
        ppdReadMenuItem = new JMenuItem(parameter.getMessageText("MenuPPD.install"));
        ppdReadMenuItem.addActionListener(deviceInstallMenu);
        ppdMenu.add(ppdReadMenuItem);
        // The order of the add calls fixes the left-to-right order of the menus: PPD, then Device,
        // then Setting.
        add(ppdMenu);
        
        // Device Menu
        deviceMenu = new JMenu(parameter.getMessageText("MenuDevice.title")); 

        deviceReadMenu = new MenuDeviceRead(mediator);
        deviceReadMenuItem = new JMenuItem(parameter.getMessageText("MenuDevice.read"));
        deviceReadMenuItem.addActionListener(deviceReadMenu);
        deviceMenu.add(deviceReadMenuItem);

        deviceSaveMenu = new MenuDeviceSave(mediator);
        deviceSaveMenuItem = new JMenuItem(parameter.getMessageText("MenuDevice.save"));
        deviceSaveMenuItem.addActionListener(deviceSaveMenu);
        // Save starts disabled and this constructor never enables it.
        deviceSaveMenuItem.setEnabled(false);
        deviceMenu.add(deviceSaveMenuItem);

        deviceSaveAsMenu = new MenuDeviceSaveAs(mediator);
        deviceSaveAsMenuItem = new JMenuItem(parameter.getMessageText("MenuDevice.saveAs"));
        deviceSaveAsMenuItem.addActionListener(deviceSaveAsMenu);
        deviceSaveAsMenuItem.setEnabled(false);
        deviceMenu.add(deviceSaveAsMenuItem);

        deviceDeleteMenu = new MenuDeviceDelete(mediator);
        deviceDeleteMenuItem = new JMenuItem(parameter.getMessageText("MenuDevice.delete"));
        deviceDeleteMenuItem.addActionListener(deviceDeleteMenu);
        // Delete is added enabled, unlike Save and Save As.
        deviceMenu.add(deviceDeleteMenuItem);

        add(deviceMenu);
        
        // Setting Menu
        settingMenu = new JMenu(parameter.getMessageText("MenuSetting.title"));

        settingReadMenu = new MenuSettingRead(mediator);
        settingReadMenuItem = new JMenuItem(parameter.getMessageText("MenuSetting.read"));
        settingReadMenuItem.addActionListener(settingReadMenu);
        // In the Setting menu, every item except Delete starts disabled, including Read.
        settingReadMenuItem.setEnabled(false);
        settingMenu.add(settingReadMenuItem);

        settingSaveMenu = new MenuSettingSave(mediator);
        settingSaveMenuItem = new JMenuItem(parameter.getMessageText("MenuSetting.save"));
        settingSaveMenuItem.addActionListener(settingSaveMenu);
        settingSaveMenuItem.setEnabled(false);
        settingMenu.add(settingSaveMenuItem);

        settingSaveAsMenu = new MenuSettingSaveAs(mediator);
        settingSaveAsMenuItem = new JMenuItem(parameter.getMessageText("MenuSetting.saveAs"));
        settingSaveAsMenuItem.addActionListener(settingSaveAsMenu);
        settingSaveAsMenuItem.setEnabled(false);
        settingMenu.add(settingSaveAsMenuItem);
        
        settingDeleteMenu = new MenuSettingDelete(mediator);
        settingDeleteMenuItem = new JMenuItem(parameter.getMessageText("MenuSetting.delete"));
        settingDeleteMenuItem.addActionListener(settingDeleteMenu);
        settingMenu.add(settingDeleteMenuItem);

        add(settingMenu);
    }
}

/*
 * Builds the Swing window of the EgraBox simulator and mirrors the simulator's shared static state
 * into it. The constructor places three titled panels (engraving state, logging levels, data
 * throughput) side by side below the common LaserControlWindow content. It wires the combo boxes
 * to the simulator's log handler levels and the checkbox to the engrave-to-files flag in
 * EgraBoxSimulator.myState. update() rebuilds every label from that same state object and also
 * resets the checkbox from it, so the state holds the flag rather than the widget. onClose()
 * refuses to close until LaserControl reports that its initialization has finished.
 */
package de.ralvimex.lasercontrol.simulators.egrabox;

import de.ralvimex.lasercontrol.Configuration;
import de.ralvimex.lasercontrol.LaserControl;
import de.ralvimex.lasercontrol.LaserControlWindow;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class EgraBoxSimulatorWindow extends LaserControlWindow 
{
  /**
   * Singleton simulator whose log handlers, logger and closeWindow flag this window reads and
   * writes; the engraving figures come from the static EgraBoxSimulator.myState instead.
   */
  EgraBoxSimulator mySimulator = EgraBoxSimulator.getInstance();
  
  
  public JLabel engravingState;
  public JLabel bufferState;
  public JLabel advancePosition;
  public JLabel focusPosition;
  public JLabel advanceTicksPerRotation;
  public JCheckBox engravingToFiles;
  
  public JLabel currentEngravingSpeed;
  public JLabel averageEngravingSpeed;
  public JLabel minimumEngravingSpeed;
  public JLabel processedBuffers;

  protected EgraBoxSimulatorWindow() throws IOException
  {
    super("EgraBox-Simulator", 20);
    
    JPanel statePanel = new JPanel();
    statePanel.setBorder(BorderFactory.createTitledBorder("engraving state"));
    statePanel.setLayout(new GridBagLayout());
    
    // One constraints object is reused for every cell in all three panels; GridBagLayout keeps its
    // own copy at each add, so only gridx and gridy need changing between adds.
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.HORIZONTAL;

    this.engravingState = new JLabel("not yet initialized");
    c.gridx = 0;
    c.gridy = 0;
    statePanel.add(this.engravingState, c);

    this.bufferState = new JLabel("buffer not initialized");
    c.gridx = 0;
    c.gridy = 1;
    statePanel.add(this.bufferState, c);

    this.advancePosition = new JLabel("advance pos not yet initialized");
    c.gridx = 0;
    c.gridy = 2;
    statePanel.add(this.advancePosition, c);

    this.focusPosition = new JLabel("focus pos not yet initialized");
    c.gridx = 0;
    c.gridy = 3;
    statePanel.add(this.focusPosition, c);
    
    this.advanceTicksPerRotation = new JLabel("advance not yet initialized");
    c.gridx = 0;
    c.gridy = 4;
    statePanel.add(this.advanceTicksPerRotation, c);
    
    // logging
    final Level[] logLevelList = { Level.FINE, Level.INFO, Level.WARNING, Level.SEVERE };
    final JComboBox logLevelWindow = new JComboBox(logLevelList);
    final JComboBox logLevelFile = new JComboBox(logLevelList);
    // The initial selections are made before the listeners are attached, so they fire no listener
    // and leave the handlers' levels unchanged.
    logLevelWindow.setSelectedItem(EgraBoxSimulator.LOG_WINDOW_LEVEL);
    logLevelFile.setSelectedItem(EgraBoxSimulator.LOG_FILE_LEVEL);
    logLevelWindow.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        JComboBox combo = (JComboBox) e.getSource();
        Level level = (Level) combo.getSelectedItem();
        // While the handler is still null the choice does nothing, and nothing in this window
        // applies it again once the handler exists.
        if (mySimulator.logWindowHandler != null) mySimulator.logWindowHandler.setLevel(level);
      }
    });
    logLevelFile.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        JComboBox combo = (JComboBox) e.getSource();
        Level level = (Level) combo.getSelectedItem();
        if (mySimulator.logFileHandler != null) mySimulator.logFileHandler.setLevel(level);
      }
    });
    JPanel logLevelPanel = new JPanel();
    logLevelPanel.setBorder(BorderFactory.createTitledBorder("logging"));
    logLevelPanel.setLayout(new GridBagLayout());
    JLabel logLabelWindow = new JLabel("Window-Log-Level:");
    JLabel logLabelFile = new JLabel("File-Log-Level:");
    c.gridx = 0;
    c.gridy = 0;
    logLevelPanel.add(logLabelWindow, c);
    c.gridx = 1;
    c.gridy = 0;
    logLevelPanel.add(logLevelWindow, c);
    c.gridx = 0;
    c.gridy = 1;
    logLevelPanel.add(logLabelFile, c);
    c.gridx = 1;
    c.gridy = 1;
    logLevelPanel.add(logLevelFile, c);

    JPanel speedMeasurementPanel = new JPanel();
    speedMeasurementPanel.setBorder(BorderFactory.createTitledBorder("data throughput"));
    speedMeasurementPanel.setLayout(new GridBagLayout());
    
    this.engravingToFiles = new JCheckBox("Engraving to files");
    this.engravingToFiles.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        JCheckBox box = (JCheckBox) e.getSource();
        // Writes straight into the shared state; update() later copies the same field back into
        // the box.
        EgraBoxSimulator.myState.engraveToFiles = box.isSelected();
      }
    });
    
    
    this.currentEngravingSpeed = new JLabel("Current speed: 0 rpm");
    this.averageEngravingSpeed = new JLabel("Average speed: 0 rpm");
    this.minimumEngravingSpeed = new JLabel("Minumum speed: 0 rpm");
    this.processedBuffers = new JLabel("processed Buffers: 0");
    c.gridx = 0;
    c.gridy = 0;
    speedMeasurementPanel.add(this.currentEngravingSpeed, c);

    c.gridx = 0;
    c.gridy = 1;
    speedMeasurementPanel.add(this.averageEngravingSpeed, c);

    c.gridx = 0;
    c.gridy = 2;
    speedMeasurementPanel.add(this.minimumEngravingSpeed, c);

    c.gridx = 0;
    c.gridy = 3;
    speedMeasurementPanel.add(this.processedBuffers, c);

    c.gridx = 0;
    c.gridy = 4;
    speedMeasurementPanel.add(this.engravingToFiles, c);

    
    
    
    
    
    JPanel centerPanel = new JPanel();
    
    GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
    centerPanelLayout.setAutoCreateGaps(true);
    centerPanelLayout.setAutoCreateContainerGaps(true);
    centerPanel.setLayout(centerPanelLayout);
    
    // GroupLayout needs every component placed on both axes: horizontally the three panels follow
    // each other, and vertically they share one parallel group, which gives a single row.
    centerPanelLayout.setHorizontalGroup(centerPanelLayout.createSequentialGroup()
        .addComponent(statePanel)
        .addComponent(logLevelPanel)
        .addComponent(speedMeasurementPanel));
    
    centerPanelLayout.setVerticalGroup(centerPanelLayout.createSequentialGroup()
        .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(statePanel)
            .addComponent(logLevelPanel)
            .addComponent(speedMeasurementPanel)));

    centerPanel.add(statePanel);
    centerPanel.add(logLevelPanel);
    centerPanel.add(speedMeasurementPanel);
    
    
    this.frame.getContentPane().setLayout(new BorderLayout());
    this.frame.add(this.getLaserControlWindowContent(), BorderLayout.NORTH);
    this.frame.add(centerPanel, BorderLayout.CENTER);
    
    // Called only after the common controls (north) and the simulator panels (center) have both
    // been added to the frame.
    this.finishWindowCreation();
  }
  
  @Override
  protected void onClose()
  {
    // Closing is only allowed after LaserControl has finished initializing; before that the
    // attempt is only logged as a warning and the window stays open.
    if (LaserControl.getInitializationFinished())
    {
      // The flag is set first, then LaserControl and this window are terminated, in that order.
      mySimulator.closeWindow = true;
      LaserControl.getInstance().terminate();
      this.terminate();
    }
    else
    {
      mySimulator.logger.warning("Initialization in progress. Can't close window now!");
    }
  }
  
  @Override
  protected void update()
  {
    EgraBoxSimulatorState myState = EgraBoxSimulator.myState;
    
    // stateText
    String stateText = myState.plotState.toString();
    // Only one movement is reported, with focus taking priority over advance and advance over a
    // speed change; a negative target means no move of that axis is pending. Example:
    // focusToPosition -1, advanceToPosition 400 and advancePosition 120.7 give "<plotState> moving
    // advance from 120 to 400".
    if (myState.focusToPosition >= 0)
    {
      stateText += " moving focus from " + (long) myState.focusPosition + " to " + myState.focusToPosition;
    }
    else if (myState.advanceToPosition >= 0)
    {
      stateText += " moving advance from " + (long) myState.advancePosition + " to " + myState.advanceToPosition;
    }
    else if (myState.currentRotations != myState.targetRotations)
    {
      stateText += " changing rotations from " + (long) myState.currentRotations + " to " + (long) myState.targetRotations;
    }
    this.engravingState.setText(stateText);
    
    // bufferState
    if (myState.buffers == null)
    {
      this.bufferState.setText("buffer not initialized");
    }
    else
    {
      StringBuilder sb = new StringBuilder(28);
      // The filled count is the total minus the free buffers; with a MAX_BUFFERS of 16 and 10 free
      // buffers this reads "6/16 buffers filled".
      sb.append(EgraBoxSimulatorState.MAX_BUFFERS - myState.countFreeBuffers);
      sb.append('/');
      sb.append(EgraBoxSimulatorState.MAX_BUFFERS);
      sb.append(" buffers filled");
      this.bufferState.setText(sb.toString());
    }
    
    // advance
    StringBuilder sb = new StringBuilder(50);
    sb.append("advance pos: ");
    sb.append((long) myState.advancePosition);
    double advanceStepSize = Configuration.getInstance().getAdvanceStepSize();
    // The millimetre figure is shown only for a positive step size, and the position is first
    // truncated to whole steps, so 2500.8 steps at 2.0 µm give 2500 * 2.0 / 1000 = 5.0mm.
    if (advanceStepSize > 0)
    {
      // advanceStepSize is in \u00b5m
      sb.append(" (");
      sb.append(((long) myState.advancePosition)* advanceStepSize / 1000.0);
      sb.append("mm)");
    }
    this.advancePosition.setText(sb.toString());
    
    // focus
    sb.delete(0, sb.length());
    sb.append("focus pos: ");
    sb.append((long) myState.focusPosition);
    double focusStepSize = Configuration.getInstance().getFocusStepSize();
    if (focusStepSize > 0)
    {
      // focusStepSize is in \u00b5m
      sb.append(" (");
      sb.append(((long) myState.focusPosition)* focusStepSize / 1000.0);
      sb.append("mm)");
    }
    this.focusPosition.setText(sb.toString());
    
    sb.delete(0, sb.length());
    sb.append("advance per rotation: ");
    // Rounds ticks times step size to three decimals, without the positive-step check used above;
    // 2.5 ticks at 1.2 µm give round(3000.0)/1000.0 = 3.0µm, and a step size of 0 shows 0.0µm.
    sb.append(Math.round(myState.advanceTicksPerRotation * advanceStepSize * 1000) / 1000.0);
    sb.append("\u00b5m");
    this.advanceTicksPerRotation.setText(sb.toString());
    
    // metrics
    double currentTimeForABuffer = myState.timeBetweenLastMeasurements/128.0;
    double averageTimeForABuffer = 0;
    if (myState.buffersProcessed > 0)
    {
      averageTimeForABuffer = (double)myState.timeTotal / myState.buffersProcessedCurrentBlock;
    }
    double maximumTimeForABuffer = myState.maximumTimeBetweenMeasurements/128.0;
    
    long currentSpeed = 0;
    long averageSpeed = 0;
    long minimumSpeed = 0;
    // Each speed is 60 * 1000 / time and stays 0 when the time is not positive, which also avoids
    // a division by zero; a time of 500 gives 120 rpm.
    if (currentTimeForABuffer > 0)
    {
    	currentSpeed = (long) (60 * 1000.0/currentTimeForABuffer);
    }
    if (averageTimeForABuffer > 0)
    {
    	averageSpeed = (long) (60 * 1000.0/averageTimeForABuffer);
    }
    if (maximumTimeForABuffer > 0)
    {
    	minimumSpeed = (long) (60 * 1000.0/maximumTimeForABuffer);
    }
    this.currentEngravingSpeed.setText("Current speed: " + currentSpeed + " rpm");
    this.averageEngravingSpeed.setText("Average speed: " + averageSpeed + " rpm");
    this.minimumEngravingSpeed.setText("Minumum speed: " + minimumSpeed + " rpm");
    this.processedBuffers.setText("processed buffers: " + myState.buffersProcessedCurrentBlock);
    
    // Re-syncs the checkbox from the shared flag on every update, so a change made to the state
    // elsewhere shows up here as well.
    this.engravingToFiles.setSelected(EgraBoxSimulator.myState.engraveToFiles);
    
    
    
  }

}

/*
 * Displays a simulator's signals and two analog set-points in a window. update() reads every
 * digital bit from the simulator's SimpleProcessImage, passes it through the Configuration
 * conversion for that signal number and shows it on the matching signal widget. It then scales two
 * output registers into rotation and lamp-current text. Button presses go back to the simulator as
 * complemented input values, and closing the window terminates the simulator.
 */
package de.ralvimex.lasercontrol.simulators.machine;

import de.ralvimex.lasercontrol.Beckhoff;
import de.ralvimex.lasercontrol.Configuration;
import de.ralvimex.lasercontrol.LaserControlSignalWindow;
import de.ralvimex.lasercontrol.configuration.RangeConfiguration;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.wimpi.modbus.procimg.SimpleProcessImage;

/**
 * This class displays a graphical window showing the current signals
 * of a MachineSimulator.
 */
public class MachineSimulatorWindow extends LaserControlSignalWindow{
    MachineSimulator mySimulator;
    JLabel rotationsLabel;
    JLabel laserLampCurrentLabel;
    JPanel labelPanel;
    
    protected MachineSimulatorWindow(MachineSimulator simulator){
    	super("MachineSimulator", 12, true, false);
    	mySimulator = simulator;
    	
    	rotationsLabel = new JLabel("target rotations: -");
    	rotationsLabel.setFont(myFontPlain);

    	laserLampCurrentLabel = new JLabel("target laser lamp current: -");
    	laserLampCurrentLabel.setFont(myFontPlain);
    	
    	labelPanel = new JPanel();
    	labelPanel.setLayout(new BorderLayout());
    	labelPanel.add(rotationsLabel, BorderLayout.WEST);
    	labelPanel.add(laserLampCurrentLabel, BorderLayout.EAST);
       
	    frame.getContentPane().setLayout(new BorderLayout());
	    frame.add(getLaserControlWindowContent(), BorderLayout.NORTH);
	    frame.add(getLaserControlSignalWindowContent(), BorderLayout.CENTER);
	    frame.add(labelPanel, BorderLayout.SOUTH);
	    
	    // Called only after the three content areas have been added to the frame.
	    finishWindowCreation();
    }

    @Override
    protected void onClose(){
    	// Closing the window also stops the simulator, so the simulator does not outlive its
    	// display.
    	mySimulator.terminate();
    }

    @Override
    protected void update(){
        Configuration config = Configuration.getInstance();
        //update the window to reflect the current state of the process image
        SimpleProcessImage processImage = mySimulator.getProcessImage();
        // Skips the whole refresh while the image has no digital inputs or outputs, so
        // getDigitalIn/getDigitalOut are never indexed on an empty image.
        if(processImage.getDigitalInCount() == 0 || processImage.getDigitalOutCount() == 0) return;
        for(int i = 0; i < allSignals.size(); i++){
            LaserControlSignalWindow.OneSignal oneSignal = allSignals.get(i);
            boolean flag;
            if(oneSignal.inSignal){
            	//input signal
            	flag = processImage.getDigitalIn(oneSignal.signalNumber).isSet();
            	// The raw bit is mapped per signal number by the configuration before display, so
            	// the shown state can differ from the stored bit.
            	flag = config.getConvertedInSignalValue(oneSignal.signalNumber, flag);
            }else{
            	//output signal
            	flag = processImage.getDigitalOut(oneSignal.signalNumber).isSet();
            	flag = config.getConvertedOutSignalValue(oneSignal.signalNumber, flag);
            }
            oneSignal.setSignal(flag);
        }
        
        //update the rotation
        int value = processImage.getRegister(Beckhoff.ADDRESS_OUTPUT_ROTATIONS).getValue();
        RangeConfiguration range = config.getOutputRotationRange();
        double rotations;
        // The register is read as 0..65535, and values above 32767 scale against range.min: 65535
        // gives 0, 49151 gives about 0.5 * min, and 32768 gives min.
        if(value > 32767){
        	rotations = ((65535-value) / 32767.0) * range.min;
        }else{
        	// Values from 0 to 32767 scale linearly against range.max: 16384 gives about 0.5 *
        	// max.
        	rotations = ((value / 32767.0) * range.max);
        }
        String rotationsText = String.format("target rotations: %.3f rpm", rotations);
        rotationsLabel.setText(rotationsText);
        
        //update the laser lamp current
        value = processImage.getRegister(Beckhoff.ADDRESS_OUTPUT_LASER_LAMP_CURRENT).getValue();
        range = config.getOutputLaserLampCurrentRange();
        // Only range.max is used here, so 32767 gives max and 0 gives 0.
        double laserLampCurrent = ((value / 32767.0) * range.max);
        String laserLampCurrentText = String.format("target laser lamp current: %.3f A", laserLampCurrent);
        laserLampCurrentLabel.setText(laserLampCurrentText);
    }
    
    /**
     * This method overrides the default action to set actual input signals.
     * The signals are set to the simulator
     */
    @Override
    protected void oneSignalButtonEvent(int signalNumber, boolean flag){
    	// The simulator receives !flag, so a button reporting true sets the input to false.
    	mySimulator.setInSignal(signalNumber, !flag); //set the complemented value
    }
}

package de.ralvimex.lasercontrol.simulators.egrabox;

import de.ralvimex.lasercontrol.LaserControlThread;
import de.ralvimex.lasercontrol.Logging;
import de.ralvimex.lasercontrol.MachineStatus;

/**
 * Background thread that takes the buffers from the simulator state
 * and writes them to the image.
 */
public class EgraBoxSimulatorEngraver extends LaserControlThread
{
  /** Parent simulator class. */
  private EgraBoxSimulator mySimulator;
  /** Central wrapper for the shared data. */
  private EgraBoxSimulatorState myState;
  /**
   * Constructor starts with the current machine state.
   */
  protected EgraBoxSimulatorEngraver()
  {
    super("EgraBoxSimulatorEngraver");
    // This runs inside the simulator's constructor, where theInstance is already set, so it
    // returns the simulator under construction.
    mySimulator = EgraBoxSimulator.getInstance();
    myState = EgraBoxSimulator.myState;
  }

  /**
   * This Engraver's main loop.
   */
  public void run()
  {
    while (!terminate)
    {
      try
      {
        // The slowlyApplyChanges() method applies pending state changes,
        // and returns false if nothing changes any longer.
        if (myState.slowlyApplyChanges())
        {
          // Only a minimal delay here.
          Thread.sleep(1l);
          continue;
        }

        // Buffers are drawn only while a plot is started, not paused, and in a started or
        // downloaded plot state.
        if (!MachineStatus.pausedPlotStates.contains(myState.plotState) &&
            myState.plotStarted &&
            (MachineStatus.startedPlotStates.contains(myState.plotState) ||
             MachineStatus.downloadedPlotStates.contains(myState.plotState)))
        {
          // The plot ends once the download is complete and no filled buffers remain. The image is
          // closed and the state is set to finished and idle.
          if (myState.plotState == MachineStatus.PlotState.DOWNLOADED &&
              myState.countFilledBuffers() == 0)
          {
            // Everything has been downloaded and plotted: finish the plot.
            myState.closeImage();
            myState.plotState = MachineStatus.PlotState.FINISHED;
            myState.plotStopState = MachineStatus.PlotStopState.INVALID_STATE;
            myState.blockDone = true;
            myState.axialState = MachineStatus.AxialState.IDLE;
            continue; // while loop
          }

          Object nextBuffer = myState.getNextBuffer();

          if (nextBuffer != null)
          {
            // The sign of advanceTicksPerRotation gives the direction: positive selects the FROM_0
            // modes, zero or negative the TO_0 modes.
            if (myState.advanceTicksPerRotation > 0) // moving down
              myState.axialState = myState.spiral ? MachineStatus.AxialState.SPIRAL_FROM_0_MODE : MachineStatus.AxialState.BLOCK_FROM_0_MODE;
            else
              myState.axialState = myState.spiral ? MachineStatus.AxialState.SPIRAL_TO_0_MODE : MachineStatus.AxialState.BLOCK_TO_0_MODE;
          }
          if (nextBuffer == null)
          {
            // Nothing to do, wait until the state wakes us up.
            synchronized (myState)
            {
              // The engraver waits on myState's monitor. The processor calls wakeUp() after every
              // request.
              if (myState.countFilledBuffers() == 0)
                myState.wait();
            }
          }
          else if (nextBuffer instanceof Integer)
          {
            // An Integer is an absolute advance position to skip to. In block mode it is accepted
            // only after a block has finished.
            if (!myState.blockDone && !myState.spiral)
              throw new Exception("Error: Skip while the blockDone flag is not set!");

            // Advance to the correct position.
            long advancePosition = (Integer)nextBuffer;

            // For example, target 1000, current 400 and 200 ticks per rotation give 3 skips.
            long skips = Math.round(Math.abs((advancePosition - myState.advancePosition)/myState.advanceTicksPerRotation));
            for (int i = 0; i < skips; i++)
            {
              // The very first skip moves the position without writing skip lines to the image.
              if (!myState.firstSkip)
                myState.writeSkipToImage();
              myState.advancePosition += myState.advanceTicksPerRotation;
            }
            // The position is set to the exact target, so rounding in the skip count never carries
            // over.
            myState.advancePosition = advancePosition;
            myState.firstSkip = false;
          }
          else if (nextBuffer instanceof EgraBoxSimulatorState.Buffer)
          {
            // Actually write the plotted data.
            EgraBoxSimulatorState.Buffer buffer = (EgraBoxSimulatorState.Buffer)nextBuffer;
            myState.writeBufferToImage(buffer.buffer, true);

            if (myState.spiral || buffer.blockDone)
            {
              // Only advance in spiral mode, or if a block was finished.
              myState.advancePosition += myState.advanceTicksPerRotation;
            }

            myState.buffersProcessed++;

            if (!myState.spiral)
              myState.blockDone = buffer.blockDone;

            int filledBuffers = myState.countFilledBuffers();
            // The fewer buffers are filled, the longer we wait for new data:
            if (filledBuffers < 5)
            {
              // The wait grows as the buffers drain: 0 filled gives 150 ms, 4 gives 30 ms, and 5
              // or more gives none.
              try
              { Thread.sleep(30*(5-filledBuffers)); }
              catch (InterruptedException e) { }
            }
          }
          else
            throw new Exception("Internal error: getNextBuffer() returned an unexpected data type " + nextBuffer.getClass());

          if (myState.countFilledBuffers() == 0)
            // All the buffers have been processed by the simulator.
            myState.allBuffersPlotted = true;
          continue;
        }

        // Nothing to process, sleep for a while.
        Thread.sleep(1000l);
        // A paused plot is reported as waiting for continue only after an idle pass.
        if (MachineStatus.pausedPlotStates.contains(myState.plotState))
          myState.plotStopState = MachineStatus.PlotStopState.WAIT_FOR_CONTINUE;

      }
      catch (InterruptedException e) {
        // Just skip on, no further action needed.
      }
      catch (Exception e)
      {
        // Log any other exception and go on.
        String msg = "An uncaught exception killed simulator engraver thread: " + e;
        // Each error is logged and the main loop keeps running.
        mySimulator.logger.severe(msg);
        Logging.getLogger().severe(msg);
      }

    } // end while mainloop
    close();
  }
}

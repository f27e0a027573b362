/*
 * Drives a simulation run of the solution from the JavaFX side. It builds the memory image, hands
 * the hardware to a daemon Fetch thread, and steers that thread through the shared
 * ThreadCommunication flags and semaphore. Stops are reported through setExaminable and errors
 * through handleHardwareException, which hop to the FX thread before touching breakpoints or the
 * GUI. Breakpoint marks in code files are kept in bkpts and cleared at every state change.
 */
package gcpu.simulator;

import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Examinable;
import gcpu.backend.assembler.Fetch;
import gcpu.backend.assembler.Mif;
import gcpu.backend.assembler.ThreadCommunication;
import gcpu.backend.assembler.Token;
import gcpu.backend.hardware.HardwareException;
import gcpu.frontend.GuiFacade;
import gcpu.project.CodeFile;
import gcpu.project.Solution;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javafx.application.Platform;

public class Simulate implements Examinable {
	
	private final Solution solution;
	private final GuiFacade facade;
	
	private ThreadCommunication itc;
	private HardwareExtension hardware;
	private Mif mif;
	
	private List<ActiveBreakPoint> bkpts;
	private int apparentPC;
	private boolean atBreakpoint;
	
	public Simulate(Solution solution, GuiFacade facade) {
		this.solution	 = solution;
		this.facade  = facade;
		
		itc = new ThreadCommunication();
		hardware = solution.hardwareFactory();
		bkpts = new ArrayList<ActiveBreakPoint>();
		atBreakpoint = false;
		apparentPC = 0;
	}
	
	public int getApparentProgramCounter() {
		return apparentPC;
	}
	
	public void clearBkpts() {
		// Copies before clearing, so the loop walks a snapshot while bkpts is already empty.
		List<ActiveBreakPoint> toClear = new ArrayList<ActiveBreakPoint>(bkpts);
		bkpts.clear();
		for(ActiveBreakPoint b : toClear) {
			for(int line : b.getLines()) {
				b.file.clearBreakpoint(line);
			}
		}
	}
	
	public boolean atBreakpoint() {
		return atBreakpoint;
	}
	
	public List<List<Token>> getAllActiveBreakPoints(CodeFile toTest) {
		List<List<Token>> toReturn = new ArrayList<List<Token>>();
		
		for(ActiveBreakPoint entry : bkpts) {
			if(entry.file == toTest) {
				toReturn.add(entry.token);
			}
		}
		
		return toReturn;
	}
	
	public TreeSet<Integer> getActiveBreakPoints(CodeFile toTest) {
		for(ActiveBreakPoint entry : bkpts) {
			// Files are matched by identity and only the first matching entry counts; null means
			// the file has no stop mark.
			if(entry.file == toTest) {
				return entry.getLines();
			}
		}
		
		return null;
	}
	
	public void preBuild() {
		facade.disableBuild();
		solution.disableEditors();
	}
	
	public boolean buildable() {
		if(solution.isBuildable()) {
			if(solution.build(facade)) {
				// Only a successful build leads to the simulation image; mif is kept for
				// breakpoint addresses and hit processing.
				mif = solution.simulationBuild(facade, hardware);
				return mif != null;
			}
			return false;
		} else {
			mif = solution.simulationBuild(facade, hardware);
			return mif != null;
		}
	}
	
	public int evaluateExpression(String expression) throws AssemblerException {
		return solution.evaluateExpression(facade, expression, hardware);
	}
	
	public HardwareExtension getSimulationHardware() {
		return hardware;
	}
	
	public void postBuild() {
		Platform.runLater(() -> {
			clearBkpts();
		});
		solution.enableEditors();
		solution.scheduleHints();
	}
	
	public void start() {
		atBreakpoint = false;
		Platform.runLater(() -> {
			clearBkpts();
		});
		Thread fetchThread = new Thread(new Fetch(hardware, this, itc));
		fetchThread.setDaemon(true);
		fetchThread.start();
	}
	
	public void buildBreakpoints() {
		List<Integer> breakpointMemoryAddress = solution.getBreakpointAddresses(mif);
		
		// Locked on the shared set so its contents are swapped as a whole for the addresses of the
		// current image.
		synchronized(itc.breakpoints) {
			itc.breakpoints.clear();
			itc.breakpoints.addAll(breakpointMemoryAddress);
		}
	}
	
	public void pause() {
		atBreakpoint = false;
		Platform.runLater(() -> {
			clearBkpts();
		});
		// Only raises the flag; unlike continue, step and stop, no permit is released here.
		itc.shouldBlock = true;
	}
	
	public void continueBreakpoint() {
		atBreakpoint = false;
		Platform.runLater(() -> {
			clearBkpts();
		});
		itc.shouldBlock = false;
		// One permit wakes the waiting fetch thread after the block flag is cleared.
		itc.sem.release();
	}
	
	public void step() {
		atBreakpoint = false;
		Platform.runLater(() -> {
			clearBkpts();
		});
		itc.step = true;
		itc.sem.release();
	}

	public void stop() {
		atBreakpoint = false;
		Platform.runLater(() -> {
			clearBkpts();
		});
		itc.shouldKill = true;
		// The permit lets a waiting thread wake up and see the kill flag.
		itc.sem.release();
		facade.addMessage("Simulation terminated.");
		postBuild();
		facade.endSimulation();
	}

	@Override
	public void setExaminable(int i) {
		// Runs on the FX thread, so the calling thread never touches the GUI or the breakpoint
		// list directly.
		Platform.runLater(() -> {
			apparentPC = i;
			atBreakpoint = true;
			clearBkpts();
			facade.enableBreakedTools();
			solution.processHitBreakpoint(i, hardware, mif, facade, bkpts);			
		});
	}
	
	public void setApparentPC(int newValue) {
		this.apparentPC = newValue;
	}
	
	@Override
	public void handleHardwareException(HardwareException e) {
		Platform.runLater(() -> {
			facade.addError("Hardware Exception: " + e.getMessage());
			facade.addError("\tat address: " + e.address);
			// Stops the run on the FX thread, after both error lines are shown.
			stop();
		});
	}
	
}

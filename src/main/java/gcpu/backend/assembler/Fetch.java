package gcpu.backend.assembler;

import gcpu.backend.grammar.Grammar;
import gcpu.backend.hardware.GCPU;
import gcpu.backend.hardware.HardwareException;
import gcpu.backend.instructions.Instruction;

import java.util.ArrayList;

/**
 * Class description: This class keeps track of the status of the machine during execution, checking for breakpoints and threading
 * an internal task to support continuous execution of the loaded program
 *
 */

public class Fetch implements Runnable
{
    protected GCPU hardware;
    protected Examinable doExamine;
    protected ThreadCommunication itc;

    public Fetch(GCPU gcpu, Examinable doExamine, ThreadCommunication itc)
    {
        this.hardware = gcpu;
        this.doExamine = doExamine;
        this.itc = itc;
    }

    //fetches an opcode and the associated information, returning an Instruction object to execute later
    public static Instruction fetch(GCPU hardware) throws HardwareException
    {
        //save the PC, we will need this for later for error messaging
        int pc = hardware.getProgramCounter();
        //get the opcode as an unsigned value
        int opCode = hardware.decodeByte().toUnsignedInt();
        //try every operator method
        for(Instruction operator : Grammar.instructions)
        {
            //if the given operator matches the opcode
            if(operator.opCodeMatch(opCode))
            {
                //decode the instruction at this code
                return operator.decode(hardware);
            }
        }
        //if we cannot decode the opcode, and we have exhausted all options, throw an exception
        throw new HardwareException("Could not decode opcode: " + opCode, new ArrayList<>(), pc);
    }

    /*
    Method Description: blocks the fetch during execution
     */
    public void block(int pc)
    {
        // shouldBlock is cleared first so that one request blocks only once. isBlocked is set
        // before the listener is told, so it sees the blocked state. acquire then waits until
        // another thread releases the semaphore.
        try
        {
            //set to false so we do not get re-blocked
            itc.shouldBlock = false;
            //set to true so our interface updates
            itc.isBlocked = true;
            sendReady(pc);
            //sleep forever, this will be woken up at some point by another thread (the interface)
            itc.sem.acquire();
            //woken up, we're no longer blocked
            itc.isBlocked = false;
        }
        catch(InterruptedException e)
        {
            // Re-arms blocking so that the next run stops again immediately.
            itc.shouldBlock = true;
            throw new RuntimeException(e);
        }
    }

    public void sendReady(int pc)
    {
        doExamine.setExaminable(pc);
    }

    /**
     * Method description: fetches and executes instructions until told to stop, blocking at breakpoints and when stepping
     *
     */
    public void run()
    {
        //is being executed on another thread - cannot pass exceptions back the normal way, use the Examinable object to report up the stack
        do {
            // True only right after resuming at an unchanged PC, so the breakpoint that caused the
            // stop does not block again at once.
            boolean breakPointed = false;

            //if we're supposed to be blocking
            if(itc.shouldBlock) {
                //save where we shouldBlock from with the hardware's program counter
                int runningPC = hardware.getProgramCounter();
                //block until we are woken up from another thread, with the current running location given by runningPC
                block(runningPC);
                //woke up from another thread
                //this flags us to not stop at every address, only the initial one, that way we don't block immediately after unblocking
                breakPointed = true;
                //check to make sure our PC did not change while we were sleeping
                if(hardware.getProgramCounter() != runningPC)
                    //if it did, we want to check the next memory for an address
                    breakPointed = false;
            }
            Instruction instruction;
            //the address we will decode the instruction from
            int location = hardware.getProgramCounter();
            // fetch moves the PC past the whole instruction, so location..nextLocation-1 spans
            // every byte of it.
            try {
                //fetch an instruction
                instruction = fetch(hardware);
            }
            //if there was an error with this instruction
            catch(HardwareException e)
            {
                //inform our associated examinable
                doExamine.handleHardwareException(e);
                //stop operation completely
                return;
            }
            //grab our new pc position
            int nextLocation = hardware.getProgramCounter();

            //if this is not the first instruction we are executing (if it's a continue)
            if (!breakPointed) {
                // A breakpoint on any byte of the instruction, including operand bytes, stops
                // execution before it runs. The set is locked because another thread edits it.
                boolean shouldBreak = false;
                //check all our breakpoints
                synchronized (itc.breakpoints) {
                    //goes through all memory between here (location) and our next location (nextLocation)
                    //if any of these memory locations contain a breakpoint flag
                    for (int i = location; i < nextLocation; i++) {
                        if (itc.breakpoints.contains(i)) {
                            //this flags us to break
                            shouldBreak = true;
                            break;
                        }
                    }
                }
                //if we need to shouldBlock
                if (shouldBreak) {
                    //block from the given location
                    block(location);
                }
            }
            //if we're stepping through instructions manually
            if (itc.step) {
                //we only want to block once then need to redetect a new step to block again
                itc.step = false;
                // Makes the next loop pass block before the following instruction; this gives one
                // instruction per step.
                itc.shouldBlock = true;
            }
            //execute the instruction
            try {
                // Runs only after the breakpoint check, so a stop always happens before the
                // instruction takes effect.
                instruction.execute(hardware);
            }
            catch (HardwareException e)
            {
                //an error occured, inform our associated examinable
                doExamine.handleHardwareException(e);
                //completely stop operation
                return;
            }
        } while (!itc.shouldKill); //while we're not told to exit completely
        // Reset so the same ThreadCommunication can start a new run. A kill is seen only after an
        // instruction executes, and the error returns above skip this reset.
        itc.shouldKill = false;
    }
}

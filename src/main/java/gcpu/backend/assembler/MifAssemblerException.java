package gcpu.backend.assembler;

import java.util.List;

/**
 * Exceptions thrown by parsing Intel FPGA MIF file
 */
public class MifAssemblerException extends AssemblerException {

    // File giving rise to exception
    private int fileNo;

    /**
     * Constructor to produce a new exception given an error message and error procedence
     * @param message - message describing the error
     * @param source - token where the exception was encountered
     */
    public MifAssemblerException(int fileNo, String message, Token source) {
        // File number is 0 for the ROM file and 1 for the RAM file, as Mif passes them.
        super(message, source);
        this.fileNo = fileNo;
    }

    /**
     * Constructor to create a new MifAssemblerException from a generic one by adding a file number
     *
     * @param fileNo - file giving rise to exception
     * @param ae - exception to copy data from
     */
    public MifAssemblerException(int fileNo, AssemblerException ae) {
        // Only the message and source are carried over. The original exception is not attached as
        // the cause.
        super(ae.getMessage(), ae.source);
        this.fileNo = fileNo;
    }

    /**
     * Constructor for suspected multiple sources for error
     * @param message - message describing the error
     * @param sources - list of sources for the error
     */
    public MifAssemblerException(int fileNo, String message, Token[] sources) {
        super(message, sources);
        this.fileNo = fileNo;
    }

    /**
     * Constructor for suspected multiple sources for error
     * @param message - message describing the error
     * @param sources - list of sources for the error
     */
    public MifAssemblerException(int fileNo, String message, List<Token> sources) {
        // Mif also passes an empty list here when there is no source token to report.
        super(message, sources);
        this.fileNo = fileNo;
    }

    /**
     * Gets the file number that encountered the exception
     * @return an integer - 0 for ROM, 1 for RAM
     */
    public int getFileNo() {
        return fileNo;
    }
}

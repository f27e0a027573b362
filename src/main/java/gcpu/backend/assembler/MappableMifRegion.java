/*
 * Pairs a file number with a list of source tokens, keeping the given list reference rather than a
 * copy.
 */
package gcpu.backend.assembler;

import java.util.List;

class MappableMifRegion
{
    private int fileNo;
    private List<Token> source;

    public MappableMifRegion(int fileNo, List<Token> source)
    {
        this.fileNo = fileNo;
        this.source = source;
    }

    public int getFileNo()
    {
        return fileNo;
    }

    public List<Token> getSource()
    {
        return source;
    }
}

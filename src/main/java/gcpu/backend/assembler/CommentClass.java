/*
 * Keeps a list of memory regions, each tied to the source tokens that produced it, and answers
 * lookups by address or by source line. addComment builds the regions. The address lookups scan
 * the list in its current order and return the first region that covers the address. Because print
 * sorts the list in place by low address, a call to print can change which overlapping region a
 * later lookup finds.
 */
package gcpu.backend.assembler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class CommentClass
{
    private List<MappedMemoryRegion> comments;

    public CommentClass()
    {
        comments = new ArrayList<>();
    }

    public void print()
    {
        Collections.sort(comments);
        for(MappedMemoryRegion mappedMemoryRegion : comments)
        {
            System.out.println(mappedMemoryRegion.region.low + "-" + mappedMemoryRegion.region.high + "\t" + mappedMemoryRegion);
        }
    }

    /**
     * The HashSet drops duplicate tokens but loses their order, so the sort restores a fixed order
     * based on Token's own comparison.
     */
    public void addComment(int address, int commentLength, List<Token> mappingTokens)
    {
        //low bound to high bound is [address, address+(commentLength-1)]
        //remove duplicate tokens
        ArrayList<Token> finalSource = new ArrayList<>(new HashSet<>(mappingTokens));
        Collections.sort(finalSource);
        // The region spans address through address+commentLength-1, so an address of 10 with a
        // length of 3 covers 10..12.
        comments.add(new MappedMemoryRegion(address, commentLength, finalSource));
    }

    /**
     * This matches only a region's start address, not addresses inside the region.
     */
    public boolean containsComment(int address)
    {
        for(MappedMemoryRegion mappedMemoryRegion : comments)
            if(mappedMemoryRegion.region.low == address)
                return true;

        return false;
    }

    public List<Token> getMapping(int address)
    {
        for(MappedMemoryRegion mappedMemoryRegion : comments)
        {
            if(mappedMemoryRegion.region.low <= address && mappedMemoryRegion.region.high >= address)
                return mappedMemoryRegion.mappingTokens;
        }
        return null;
    }

    /**
     * Description: Finds the region whose mapping tokens contain the earliest token on the given line
     *
     * Arguments: lineNo: the source line to look up
     *
     * Returns: the low address of that region, or -1 if none is found
     *
     */
    public int getAddressMapping(int lineNo)
    {
        // Among all tokens on lineNo, the one that compares lowest wins and its region's start
        // address is kept; the result stays -1 when no token is on that line.
        Token lowestToken = null;
        int lowestAddress = -1;
        for(MappedMemoryRegion mappedMemoryRegion : comments)
        {
            for(Token t : mappedMemoryRegion.mappingTokens)
            {
                if(t.lineNo == lineNo)
                {
                    if(lowestToken == null || t.compareTo(lowestToken) < 0)
                    {
                        lowestToken = t;
                        lowestAddress = mappedMemoryRegion.region.low;
                    }
                }
            }
        }
        return lowestAddress;
    }

    public String generateComment(int address)
    {
        for(MappedMemoryRegion mappedMemoryRegion : comments)
        {
            if(mappedMemoryRegion.region.low <= address && mappedMemoryRegion.region.high >= address)
                return mappedMemoryRegion.toString();
        }
        return null;
    }

    public int getCommentLength(int address)
    {
        for(MappedMemoryRegion mappedMemoryRegion : comments)
        {
            if(mappedMemoryRegion.region.low <= address && mappedMemoryRegion.region.high >= address)
                return (mappedMemoryRegion.region.high - mappedMemoryRegion.region.low) + 1;
        }
        return -1;
    }
}

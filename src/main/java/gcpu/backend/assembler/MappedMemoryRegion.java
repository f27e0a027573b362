/*
 * Represents a span of memory plus the source tokens that generated it. Regions sort by start
 * address and render as text built from the token contents.
 */
package gcpu.backend.assembler;

import java.util.List;

class MappedMemoryRegion implements Comparable<MappedMemoryRegion>
{
    Interval region;
    List<Token> mappingTokens;

    public MappedMemoryRegion(int address, int commentLength, List<Token> mappingTokens)
    {
        region = new Interval(address, address+(commentLength-1));
        this.mappingTokens = mappingTokens;
    }

    public int compareTo(MappedMemoryRegion t)
    {
        // Orders regions by subtracting their low addresses, so sorting puts the lower start
        // address first.
        return region.low - t.region.low;
    }

    public String toString()
    {
        if(mappingTokens.size() == 1)
            return mappingTokens.get(0).content;
        // Tokens are joined with a space after the first token and after any DC.B or DC.W; for
        // example, LABEL, DC.B, 5 becomes "LABEL DC.B 5", while other tokens run together.
        StringBuilder ret = new StringBuilder();
        ret.append(mappingTokens.get(0).content);
        if(mappingTokens.size() > 1)
            ret.append(' ');
        for(int i = 1; i < mappingTokens.size(); i++)
        {
            ret.append(mappingTokens.get(i).content);
            if(mappingTokens.get(i).content.equalsIgnoreCase("DC.B") || mappingTokens.get(i).content.equalsIgnoreCase("DC.W"))
                ret.append(' ');
        }
        return ret.toString();
    }
}

package gcpu.backend.assembler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Class to map both RAM and ROM .mif file addresses to locations in source code
 */
public class MifMap {

    // Maps memory addresses to words of RAM / ROM data
    private TreeMap<Integer, MappableMifRegion> internalParsedMap;

    // Maps ranges of contigious addresses to associated interval source
    // code - permits sparse initialization
    private List<Interval> mappedIntervalAddresses;
    /**
     * Parallel to mappedIntervalAddresses: the same index holds an interval and its source.
     */
    private List<MappableMifRegion> mappedIntervalRegions;

    /**
     * Get the statement associated with a given address
     * 
     * @param address - address to access
     * @return Parsed statement information (comment, line / column of source code, etc.)
     */
    public List<Token> getStatementTokensAtAddress(int address) {
        // Single addresses are checked first, so they take precedence over any interval covering
        // the same address.
        if (internalParsedMap.containsKey(address)) {
            return internalParsedMap.get(address).getSource();
        }
        // Intervals are scanned in insertion order with inclusive bounds, and the first match
        // wins. When nothing matches, an empty list is returned, never null.
        for (int i = 0; i < mappedIntervalRegions.size(); i++) {
            if (address >= mappedIntervalAddresses.get(i).low && address <= mappedIntervalAddresses.get(i).high) {
                return mappedIntervalRegions.get(i).getSource();
            }
        }
        return new ArrayList<Token>();
    }

    /**
     * Get the address that maps to a given line / column of assembly
     * 
     * @param fileNo - file to idenitfy - identifies RAM vs. ROM
     * @param lineNo - line to access
     * @return - address-mapped memory location or -1 if no such value exists
     */
    public int getAddressFromToken(int fileNo, int lineNo) {
        // TreeMap iterates in ascending address order, so the lowest address with a token on the
        // line is returned.
        for (Map.Entry<Integer, MappableMifRegion> entry : internalParsedMap.entrySet()) {
            if (entry.getValue().getFileNo() == fileNo) {
                for (Token tok : entry.getValue().getSource()) {
                    if (tok.lineNo == lineNo) {
                        return entry.getKey();
                    }
                }
            }
        }

        for (int i = 0; i < mappedIntervalRegions.size(); i++) {
            if (mappedIntervalRegions.get(i).getFileNo() != fileNo) {
                continue;
            }
            for (Token tok : mappedIntervalRegions.get(i).getSource()) {
                if (tok.lineNo == lineNo) {
                    // A range statement maps to the first address of its interval.
                    return mappedIntervalAddresses.get(i).low;
                }
            }
        }

        return -1;
    }

    /**
     * Basic constructor
     */
    public MifMap() {
        internalParsedMap = new TreeMap<Integer, MappableMifRegion>();

        mappedIntervalAddresses = new ArrayList<Interval>();
        mappedIntervalRegions = new ArrayList<MappableMifRegion>();
    }

    /**
     * Map an address to a given source region
     * 
     * @param address - integer to map
     * @param region  - region to map
     */
    public void put(int address, MappableMifRegion region) {
        // A later statement at the same address replaces the earlier mapping.
        internalParsedMap.put(address, region);
    }

    /**
     * Map an interval to a given source region
     * 
     * @param interval - address range [low, high] to write to
     * @param region   - source code region to map
     */
    public void putInterval(Interval interval, MappableMifRegion region) {
        mappedIntervalAddresses.add(interval);
        mappedIntervalRegions.add(region);
    }
}

/*
 * Carries an error message plus the source tokens it concerns. Each constructor copies a single
 * token, an array or a list into a new ArrayList held in the public source field.
 */
package gcpu.backend.assembler;

import java.util.ArrayList;
import java.util.List;

public class AssemblerException extends Exception
{
    public List<Token> source;

    public AssemblerException(String message, Token source)
    {
        super(message);
        this.source = new ArrayList<>();
        this.source.add(source);
    }

    public AssemblerException(String message, Token[] sourceList)
    {
        super(message);
        source = new ArrayList<>();
        for(Token token : sourceList)
            source.add(token);
    }

    public AssemblerException(String message, List<Token> sourceList)
    {
        super(message);
        // The list is copied, so later changes to sourceList do not reach this exception.
        source = new ArrayList<>(sourceList);
    }
}

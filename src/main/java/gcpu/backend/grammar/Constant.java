/*
 * Numeric literal element, also used as a plain value holder for labels and intermediate results.
 * It matches plain decimal digits, a quoted single character, or a $, @ or % prefix token followed
 * by a digit token for hex, octal or binary. Non-decimal text is converted by parseConstant, and
 * compute simply returns the stored value.
 */
package gcpu.backend.grammar;

import gcpu.backend.assembler.Assembler;
import gcpu.backend.assembler.AssemblerException;
import gcpu.backend.assembler.Token;
import gcpu.backend.assembler.TokenList;

import java.util.List;
import java.util.regex.Pattern;

public class Constant extends Parseable implements Computable{

    /**
     * Holds the literal's value, or the number a label or reduced expression stands for.
     */
    public int value;

    public Constant() {
        // Patterns by index: 0 decimal, 1 hex-digit run, 2 radix prefix, 3 quoted character.
        matchList.add(Pattern.compile("[0-9]+", Pattern.CASE_INSENSITIVE));
        matchList.add(Pattern.compile("[0-9a-fA-F]+", Pattern.CASE_INSENSITIVE));
        matchList.add(Pattern.compile("[$@%]", Pattern.CASE_INSENSITIVE));
        matchList.add(Pattern.compile("'.'", Pattern.CASE_INSENSITIVE));
    }

    public Constant(int value) {
        this();
        this.value = value;
    }

    @Override
    public boolean matches(TokenList t, List<Parseable> p) throws AssemblerException {
        // Decimal is tried first; a digit run past int range, such as 2147483648, makes parseInt
        // fail and is reported as too large.
        if(matchList.get(0).matcher(t.getToken().content).matches()) {
            int x;
            try {
                x = Integer.parseInt(t.getToken().content);
            } catch (NumberFormatException e) {
                throw new AssemblerException("The value " + t.getToken().content + " is too large", t.getToken());
            }
            Constant c = new Constant(x);
            c.copyTokens(t, new Token[]{t.getToken()});
            p.add(c);
            return true;
        }
        if(matchList.get(3).matcher(t.getToken().content).matches()) {
            // The value is the middle character's code, so 'A' gives 65.
            char constant = t.getToken().content.charAt(1);
            Constant c = new Constant(constant);
            c.copyTokens(t, new Token[]{t.getToken()});
            p.add(c);
            return true;
        }
        // The radix form spans two tokens, for example "$" then "1F".
        if(t.hasToken(2))
            if(matchList.get(2).matcher(t.getToken().content).matches() 
                    && matchList.get(1).matcher(t.getToken(1).content).matches()) {
                Constant c;
                if(t.getToken().content.equals("$"))
                    c = new Constant(parseConstant(t.getToken(1).content, 16, t.getToken(1)));
                else if(t.getToken().content.equals("@"))
                    c = new Constant(parseConstant(t.getToken(1).content, 8, t.getToken(1)));
                else if(t.getToken().content.equals("%"))
                    c = new Constant(parseConstant(t.getToken(1).content, 2, t.getToken(1)));
                else
                    return false;
                c.copyTokens(t, new Token[]{t.getToken(), t.getToken(1)});
                p.add(c);
                return true;
            }
        return false;
    }

    /**
     * Walks the string right to left, adding each digit times base raised to its position. For
     * example, "1F" in base 16 is 15*1 + 1*16 = 31. Characters other than 0-9 and a-f add 0.
     */
    public static int parseConstant(java.lang.String s, int base, Token higher) throws AssemblerException {
        int r = 0;
        for(int i = s.length()-1; i>=0; i--) {
            // Math.pow returns a double; adding 0.005 keeps a result just under an integer from
            // truncating one too low when cast.
            int powerOf = (int)(Math.pow(base, s.length() - 1 - i) + 0.005);
            int actualValue = 0;
            if(Character.isDigit(s.charAt(i)))
                actualValue = s.charAt(i)-'0';
            else if(Character.toLowerCase(s.charAt(i)) == 'a')
                actualValue = 10;
            else if(Character.toLowerCase(s.charAt(i)) == 'b')
                actualValue = 11;
            else if(Character.toLowerCase(s.charAt(i)) == 'c')
                actualValue = 12;
            else if(Character.toLowerCase(s.charAt(i)) == 'd')
                actualValue = 13;
            else if(Character.toLowerCase(s.charAt(i)) == 'e')
                actualValue = 14;
            else if(Character.toLowerCase(s.charAt(i)) == 'f')
                actualValue = 15;
            r += actualValue * powerOf;
            // The check follows the addition but still throws, so "%12" fails on '2'.
            if(actualValue >= base)
                throw new AssemblerException("Base " + base+ " does not allow digit '" + s.charAt(i) + "'", higher);
        }
        return r;
    }

    @Override
    public int compute(Assembler a) throws AssemblerException {
        return value;
    }
    
}

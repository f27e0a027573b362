/*
 * Holds one run of editor text and its start offset for syntax highlighting. The style is chosen
 * in a fixed order: instruction keyword, then directive, then label-like identifier, else plain
 * text. Each is added to the base style collection through AssemblerCodeEditor.staticAdd, and
 * format applies the result on the JavaFX thread.
 */
package gcpu.frontend;

import gcpu.backend.grammar.Grammar;
import gcpu.backend.grammar.Keywords;

import java.util.Collection;

import javafx.application.Platform;

class FormatToken { //A Token may be a singular character for this operation.
    /**
     * Grows as characters are appended; its length sets the highlight end.
     */
    StringBuilder content;
    int start;

    public FormatToken(int start) {
        this.start = start;
        this.content = new StringBuilder();
    }

    public boolean isInstruction() {
        String contents = this.content.toString();

        for (Keywords k : Grammar.instructions) {
            if (k.nameMatches(contents)) {
                return true;
            }
        }

        return false;
    }

    public boolean isDirective() {
        String contents = this.content.toString();

        for (Keywords k : Grammar.directives) {
            if (k.nameMatches(contents)) {
                return true;
            }
        }

        return false;
    }

    public boolean isIdentifier() { //Replicate [A-Za-z_][a-zA-Z0-9_]*

        if (this.content.length() > 0) {

            String contents = this.content.toString();

            // Register names X, Y, A, B and PC in any case are never labels, though "pc:" still
            // passes.
            if(contents.equalsIgnoreCase("X") || contents.equalsIgnoreCase("Y")
                    || contents.equalsIgnoreCase("A") || contents.equalsIgnoreCase("B")
                    || contents.equalsIgnoreCase("PC")) {
                return false; //Register names are not labels
            }

            // Character methods accept non-ASCII letters and digits too, and a colon counts only
            // as the last character: "loop:" and "_a1" pass, while "lo:op" and "1abc" fail.
            if (Character.isAlphabetic(this.content.charAt(0)) || this.content.charAt(0) == '_') {

                for (int i = 1; i < this.content.length(); i++) {
                    if (!Character.isLetterOrDigit(this.content.charAt(i)) && this.content.charAt(i) != '_') {
                        if (i == this.content.length() - 1) {
                            return this.content.charAt(i) == ':'; //We have an identifier with a colon - which is a valid label.
                        } else {
                            return false;
                        }
                    }
                }

                return true;

            }

        }

        return false;

    }


    public int getHighlightStart() {
        return this.start;
    }

    /**
     * The range is half-open: start 10 with "LDA" covers 10 up to 13.
     */
    public int getHighlightEnd() {
        return this.start + this.content.length();
    }

    public Collection<String> getHighlightStyle(Collection<String> base) {


        if (this.isInstruction()) {
            return AssemblerCodeEditor.staticAdd(base, "keyword");
        }

        if (this.isDirective()) {
            return AssemblerCodeEditor.staticAdd(base, "directive");
        }

        if (this.isIdentifier()) {
            return AssemblerCodeEditor.staticAdd(base, "codeLabel");
        }

        return AssemblerCodeEditor.staticAdd(base, "text");

    }

    public boolean empty() {
        return this.content.isEmpty();
    }

    public void format(AssemblerCodeEditor editor, int paragraph, Collection<String> base) {

        if(!this.content.isEmpty()) {
            // The runnable reads the start, content and style when it runs, not when it is queued,
            // so the token must not change after format is called.
            Platform.runLater(() -> editor.setStyle(paragraph, this.getHighlightStart(), this.getHighlightEnd(), this.getHighlightStyle(base)));
        }


    }

}

// Stand-in for Mojang Brigadier's StringReader: a cursor over the typed command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public String getRemaining() { return string.substring(cursor); }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /** Reads while the test holds; an empty result is an error. */
    public String readWhile(java.util.function.IntPredicate allowed, String what) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && allowed.test(peek())) cursor++;
        if (start == cursor) throw new CommandSyntaxException("Expected " + what, this);
        return string.substring(start, cursor);
    }

    public String readUnquotedString() throws CommandSyntaxException {
        // An empty word throws here; real Brigadier's readUnquotedString returns an empty string.
        return readWhile(c -> isAllowedInUnquotedString((char) c), "a word");
    }

    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"') return readUnquotedString();
        int start = ++cursor;
        while (canRead() && peek() != '"') cursor++;
        if (!canRead()) throw new CommandSyntaxException("Unclosed quoted string", this);
        return string.substring(start, cursor++);
    }
}

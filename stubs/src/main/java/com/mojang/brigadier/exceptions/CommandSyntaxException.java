// Stand-in for Mojang Brigadier's CommandSyntaxException: a parse error with where it happened.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message, StringReader reader) {
        super(reader == null ? message
                : message + " at position " + reader.getCursor() + ": "
                  + reader.getString().substring(0, reader.getCursor()) + "<--[HERE]");
    }
}

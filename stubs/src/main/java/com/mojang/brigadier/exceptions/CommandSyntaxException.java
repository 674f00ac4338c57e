// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException (host; not the real library).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    /** Stand-in only: the real one is made from a CommandExceptionType and a Message. */
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}

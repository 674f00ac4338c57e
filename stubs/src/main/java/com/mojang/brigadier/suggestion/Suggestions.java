// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions (host; not the real library).
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    /** Stand-in only: the suggested texts (the real one holds Suggestion objects with ranges). */
    public Suggestions(List<String> list) { this.list = list; }

    public List<String> getList() { return list; }

    public boolean isEmpty() { return list.isEmpty(); }
}

// Stand-in for Minecraft's net.minecraft.commands.SharedSuggestionProvider (host; not the real game).
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    /** Suggests each text that starts with what was typed so far (case-insensitive). */
    static CompletableFuture<Suggestions> suggest(Iterable<String> texts, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String text : texts) if (text.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(text);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(String[] texts, SuggestionsBuilder builder) {
        return suggest(Arrays.asList(texts), builder);
    }
}

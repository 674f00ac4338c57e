/*
 * Keeps the journal guide as a fixed array of page strings and joins them into one string for the
 * client, with U+001E between pages. Within a page, newlines break lines and § codes set the
 * colour and bold style of the titles.
 */
package com.example.companionbonds.system;

/** The in-game journal guide, sent to the client as pages split by U+001E, lines by newlines. */
public final class JournalGuide {
    /**
     * Array order is page order: intro, gifts and memories, Shiny Leaves, the bracelet, contest
     * training, the contest minigame and a command list. The commands, keys and rules here are
     * plain text, so when those features change this text has to be edited to match. No page may
     * contain U+001E, or the client would read it as an extra page break.
     */
    private static final String[] PAGES = {
            "§d§lCobblemon: Perfect Partners\n\n"
                    + "Travel, play and grow closer with your partner Pokémon.\n\n"
                    + "Petting: hold right-click with an empty main hand on your partner, use the Pet Interaction key, or the Pet button in the interaction wheel. Petting raises friendship up to a daily cap.\n\n"
                    + "Walking together also raises friendship.",
            "§d§lGifts & Memories\n\n"
                    + "Close partners find gifts while travelling. A partner with a gift shows a sparkle; interact with an empty hand (or use Pet in the wheel) to take it.\n\n"
                    + "Memory moments: long journeys, close calls, coming home and battle wins become memories.\n"
                    + "/companionbonds memories shows the memories of a nearby partner.",
            "§a§lShiny Leaves\n\n"
                    + "Walk with a close partner to find Shiny Leaves. Sneak and interact with an empty hand to ask your partner to look for one.\n\n"
                    + "Use 5 leaves on that Pokémon to earn a Shiny Crown.\n"
                    + "/leafcertificate [slot] opens its Leaf Crown certificate.",
            "§6§lFriendship Bracelet\n\n"
                    + "A partner holding the Friendship Bracelet grows friendship and Contest stats faster, and it can save the holder from fainting so you wouldn't feel sad.",
            "§b§lContest Training\n\n"
                    + "Cool: win battles with that Pokémon.\n"
                    + "Beauty: use items on the Pokémon. Vitamins, medicine, candies, and similar item uses count.\n"
                    + "Cute: headpat the Pokémon directly.\n"
                    + "Smart: use villager workstation blocks, crafting tables, enchanting tables, anvils, furnaces, or other study/crafting blocks while it is walking nearby.\n"
                    + "Tough: travel with the Pokémon out beside you.\n\n"
                    + "Max friendship gives Cobblemon's native Best Friends Ribbon. Max friendship + all five Contest stats gives the Contest Memory Ribbon.",
            "§b§lContest Minigame\n\n"
                    + "/contest minigame <slot> [song] plays a solo Contest song.\n"
                    + "/contest challenge <player> [slot] [song] starts multiplayer; /contest accept [slot] or /contest decline answers.\n"
                    + "/contest song list|new|edit manages server Contest songs.",
            "§e§lCommands\n\n"
                    + "/contest, K, or Contest Journal: open the Contest tracker\n"
                    + "/contest party: your party's partner summary\n"
                    + "/contest shout <slot>: share a partner's contest card\n"
                    + "/contest aura <slot> <aura>: choose an unlocked aura\n"
                    + "/contest messages <slot>: toggle partner messages\n"
                    + "/trainercard [slot]: open the Trainer Card\n"
                    + "/leafcertificate [slot]: open a Leaf Crown certificate\n"
                    + "/companionbonds memories: nearby partner memories\n"
                    + "/companionbonds commandguide: all commands"
    };

    private JournalGuide() {}

    public static String serializedPages() {
        // Separators go only between pages, so the seven pages here become one string with six
        // U+001E characters and none at the end.
        return String.join("\u001E", PAGES);
    }
}

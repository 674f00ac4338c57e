/*
 * Connects the mod's per-Pokémon bond state to Cobblemon's native mark system. Each award method
 * records a memory id in the state's earned-ribbon list and grants the matching Cobblemon Mark
 * when that id resolves. On a first award with auto-select enabled, it also sets the active mark
 * and the stored title text. syncNativeRibbons and syncProgressRibbons replay every earned
 * milestone onto the Pokémon, and they first pull the state's selection from whatever mark
 * Cobblemon currently has active. Custom titles are an ordered list of entries on the state,
 * addressed both by generated ids and by one-based "custom:N" effect ids that count only entries
 * with an effect.
 */
package com.example.companionbonds.contest;

import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.api.mark.Marks;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.CompanionBonds;
import com.example.companionbonds.data.PokemonBondState;
import com.example.companionbonds.util.PokemonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds only constant lookup tables; all mutable data lives in the PokemonBondState and Pokemon
 * objects passed to each method.
 */
public final class ContestRibbonBridge {
    /**
     * Memory ids written to contestEarnedRibbons when a stat ribbon is awarded; these are not
     * native Cobblemon identifiers.
     */
    private static final Map<ContestStat, String> STATE_RIBBONS = new LinkedHashMap<>();
    /**
     * Native Cobblemon ids per stat; syncActiveNativeMarkSelection maps an active mark back to its
     * stat by scanning ContestStat.values() against this table.
     */
    private static final Map<ContestStat, String> NATIVE_STAT_MARKS = new LinkedHashMap<>();

    /**
     * Recorded only in the earned list by awardMasterRibbon; the native counterpart is
     * NATIVE_MASTER_MARK.
     */
    public static final String MASTER_RIBBON = "perfect_partners:master";

    // Dynamic title mark ids.
    public static final String LEGACY_PERFECT_PARTNER_TITLE = "perfect_partners:perfect_partner";
    /**
     * Resolved through mark(), so the native Mark exists only if this id is registered with
     * Cobblemon; otherwise award methods change state fields only.
     */
    public static final String PERFECT_PARTNER_TITLE = "companion_bonds:perfect_partner";
    public static final String INK_PARTNER_TITLE = "companion_bonds:inks_partner";
    public static final String ELLIE_PARTNER_TITLE = "companion_bonds:ellies_partner";
    /**
     * Shared fallback mark for custom titles whose generated id has no registered mark of its own.
     */
    public static final String CUSTOM_TITLE_MARK = "companion_bonds:custom_title";

    /**
     * isInkDeveloper requires both this UUID and INK_PLAYER_NAME (case-insensitive) to match the
     * owner's profile.
     */
    private static final UUID INK_PLAYER_UUID = UUID.fromString("00000000-0000-0000-0000-000000000001");
    private static final String INK_PLAYER_NAME = "QuillDev";
    private static final UUID ELLIE_PLAYER_UUID = UUID.fromString("00000000-0000-0000-0000-000000000002");
    private static final String ELLIE_PLAYER_NAME = "MapleDev";

    /**
     * Granted by awardMasterRibbon, awardPerfectPartnerTitle, and by sync once every contest stat
     * is maxed.
     */
    public static final String NATIVE_MASTER_MARK = "cobblemon:ribbon_contest_super_star_twinkling";
    public static final String NATIVE_BEST_FRIENDS_MARK = "cobblemon:ribbon_best_friends";
    public static final String NATIVE_CONTEST_MEMORY_MARK = "cobblemon:ribbon_memory_contest";

    static {
        STATE_RIBBONS.put(ContestStat.COOL, "perfect_partners:cool");
        STATE_RIBBONS.put(ContestStat.BEAUTY, "perfect_partners:beauty");
        STATE_RIBBONS.put(ContestStat.CUTE, "perfect_partners:cute");
        STATE_RIBBONS.put(ContestStat.SMART, "perfect_partners:smart");
        STATE_RIBBONS.put(ContestStat.TOUGH, "perfect_partners:tough");

        // Each contest stat maps to its own native Cobblemon ribbon.
        NATIVE_STAT_MARKS.put(ContestStat.COOL, "cobblemon:ribbon_contest_super_master_coolness");
        NATIVE_STAT_MARKS.put(ContestStat.BEAUTY, "cobblemon:ribbon_contest_super_master_beauty");
        NATIVE_STAT_MARKS.put(ContestStat.CUTE, "cobblemon:ribbon_contest_super_master_cuteness");
        NATIVE_STAT_MARKS.put(ContestStat.SMART, "cobblemon:ribbon_contest_super_master_cleverness");
        NATIVE_STAT_MARKS.put(ContestStat.TOUGH, "cobblemon:ribbon_contest_super_master_toughness");
    }

    private ContestRibbonBridge() {
    }

    /**
     * A null config counts as enabled, so new ribbons are auto-selected by default.
     */
    private static boolean autoSelectNewRibbons() {
        return CompanionBonds.CONFIG == null || CompanionBonds.CONFIG.contest.autoSelectNewRibbons;
    }

    /**
     * Returns null for a null stat, because LinkedHashMap.get accepts a null key.
     */
    public static String ribbonId(ContestStat stat) {
        return STATE_RIBBONS.get(stat);
    }

    public static String nativeMarkId(ContestStat stat) {
        return NATIVE_STAT_MARKS.get(stat);
    }

    /**
     * Null for a null stat, and also when the id fails to parse or the registry lookup throws
     * inside mark().
     */
    public static Mark nativeMark(ContestStat stat) {
        return stat == null ? null : mark(nativeMarkId(stat));
    }

    public static Mark nativeMasterMark() {
        return mark(NATIVE_MASTER_MARK);
    }

    public static Mark nativeBestFriendsMark() {
        return mark(NATIVE_BEST_FRIENDS_MARK);
    }

    public static Mark nativeContestMemoryMark() {
        return mark(NATIVE_CONTEST_MEMORY_MARK);
    }

    public static Mark nativePerfectPartnerMark() {
        return mark(PERFECT_PARTNER_TITLE);
    }

    public static Mark nativeInkPartnerMark() {
        return mark(INK_PARTNER_TITLE);
    }

    public static Mark nativeCustomTitleMark() {
        return mark(CUSTOM_TITLE_MARK);
    }

    public static Mark nativeElliePartnerMark() {
        return mark(ELLIE_PARTNER_TITLE);
    }

    /**
     * Skips silently on null state, stat or title, but accepts a null Pokémon and then updates
     * state alone. Auto-selection happens only the first time this stat's id is earned and only
     * while the config allows it.
     */
    public static void awardStatRibbon(Pokemon pokemon, PokemonBondState state, ContestStat stat, ContestTitle title) {
        if (state == null || stat == null || title == null) {
            return;
        }

        String id = ribbonId(stat);
        // Read before remember() on the next lines, because adding the id first would make every
        // call look like a repeat award.
        boolean firstTime = !hasRemembered(state, id);
        boolean autoSelect = firstTime && autoSelectNewRibbons();
        remember(state, id);

        Mark mark = nativeMark(stat);
        if (pokemon != null && mark != null) {
            // Granted without activation; the active mark changes only through the explicit
            // setActiveMark below, and only on an auto-selected first award.
            giveNativeMark(pokemon, mark, false);
            if (autoSelect) {
                state.activeContestRibbonId = id;
                state.contestPermanentMark = title.markName();
                state.contestPermanentTitle = title.titleSuffix();
                // Any failure from Cobblemon while switching the active mark is swallowed, so the
                // state selection may stand without a matching native active mark.
                try {
                    pokemon.setActiveMark(mark);
                } catch (Throwable ignored) {
                }
            }
        } else if (autoSelect) {
            // With no Pokémon or no resolvable mark, the text title and selection are still stored
            // even though no native mark can be activated.
            state.activeContestRibbonId = id;
            state.contestPermanentMark = title.markName();
            state.contestPermanentTitle = title.titleSuffix();
        }
        // Runs after granting to strip any raw prefixed entries left in the mark collection.
        repairUnsafeNativeMarks(pokemon);
    }

    public static boolean awardBestFriendsRibbon(Pokemon pokemon, PokemonBondState state) {
        return awardBestFriendsRibbon(pokemon, state, false);
    }

    /**
     * Returns whether the native mark was granted. The state is updated even when that fails, or
     * when pokemon is null.
     */
    public static boolean awardBestFriendsRibbon(Pokemon pokemon, PokemonBondState state, boolean makeActiveIfNew) {
        Mark mark = nativeBestFriendsMark();
        boolean autoActivate = makeActiveIfNew && autoSelectNewRibbons() && state != null && !state.bestFriendsRibbonAwarded;
        // Through giveNativeMark, activation happens only if the Pokémon has no active mark at
        // all, so an existing choice is never replaced.
        boolean given = pokemon != null && mark != null && giveNativeMark(pokemon, mark, autoActivate);
        if (state != null) {
            remember(state, "perfect_partners:best_friends");
            state.bestFriendsRibbonAwarded = true;

            // Best Friends is a mark-only milestone. Do not keep the old Great Friend text title on the Pokémon.
            if ("Best Friends Ribbon".equals(state.contestPermanentMark) && "the Great Friend".equals(state.contestPermanentTitle)) {
                state.contestPermanentMark = null;
                state.contestPermanentTitle = null;
            }
        }
        // Both partner checks return early unless friendship is at 100 percent and the owner
        // matches the required identity.
        maybeAwardInkPartnerTitle(pokemon, state);
        maybeAwardElliePartnerTitle(pokemon, state);
        repairUnsafeNativeMarks(pokemon);
        return given;
    }

    /**
     * Alias that awards Best Friends without activation.
     */
    public static boolean awardPartnerMark(Pokemon pokemon, PokemonBondState state) {
        return awardBestFriendsRibbon(pokemon, state);
    }

    /**
     * Returns only whether the native memory mark was granted. With a state present, it always
     * chains into awardPerfectPartnerTitle, which also grants the perfect partner and master
     * marks.
     */
    public static boolean awardContestMemoryRibbon(Pokemon pokemon, PokemonBondState state) {
        Mark mark = nativeContestMemoryMark();
        boolean given = pokemon != null && mark != null && giveNativeMark(pokemon, mark, false);
        if (state != null) {
            state.contestMemoryRibbon = true;
            remember(state, "perfect_partners:contest_memory");
            awardPerfectPartnerTitle(pokemon, state);
        }
        repairUnsafeNativeMarks(pokemon);
        return given;
    }

    /**
     * First-time detection uses perfectPartnerTitleAwarded. Later calls still re-grant both native
     * marks, but they do not reselect the title or resend the chat message.
     */
    public static void awardPerfectPartnerTitle(Pokemon pokemon, PokemonBondState state) {
        if (state == null) {
            return;
        }
        boolean firstTime = !state.perfectPartnerTitleAwarded;
        boolean autoSelect = firstTime && autoSelectNewRibbons();
        // Set before any native calls, so a failure in those calls cannot cause a later call to
        // repeat the first-time message.
        state.perfectPartnerTitleAwarded = true;
        if (autoSelect) {
            state.activeContestRibbonId = PERFECT_PARTNER_TITLE;
            state.contestPermanentMark = "Perfect Partner Ribbon";
            state.contestPermanentTitle = "the Perfect Partner";
        }
        remember(state, PERFECT_PARTNER_TITLE);

        Mark perfectPartner = nativePerfectPartnerMark();
        if (pokemon != null && perfectPartner != null) {
            giveNativeMark(pokemon, perfectPartner, false);
            if (autoSelect) {
                try {
                    pokemon.setActiveMark(perfectPartner);
                } catch (Throwable ignored) {
                }
            }
        }

        Mark master = nativeMasterMark();
        if (pokemon != null && master != null) {
            giveNativeMark(pokemon, master, false);
        }

        // Notifies the owner only on the first award, and only when the owner resolves to a
        // ServerPlayer on this server.
        if (firstTime && pokemon != null && (Object) pokemon.getOwnerPlayer() instanceof ServerPlayer player) {
            PokemonUtil.send(
                    player,
                    true,
                    Component.translatable(
                            "message.companion_bonds.perfect_partner",
                            PokemonUtil.displayName(pokemon)
                    ).withStyle(ChatFormatting.GOLD, ChatFormatting.ITALIC)
            );
        }
    }

    /**
     * Requires a non-null Pokémon and state, 100 percent friendship, and an owner that passes
     * isInkDeveloper. On auto-select the stored mark text is set even if the native mark is
     * unregistered. activeContestRibbonId, however, changes only when the mark resolves.
     */
    public static void maybeAwardInkPartnerTitle(Pokemon pokemon, PokemonBondState state) {
        if (pokemon == null || state == null || !isMaxFriendship(pokemon)) {
            return;
        }
        if (!((Object) pokemon.getOwnerPlayer() instanceof ServerPlayer player) || !isInkDeveloper(player)) {
            return;
        }

        boolean firstTime = !state.inkPartnerTitleAwarded;
        boolean autoSelect = firstTime && autoSelectNewRibbons();
        state.inkPartnerTitleAwarded = true;
        // Overwritten on every qualifying call, not only on the first award.
        state.ownerUuid = player.getUUID();
        if (autoSelect) {
            state.contestPermanentMark = "Goopy Partner Ribbon";
            state.contestPermanentTitle = null;
        }
        remember(state, INK_PARTNER_TITLE);

        Mark inkPartner = nativeInkPartnerMark();
        if (inkPartner != null) {
            giveNativeMark(pokemon, inkPartner, false);
            if (autoSelect) {
                state.activeContestRibbonId = INK_PARTNER_TITLE;
                try {
                    pokemon.setActiveMark(inkPartner);
                } catch (Throwable ignored) {
                }
            }
        }

        // Sent once, guarded by firstTime, which was captured before the flag was set.
        if (firstTime) {
            PokemonUtil.send(
                    player,
                    true,
                    Component.translatable("message.companion_bonds.quills_partner", PokemonUtil.displayName(pokemon))
                            .withStyle(style -> style.withColor(TextColor.fromRgb(0xB8A1E5)).withItalic(true))
            );
        }
    }

    /**
     * Both checks must pass: an exact UUID match plus a case-insensitive profile-name match.
     */
    private static boolean isInkDeveloper(ServerPlayer player) {
        return player != null && INK_PLAYER_UUID.equals(player.getUUID()) && INK_PLAYER_NAME.equalsIgnoreCase(player.getGameProfile().getName());
    }

    /**
     * Same flow as the Ink title but with its own flag, id, stored text and message colour.
     */
    public static void maybeAwardElliePartnerTitle(Pokemon pokemon, PokemonBondState state) {
        if (pokemon == null || state == null || !isMaxFriendship(pokemon)) {
            return;
        }
        if (!((Object) pokemon.getOwnerPlayer() instanceof ServerPlayer player) || !isEllieDeveloper(player)) {
            return;
        }

        boolean firstTime = !state.elliePartnerTitleAwarded;
        boolean autoSelect = firstTime && autoSelectNewRibbons();
        state.elliePartnerTitleAwarded = true;
        state.ownerUuid = player.getUUID();
        if (autoSelect) {
            state.contestPermanentMark = "Maple Partner Ribbon";
            state.contestPermanentTitle = null;
        }
        remember(state, ELLIE_PARTNER_TITLE);

        Mark elliePartner = nativeElliePartnerMark();
        if (elliePartner != null) {
            giveNativeMark(pokemon, elliePartner, false);
            if (autoSelect) {
                state.activeContestRibbonId = ELLIE_PARTNER_TITLE;
                try {
                    pokemon.setActiveMark(elliePartner);
                } catch (Throwable ignored) {
                }
            }
        }

        if (firstTime) {
            PokemonUtil.send(
                    player,
                    true,
                    Component.translatable("message.companion_bonds.maples_partner", PokemonUtil.displayName(pokemon))
                            .withStyle(style -> style.withColor(TextColor.fromRgb(0xF78C9E)).withItalic(true))
            );
        }
    }

    private static boolean isEllieDeveloper(ServerPlayer player) {
        return player != null && ELLIE_PLAYER_UUID.equals(player.getUUID()) && ELLIE_PLAYER_NAME.equalsIgnoreCase(player.getGameProfile().getName());
    }

    /**
     * Creates a new dynamic title mark. Each title stores its own name template, color, particle
     * effect and position.
     */
    public static boolean giveCustomTitle(Pokemon pokemon, PokemonBondState state, String template, String hexColor, String particleEffect, String position) {
        // Returns false without touching the state for a null Pokémon, null state or blank
        // template. Otherwise it returns true even when no native mark resolves.
        if (pokemon == null || state == null || template == null || template.isBlank()) {
            return false;
        }

        if (state.customTitles == null) {
            state.customTitles = new ArrayList<>();
        }

        PokemonBondState.CustomTitleEntry entry = new PokemonBondState.CustomTitleEntry();
        // Must be generated before the add at 330, so it scans only the existing ids and yields
        // the next free number.
        entry.id = nextCustomTitleId(state);
        // The index is size plus one before the add. For example, with two entries and template
        // "%s", the label becomes "Custom Title 3".
        entry.label = customTitleLabel(template, state.customTitles.size() + 1);
        entry.template = template.trim();
        entry.color = cleanHex(hexColor);
        entry.effect = ContestEffect.sanitizeCustomEffect(particleEffect);
        entry.position = normalizeCustomTitlePosition(position);
        state.customTitles.add(entry);

        state.customTitleAwarded = true;
        // The legacy single-title fields mirror the newest entry so older readers still see a
        // title.
        state.customTitleTemplate = entry.template;
        state.customTitleColor = entry.color;
        // Rebuilt after the add so the legacy effect list includes the new entry's effect.
        rebuildLegacyCustomEffectList(state);

        // Unlike milestone ribbons, a custom title is auto-selected on every creation, not just
        // the first, whenever the config allows.
        boolean autoSelect = autoSelectNewRibbons();
        if (autoSelect) {
            if (!entry.effect.isBlank()) {
                // The effect id is the entry's position among entries that carry effects. With
                // entries [A without effect, B with effect] and new C with an effect, C becomes
                // "custom:2".
                state.selectedContestEffect = customEffectIdForEntry(state, entry);
            }
            state.activeContestRibbonId = entry.id;
            state.contestPermanentMark = entry.label;
            state.contestPermanentTitle = entry.template;
        }
        remember(state, entry.id);

        Mark mark = mark(entry.id);
        if (mark == null) {
            // Fall back to the shared custom title mark when no dedicated mark is registered for this id.
            mark = nativeCustomTitleMark();
        }
        if (mark != null) {
            giveNativeMark(pokemon, mark, false);
            if (autoSelect) {
                try {
                    pokemon.setActiveMark(mark);
                } catch (Throwable ignored) {
                }
            }
        }
        repairUnsafeNativeMarks(pokemon);
        return true;
    }

    public static boolean giveCustomTitle(Pokemon pokemon, PokemonBondState state, String template, String hexColor, String particleEffect) {
        return giveCustomTitle(pokemon, state, template, hexColor, particleEffect, "suffix");
    }

    public static boolean giveCustomTitle(Pokemon pokemon, PokemonBondState state, String template, String hexColor) {
        return giveCustomTitle(pokemon, state, template, hexColor, "", "suffix");
    }

    /**
     * oneBasedIndex counts every entry in customTitles, including effect-less ones, whereas effect
     * ids count only entries with effects. Selection ignores the auto-select config and always
     * tries to activate the mark. It returns true even if no mark resolves.
     */
    public static boolean selectCustomTitle(Pokemon pokemon, PokemonBondState state, int oneBasedIndex) {
        if (pokemon == null || state == null || state.customTitles == null) {
            return false;
        }
        if (oneBasedIndex < 1 || oneBasedIndex > state.customTitles.size()) {
            return false;
        }

        PokemonBondState.CustomTitleEntry entry = state.customTitles.get(oneBasedIndex - 1);
        if (entry == null || entry.template == null || entry.template.isBlank()) {
            return false;
        }

        state.activeContestRibbonId = entry.id;
        state.customTitleAwarded = true;
        state.customTitleTemplate = entry.template;
        state.customTitleColor = cleanHex(entry.color);
        // The label is rebuilt from the template using the list position and written back to the
        // entry, which refreshes any stale placeholder label.
        state.contestPermanentMark = customTitleLabel(entry.template, oneBasedIndex);
        entry.label = state.contestPermanentMark;
        state.contestPermanentTitle = entry.template;

        // Null when the entry has no effect; in that case the currently selected effect is left as
        // it was.
        String effectId = customEffectIdForEntry(state, entry);
        if (effectId != null) {
            state.selectedContestEffect = effectId;
        }

        Mark mark = mark(entry.id);
        if (mark == null) {
            mark = nativeCustomTitleMark();
        }
        if (mark != null) {
            giveNativeMark(pokemon, mark, false);
            try {
                pokemon.setActiveMark(mark);
            } catch (Throwable ignored) {
            }
        }
        return true;
    }

    /**
     * Removes the native marks for every entry and the shared mark, and clears a custom active
     * mark, before resetting all custom-title state fields. Native marks are touched only when
     * both the Pokémon and the entry list exist.
     */
    public static void clearCustomTitle(Pokemon pokemon, PokemonBondState state) {
        if (state == null) {
            return;
        }

        if (pokemon != null && state.customTitles != null) {
            for (PokemonBondState.CustomTitleEntry entry : state.customTitles) {
                // A null entry passes a null mark, which removeNativeMark ignores.
                removeNativeMark(pokemon, entry == null ? null : mark(entry.id));
            }
            removeNativeMark(pokemon, nativeCustomTitleMark());
            try {
                Mark active = pokemon.getActiveMark();
                if (active != null && active.getIdentifier() != null && isCustomTitleId(active.getIdentifier().toString())) {
                    pokemon.setActiveMark(null);
                }
            } catch (Throwable ignored) {
            }
        }

        if (state.contestEarnedRibbons != null) {
            // Drops both the shared id and every numbered custom id from the earned list.
            state.contestEarnedRibbons.removeIf(ContestRibbonBridge::isCustomTitleId);
        }

        state.customTitleAwarded = false;
        state.customTitleTemplate = "";
        // Same value cleanHex returns for invalid input.
        state.customTitleColor = "FFE8A3";
        if (state.customTitleEffects != null) {
            state.customTitleEffects.clear();
        }
        if (state.customTitles != null) {
            state.customTitles.clear();
        }
        // Only a custom effect selection reverts to "auto"; built-in effect choices are kept.
        if (state.selectedContestEffect != null && state.selectedContestEffect.startsWith("custom:")) {
            state.selectedContestEffect = "auto";
        }
        // Checked before the entry list is cleared above, although this check only inspects the
        // stored id.
        if (isCustomTitleId(state.activeContestRibbonId)) {
            state.activeContestRibbonId = null;
            state.contestPermanentMark = null;
            state.contestPermanentTitle = null;
        }
        // Also clears a selection whose id is not custom but whose label is a generated
        // placeholder such as "Custom Title 2".
        if ("Custom Title".equals(state.contestPermanentMark) || (state.contestPermanentMark != null && state.contestPermanentMark.startsWith("Custom Title "))) {
            state.contestPermanentMark = null;
            state.contestPermanentTitle = null;
        }
        repairUnsafeNativeMarks(pokemon);
    }

    /**
     * "companion_bonds:custom_title" and "companion_bonds:custom_title_7" both count; null is
     * never custom.
     */
    public static boolean isCustomTitleId(String id) {
        return id != null && (CUSTOM_TITLE_MARK.equals(id) || id.startsWith("companion_bonds:custom_title_"));
    }

    public static PokemonBondState.CustomTitleEntry activeCustomTitle(PokemonBondState state) {
        if (state == null) {
            return null;
        }
        return customTitleById(state, state.activeContestRibbonId);
    }

    /**
     * The shared mark id maps to the first entry; any other id is found by linear search. The
     * method mutates entries: a blank or placeholder label (the whole string matching "Custom
     * Title N") is rebuilt from the template. For example, an entry at position 0 with template
     * "{name} the Brave" and label "Custom Title 5" becomes "the Brave".
     */
    public static PokemonBondState.CustomTitleEntry customTitleById(PokemonBondState state, String id) {
        if (state == null || state.customTitles == null || state.customTitles.isEmpty() || id == null || id.isBlank()) {
            return null;
        }
        if (CUSTOM_TITLE_MARK.equals(id)) {
            PokemonBondState.CustomTitleEntry entry = state.customTitles.get(0);
            if (entry != null && (entry.label == null || entry.label.isBlank() || entry.label.matches("Custom Title \\d+"))) {
                entry.label = customTitleLabel(entry.template, 1);
            }
            return entry;
        }
            for (int i = 0; i < state.customTitles.size(); i++) {
                PokemonBondState.CustomTitleEntry entry = state.customTitles.get(i);
                if (entry != null && id.equals(entry.id)) {
                    if (entry.label == null || entry.label.isBlank() || entry.label.matches("Custom Title \\d+")) {
                        entry.label = customTitleLabel(entry.template, i + 1);
                    }
                    return entry;
                }
            }
        return null;
    }

    /**
     * Placeholders are tried in order: "%1$s", then "{name}", then "%s" through String.format, and
     * finally plain prefix or suffix joining. With template "the Brave", a suffix position and
     * name "Eevee", the result is "Eevee the Brave".
     */
    public static String customTitleLine(PokemonBondState.CustomTitleEntry entry, String pokemonName) {
        if (entry == null || entry.template == null || entry.template.isBlank()) {
            // A missing entry or blank template yields just the name, or "Pokémon" when the name
            // is also blank.
            return pokemonName == null || pokemonName.isBlank() ? "Pokémon" : pokemonName;
        }

        String name = pokemonName == null || pokemonName.isBlank() ? "Pokémon" : pokemonName;
        String template = entry.template.trim();

        if (template.contains("%1$s")) {
            return template.replace("%1$s", name);
        }
        if (template.contains("{name}")) {
            return template.replace("{name}", name);
        }
        // String.format gets a single argument, so a template such as "%s and %s" throws
        // MissingFormatArgumentException and falls through to the placement below.
        if (template.contains("%s")) {
            try {
                return String.format(Locale.ROOT, template, name);
            } catch (Throwable ignored) {
                // Not a valid format string; fall back to plain prefix/suffix placement.
            }
        }

        return isCustomTitlePrefix(entry) ? template + " " + name : name + " " + template;
    }

    /**
     * Unknown or missing positions normalise to suffix, so only an explicit prefix alias returns
     * true.
     */
    public static boolean isCustomTitlePrefix(PokemonBondState.CustomTitleEntry entry) {
        return entry != null && "prefix".equals(normalizeCustomTitlePosition(entry.position));
    }

    /**
     * Trims and lower-cases the input, for example " Before " becomes "prefix". No recognised
     * alias contains a hyphen or underscore, so hyphenated input always ends up as "suffix", as
     * does null or any unknown value.
     */
    public static String normalizeCustomTitlePosition(String raw) {
        String key = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        if (key.equals("pre") || key.equals("before") || key.equals("start")) {
            return "prefix";
        }
        if (key.equals("post") || key.equals("after") || key.equals("end")) {
            return "suffix";
        }
        return key.equals("prefix") ? "prefix" : "suffix";
    }

    /**
     * cleanHex always yields six hex digits, so an invalid stored colour parses as the default
     * value. The fallback is effectively returned only for a null entry.
     */
    public static int customTitleColor(PokemonBondState.CustomTitleEntry entry, int fallback) {
        if (entry == null) {
            return fallback;
        }
        try {
            return Integer.parseInt(cleanHex(entry.color), 16);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * A valid "custom:N" selection takes precedence; anything else is resolved by
     * ContestEffect.selected.
     */
    public static String selectedEffectId(PokemonBondState state) {
        String custom = normalizeCustomEffectId(state == null ? null : state.selectedContestEffect, state);
        if (custom != null) {
            return custom;
        }
        return ContestEffect.selected(state).id;
    }

    /**
     * Sanitised effects are joined with the U+001F unit separator in the same order that numbers
     * "custom:N". The result is empty when no entry has an effect.
     */
    public static String customEffectsPayload(PokemonBondState state) {
        List<PokemonBondState.CustomTitleEntry> entries = customEffectEntries(state);
        if (entries.isEmpty()) {
            return "";
        }

        List<String> clean = new ArrayList<>();
        for (PokemonBondState.CustomTitleEntry entry : entries) {
            clean.add(ContestEffect.sanitizeCustomEffect(entry.effect));
        }
        return String.join("\u001F", clean);
    }

    /**
     * Normalises the id: bare "custom" becomes "custom:1", and "CUSTOM: 2" becomes "custom:2" when
     * at least two effect entries exist. Returns null when there are no effect entries, the prefix
     * is missing, the number is out of range, or it is not numeric.
     */
    public static String normalizeCustomEffectId(String raw, PokemonBondState state) {
        List<PokemonBondState.CustomTitleEntry> entries = customEffectEntries(state);
        if (entries.isEmpty() || raw == null) {
            return null;
        }

        String key = raw.trim().toLowerCase(Locale.ROOT);
        if (key.equals("custom")) {
            key = "custom:1";
        }
        if (!key.startsWith("custom:")) {
            return null;
        }

        try {
            int index = Integer.parseInt(key.substring("custom:".length()).trim());
            if (index < 1 || index > entries.size()) {
                return null;
            }
            return "custom:" + index;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    public static String customEffectKey(String selectedCustomId, PokemonBondState state) {
        String id = normalizeCustomEffectId(selectedCustomId, state);
        if (id == null) {
            return "";
        }
        // Cannot throw, because the normalised id is always "custom:" followed by a validated
        // number; the subtraction converts it to a list index.
        int index = Integer.parseInt(id.substring("custom:".length())) - 1;
        List<PokemonBondState.CustomTitleEntry> entries = customEffectEntries(state);
        return index >= 0 && index < entries.size() ? ContestEffect.sanitizeCustomEffect(entries.get(index).effect) : "";
    }

    /**
     * Shows the index only when more than one effect exists. With one effect, "custom:1" displays
     * as "Custom"; with three, "custom:2" displays as "Custom:2".
     */
    public static String customEffectDisplayName(String selectedCustomId, PokemonBondState state) {
        String id = normalizeCustomEffectId(selectedCustomId, state);
        if (id == null) {
            return "Custom";
        }
        int count = customEffectEntries(state).size();
        int index = Integer.parseInt(id.substring("custom:".length()));
        return count > 1 ? "Custom:" + index : "Custom";
    }

    /**
     * For example, two effect entries give ", ✩ custom:1, ✩ custom:2". Each item starts with a
     * separator, so the text reads as a continuation of an existing list.
     */
    public static String unlockedCustomEffectList(PokemonBondState state) {
        int count = customEffectEntries(state).size();
        if (count <= 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(", \u2729 custom:").append(i + 1);
        }
        return builder.toString();
    }

    /**
     * The order of the returned list defines the "custom:N" numbering used throughout this class.
     * Legacy fallback entries are synthetic: they carry no id and borrow the state's single
     * template and colour.
     */
    private static List<PokemonBondState.CustomTitleEntry> customEffectEntries(PokemonBondState state) {
        List<PokemonBondState.CustomTitleEntry> entries = new ArrayList<>();
        if (state != null && state.customTitles != null) {
            for (PokemonBondState.CustomTitleEntry entry : state.customTitles) {
                if (entry != null && !ContestEffect.sanitizeCustomEffect(entry.effect).isBlank()) {
                    entries.add(entry);
                }
            }
        }
        // Fall back to the legacy customTitleEffects list when no entry carries its own effect.
        if (entries.isEmpty() && state != null && state.customTitleEffects != null) {
            for (String effect : state.customTitleEffects) {
                String cleaned = ContestEffect.sanitizeCustomEffect(effect);
                if (!cleaned.isBlank()) {
                    PokemonBondState.CustomTitleEntry legacy = new PokemonBondState.CustomTitleEntry();
                    legacy.effect = cleaned;
                    legacy.template = state.customTitleTemplate;
                    legacy.color = state.customTitleColor;
                    entries.add(legacy);
                }
            }
        }
        return entries;
    }

    /**
     * Rebuilt from the entries, dropping blank effects, so the legacy list keeps the same order as
     * customEffectEntries and the same "custom:N" indices.
     */
    private static void rebuildLegacyCustomEffectList(PokemonBondState state) {
        if (state == null) {
            return;
        }
        if (state.customTitleEffects == null) {
            state.customTitleEffects = new ArrayList<>();
        }
        state.customTitleEffects.clear();
        if (state.customTitles == null) {
            return;
        }
        for (PokemonBondState.CustomTitleEntry entry : state.customTitles) {
            String effect = entry == null ? "" : ContestEffect.sanitizeCustomEffect(entry.effect);
            if (!effect.isBlank()) {
                state.customTitleEffects.add(effect);
            }
        }
    }

    /**
     * Matches by identity first, then by id, and returns the one-based position within the
     * effect-bearing entries. Returns null when the target has no effect.
     */
    private static String customEffectIdForEntry(PokemonBondState state, PokemonBondState.CustomTitleEntry target) {
        if (state == null || target == null || ContestEffect.sanitizeCustomEffect(target.effect).isBlank()) {
            return null;
        }
        List<PokemonBondState.CustomTitleEntry> entries = customEffectEntries(state);
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i) == target || target.id.equals(entries.get(i).id)) {
                return "custom:" + (i + 1);
            }
        }
        return null;
    }

    /**
     * Example trace: "{name}, the Bold -" loses the placeholder to ", the Bold -", then its
     * leading comma, then its trailing dash, giving "the Bold". An index below 1 is raised to 1
     * for the placeholder label, and labels are cut to 96 characters.
     */
    private static String customTitleLabel(String template, int index) {
        String clean = template == null ? "" : template.trim();
        // Strip name placeholders and leftover separators to build a readable label.
        clean = clean.replace("%1$s", "").replace("{name}", "").replace("%s", "").trim();
        while (clean.startsWith(",") || clean.startsWith("-") || clean.startsWith(":")) {
            clean = clean.substring(1).trim();
        }
        while (clean.endsWith(",") || clean.endsWith("-") || clean.endsWith(":")) {
            clean = clean.substring(0, clean.length() - 1).trim();
        }
        if (clean.isBlank()) {
            clean = "Custom Title " + Math.max(1, index);
        }
        return clean.length() > 96 ? clean.substring(0, 96).trim() : clean;
    }

    /**
     * Finds the highest numeric suffix and adds one. For example, existing ids _1 and _4 produce
     * _5. The regex keeps only the leading digits, so "_3b" counts as 3. An empty suffix fails to
     * parse and is skipped. Once the list is cleared, numbering restarts at 1.
     */
    private static String nextCustomTitleId(PokemonBondState state) {
        int max = 0;
        if (state != null && state.customTitles != null) {
            for (PokemonBondState.CustomTitleEntry entry : state.customTitles) {
                if (entry == null || entry.id == null) {
                    continue;
                }
                String prefix = "companion_bonds:custom_title_";
                if (entry.id.startsWith(prefix)) {
                    try {
                        max = Math.max(max, Integer.parseInt(entry.id.substring(prefix.length()).replaceAll("\\D.*", "")));
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return "companion_bonds:custom_title_" + (max + 1);
    }

    /**
     * Removes one leading '#' and requires exactly six hex digits, upper-cased on success. For
     * example, "#ff8800" becomes "FF8800", while "fff" or null returns the default.
     */
    private static String cleanHex(String raw) {
        String hex = raw == null ? "" : raw.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (!hex.matches("[0-9A-Fa-f]{6}")) {
            return "FFE8A3";
        }
        return hex.toUpperCase(Locale.ROOT);
    }

    /**
     * Idempotent: remember() deduplicates the id, and giveNativeMark skips marks the Pokémon
     * already has.
     */
    public static void awardMasterRibbon(Pokemon pokemon, PokemonBondState state) {
        if (state == null) {
            return;
        }

        remember(state, MASTER_RIBBON);
        Mark mark = nativeMasterMark();
        if (pokemon != null && mark != null) {
            giveNativeMark(pokemon, mark, false);
        }
        repairUnsafeNativeMarks(pokemon);
    }

    /**
     * The order matters. Raw entries are repaired first, then the state selection is pulled from
     * the native active mark, and only then are marks granted. As a result, grants here do not
     * override what the player picked in Cobblemon. Several award checks repeat inside
     * syncProgressRibbons at the end, and each is idempotent.
     */
    public static void syncNativeRibbons(Pokemon pokemon, PokemonBondState state) {
        if (pokemon == null || state == null) {
            return;
        }
        repairUnsafeNativeMarks(pokemon);
        syncActiveNativeMarkSelection(pokemon, state);

        for (ContestStat stat : ContestStat.values()) {
            if (ContestStatManager.isMaxed(state, stat)) {
                // makeActiveIfEmpty is false, so syncing stat marks never changes the active mark.
                giveNativeStatMark(pokemon, stat, false);
            }
        }

        if (ContestStatManager.allMaxed(state)) {
            Mark mark = nativeMasterMark();
            if (mark != null) {
                giveNativeMark(pokemon, mark, false);
            }
        }

        if (isMaxFriendship(pokemon)) {
            // The two-argument overload passes makeActiveIfNew as false, so sync grants Best
            // Friends without activating it.
            awardBestFriendsRibbon(pokemon, state);
        }
        maybeAwardInkPartnerTitle(pokemon, state);
        maybeAwardElliePartnerTitle(pokemon, state);

        if (ContestStatManager.allMaxed(state) && isMaxFriendship(pokemon)) {
            // Reached on every sync while both conditions hold. Repeats are cheap because remember
            // deduplicates and the perfect partner title auto-selects only once.
            awardContestMemoryRibbon(pokemon, state);
        }

        if (state.perfectPartnerTitleAwarded) {
            Mark perfectPartner = nativePerfectPartnerMark();
            if (perfectPartner != null) {
                giveNativeMark(pokemon, perfectPartner, false);
            }
        }

        if (state.inkPartnerTitleAwarded) {
            Mark inkPartner = nativeInkPartnerMark();
            if (inkPartner != null) {
                giveNativeMark(pokemon, inkPartner, false);
            }
        }

        if (state.elliePartnerTitleAwarded) {
            Mark elliePartner = nativeElliePartnerMark();
            if (elliePartner != null) {
                giveNativeMark(pokemon, elliePartner, false);
            }
        }

        if (state.customTitleAwarded) {
            // The shared custom mark is used only when no entry id resolves to a registered mark
            // of its own.
            boolean gaveSpecific = false;
            if (state.customTitles != null) {
                for (PokemonBondState.CustomTitleEntry entry : state.customTitles) {
                    Mark customTitle = entry == null ? null : mark(entry.id);
                    if (customTitle != null) {
                        giveNativeMark(pokemon, customTitle, false);
                        gaveSpecific = true;
                    }
                }
            }
            if (!gaveSpecific) {
                Mark customTitle = nativeCustomTitleMark();
                if (customTitle != null) {
                    giveNativeMark(pokemon, customTitle, false);
                }
            }
        }

        syncProgressRibbons(pokemon, state);
    }

    /**
     * Each milestone threshold is checked independently. For example, a lifetimeDistance of 75000
     * earns the footprint ribbon but not the record ribbon, and 60 gifts earn all three gift
     * tiers.
     */
    public static void syncProgressRibbons(Pokemon pokemon, PokemonBondState state) {
        if (pokemon == null || state == null) {
            return;
        }
        syncActiveNativeMarkSelection(pokemon, state);
        if (isMaxFriendship(pokemon)) {
            awardBestFriendsRibbon(pokemon, state);
        }
        maybeAwardInkPartnerTitle(pokemon, state);
        maybeAwardElliePartnerTitle(pokemon, state);
        if (ContestStatManager.allMaxed(state) && isMaxFriendship(pokemon)) {
            awardContestMemoryRibbon(pokemon, state);
        }

        giveIf(pokemon, state, state.battleWins >= 50, "perfect_partners:effort", "cobblemon:ribbon_effort");
        giveIf(pokemon, state, state.lifetimeDistance >= 50000.0, "perfect_partners:footprint", "cobblemon:ribbon_footprint");
        giveIf(pokemon, state, state.lifetimeDistance >= 100000.0, "perfect_partners:record", "cobblemon:ribbon_record");
        giveIf(pokemon, state, state.braceletActivations >= 10, "perfect_partners:legend", "cobblemon:ribbon_legend");
        giveIf(pokemon, state, state.giftsGiven >= 10, "perfect_partners:gorgeous", "cobblemon:ribbon_syndicate_gorgeous");
        giveIf(pokemon, state, state.giftsGiven >= 25, "perfect_partners:royal", "cobblemon:ribbon_syndicate_royal");
        giveIf(pokemon, state, state.giftsGiven >= 50, "perfect_partners:gorgeous_royal", "cobblemon:ribbon_syndicate_gorgeous_royal");
        giveIf(pokemon, state, state.rareGiftsGiven >= 5, "perfect_partners:artist", "cobblemon:ribbon_artist");
        giveIf(pokemon, state, state.headpatsGiven >= 100, "perfect_partners:smile", "cobblemon:ribbon_day_smile");
        giveIf(pokemon, state, state.headpatsGiven >= 200, "perfect_partners:relax", "cobblemon:ribbon_day_relax");
    }

    /**
     * Once the memory id is recorded, the mark is not re-granted, even if it was later removed
     * from the Pokémon. The id is recorded only after a successful grant, so a failed grant is
     * retried on the next sync.
     */
    private static void giveIf(Pokemon pokemon, PokemonBondState state, boolean condition, String memoryId, String markId) {
        if (!condition) {
            return;
        }
        if (state.contestEarnedRibbons != null && state.contestEarnedRibbons.contains(memoryId)) {
            return;
        }
        Mark mark = mark(markId);
        if (mark != null && giveNativeMark(pokemon, mark, false)) {
            remember(state, memoryId);
        }
    }

    /**
     * False when the config is null; the 100 percent threshold uses the config's own friendship
     * scale.
     */
    private static boolean isMaxFriendship(Pokemon pokemon) {
        return pokemon != null
                && CompanionBonds.CONFIG != null
                && CompanionBonds.CONFIG.friendshipPercent(pokemon.getFriendship()) >= 100;
    }

    /**
     * Aligns the stored title selection with the mark Cobblemon currently has active.
     */
    private static void syncActiveNativeMarkSelection(Pokemon pokemon, PokemonBondState state) {
        // An empty native id, whether there is no active mark or reading it threw, leaves the
        // stored selection untouched.
        if (pokemon == null || state == null) {
            return;
        }

        String nativeId = "";
        try {
            Mark active = pokemon.getActiveMark();
            if (active != null && active.getIdentifier() != null) {
                nativeId = active.getIdentifier().toString();
            }
        } catch (Throwable ignored) {
        }

        if (nativeId.isBlank()) {
            return;
        }

        // If the shared custom mark is active while a custom title is selected, that selection is
        // kept. Otherwise the shared id is stored and customTitleById maps it to the first entry.
        if (isPerfectPartnersDynamicTitleId(nativeId)) {
            if (CUSTOM_TITLE_MARK.equals(nativeId) && customTitleById(state, state.activeContestRibbonId) != null) {
                nativeId = state.activeContestRibbonId; // the shared mark stands for the custom title selected
            }
            state.activeContestRibbonId = nativeId;
            PokemonBondState.CustomTitleEntry custom = customTitleById(state, nativeId);
            if (custom != null) {
                state.customTitleTemplate = custom.template;
                state.customTitleColor = cleanHex(custom.color);
                state.contestPermanentMark = custom.label;
                state.contestPermanentTitle = custom.template;
            } else if (INK_PARTNER_TITLE.equals(nativeId)) {
                state.contestPermanentMark = "Goopy Partner Ribbon";
                state.contestPermanentTitle = null;
            } else if (ELLIE_PARTNER_TITLE.equals(nativeId)) {
                state.contestPermanentMark = "Maple Partner Ribbon";
                state.contestPermanentTitle = null;
            } else if (PERFECT_PARTNER_TITLE.equals(nativeId)) {
                state.contestPermanentMark = "Perfect Partner Ribbon";
                state.contestPermanentTitle = "the Perfect Partner";
            }
            return;
        }

        // An active stat mark maps back to its memory id, and the title text comes from
        // ContestStatManager when one exists.
        for (ContestStat stat : ContestStat.values()) {
            if (nativeId.equals(nativeMarkId(stat))) {
                ContestTitle title = ContestStatManager.titleForStat(stat);
                state.activeContestRibbonId = ribbonId(stat);
                if (title != null) {
                    state.contestPermanentMark = title.markName();
                    state.contestPermanentTitle = title.titleSuffix();
                }
                return;
            }
        }

        // The native active mark is something else, so clear stale dynamic title metadata.
        if (isPerfectPartnersDynamicTitleId(state.activeContestRibbonId)) {
            // Only dynamic title selections are cleared here; a stored stat ribbon id stays even
            // when the native active mark is unrelated.
            state.activeContestRibbonId = null;
            state.contestPermanentMark = null;
            state.contestPermanentTitle = null;
        }
    }

    /**
     * Removes no Mark objects. It strips raw prefixed entries and empties the earned list, so the
     * giveIf milestones are granted again on the next sync.
     */
    public static void clearNativeRibbons(Pokemon pokemon, PokemonBondState state) {
        repairUnsafeNativeMarks(pokemon);
        if (state != null && state.contestEarnedRibbons != null) {
            state.contestEarnedRibbons.clear();
        }
    }

    /**
     * Activation when nothing is active follows the auto-select config.
     */
    public static boolean giveNativeStatMark(Pokemon pokemon, ContestStat stat) {
        return giveNativeStatMark(pokemon, stat, autoSelectNewRibbons());
    }

    public static boolean giveNativeStatMark(Pokemon pokemon, ContestStat stat, boolean makeActiveIfEmpty) {
        Mark mark = nativeMark(stat);
        return mark != null && giveNativeMark(pokemon, mark, makeActiveIfEmpty);
    }

    /**
     * exchangeMark with false removes the mark and is called only if the mark is present; any
     * failure is logged at debug level.
     */
    private static void removeNativeMark(Pokemon pokemon, Mark mark) {
        if (pokemon == null || mark == null) {
            return;
        }
        try {
            if (pokemon.getMarks().contains(mark)) {
                pokemon.exchangeMark(mark, false);
            }
        } catch (Throwable throwable) {
            CompanionBonds.LOGGER.debug("Could not remove native Cobblemon mark {} from {}", mark.getSerializedName(), pokemon.getUuid(), throwable);
        }
    }

    /**
     * Repairs first, so the containment check and the add run on a collection free of raw entries.
     * exchangeMark with true adds the mark. Returns true even when the mark was already present,
     * which giveIf relies on to record memory ids. Activates only when no mark is active; any
     * exception yields false.
     */
    public static boolean giveNativeMark(Pokemon pokemon, Mark mark, boolean makeActiveIfEmpty) {
        if (pokemon == null || mark == null) {
            return false;
        }
        try {
            repairUnsafeNativeMarks(pokemon);
            if (!pokemon.getMarks().contains(mark)) {
                pokemon.exchangeMark(mark, true);
            }
            if (makeActiveIfEmpty && pokemon.getActiveMark() == null) {
                pokemon.setActiveMark(mark);
            }
            return true;
        } catch (Throwable throwable) {
            CompanionBonds.LOGGER.debug("Could not give native Cobblemon mark {} to {}", mark.getSerializedName(), pokemon.getUuid(), throwable);
            return false;
        }
    }

    /**
     * Counts every mark for which giveNativeMark succeeded, including ones the Pokémon already
     * had. An empty party slot returns 0.
     */
    public static int giveAllNativeMarks(ServerPlayer player, int slot) {
        Pokemon pokemon = PokemonUtil.partyPokemon(player, slot).orElse(null);
        if (pokemon == null) {
            return 0;
        }

        int count = 0;
        for (Mark mark : Marks.all()) {
            if (giveNativeMark(pokemon, mark, false)) {
                count++;
            }
        }
        return count;
    }

    public static int giveAllNativeContestMarks(Pokemon pokemon) {
        if (pokemon == null) {
            return 0;
        }

        int count = 0;
        for (Mark mark : contestMarks()) {
            if (giveNativeMark(pokemon, mark, false)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses |= (no short-circuit), so every stat mark and the master mark is attempted even after
     * one succeeds.
     */
    public static boolean giveAllNativeContestThemeMarks(Pokemon pokemon) {
        if (pokemon == null) {
            return false;
        }

        boolean any = false;
        for (ContestStat stat : ContestStat.values()) {
            any |= giveNativeStatMark(pokemon, stat, false);
        }

        Mark master = nativeMasterMark();
        if (master != null) {
            any |= giveNativeMark(pokemon, master, false);
        }
        return any;
    }

    /**
     * Filters on the identifier path alone, ignoring the namespace, and sorts by the full id
     * string for a stable order.
     */
    public static List<Mark> contestMarks() {
        List<Mark> marks = new ArrayList<>();
        for (Mark mark : Marks.all()) {
            String path = mark.getIdentifier().getPath();
            if (path.contains("contest")) {
                marks.add(mark);
            }
        }
        marks.sort(Comparator.comparing(m -> m.getIdentifier().toString()));
        return marks;
    }

    public static String contestMarkSummary() {
        List<Mark> marks = contestMarks();
        if (marks.isEmpty()) {
            return "No base Cobblemon contest marks are currently loaded.";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < marks.size(); i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(marks.get(i).getIdentifier());
        }
        return builder.toString();
    }

    /**
     * Removes raw String or ResourceLocation entries carrying this mod's old ids from the native
     * mark list, and clears such an entry if it is the active mark.
     */
    public static void repairUnsafeNativeMarks(Pokemon pokemon) {
        // Mutates the live collection through an unchecked cast. If that collection rejects
        // removal, the exception is caught and logged at debug level.
        if (pokemon == null) {
            return;
        }

        try {
            Collection<?> raw = pokemon.getMarks();
            @SuppressWarnings("unchecked")
            Collection<Object> marks = (Collection<Object>) raw;
            marks.removeIf(ContestRibbonBridge::isUnsafeInjectedMarkObject);

            Object active = pokemon.getActiveMark();
            if (isUnsafeInjectedMarkObject(active)) {
                pokemon.setActiveMark(null);
            }
        } catch (Throwable ignored) {
            CompanionBonds.LOGGER.debug("Could not repair unsafe native mark entries on {}", pokemon.getUuid());
        }
    }

    /**
     * Compares exact runtime class names, so a real Mark is never removed. For example, the String
     * "perfect_partners:cool" is flagged, while "cobblemon:ribbon_effort" is not.
     */
    private static boolean isUnsafeInjectedMarkObject(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof Mark) {
            return false;
        }

        String className = value.getClass().getName();
        if (!className.equals("net.minecraft.resources.ResourceLocation") && !className.equals("java.lang.String")) {
            return false;
        }

        String raw = value.toString();
        return raw.startsWith("companion_bonds:contest_") || raw.startsWith("perfect_partners:");
    }

    /**
     * Null-safe: false when the state, id or list is missing.
     */
    private static boolean hasRemembered(PokemonBondState state, String id) {
        return state != null && id != null && state.contestEarnedRibbons != null && state.contestEarnedRibbons.contains(id);
    }

    /**
     * Covers every custom title id plus the three partner titles; stat ribbon ids are excluded.
     */
    private static boolean isPerfectPartnersDynamicTitleId(String id) {
        return isCustomTitleId(id) || INK_PARTNER_TITLE.equals(id) || ELLIE_PARTNER_TITLE.equals(id) || PERFECT_PARTNER_TITLE.equals(id);
    }

    /**
     * Ignores null or blank ids, creates the list on first use, and appends only ids not already
     * present, preserving insertion order.
     */
    private static void remember(PokemonBondState state, String id) {
        if (state == null || id == null || id.isBlank()) {
            return;
        }
        if (state.contestEarnedRibbons == null) {
            state.contestEarnedRibbons = new ArrayList<>();
        }
        if (!state.contestEarnedRibbons.contains(id)) {
            state.contestEarnedRibbons.add(id);
        }
    }

    private static Mark mark(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        try {
            // Invalid characters make ResourceLocation.parse throw. That failure, or any failure
            // during lookup, is logged and turned into null.
            return Marks.getByIdentifier(ResourceLocation.parse(id));
        } catch (Throwable throwable) {
            CompanionBonds.LOGGER.debug("Could not resolve Cobblemon mark {}", id, throwable);
            return null;
        }
    }
}

// Stand-in for Cobblemon's com.cobblemon.mod.common.pokemon.Pokemon (host; not the real mod).
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.mark.Mark;
import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A Pokémon's state in plain fields. Set a species before use; it gets an owner when added to a player's party. */
public class Pokemon {
    public static final int MAX_FRIENDSHIP = 255;

    private UUID uuid = UUID.randomUUID();
    private Species species;
    private MutableComponent nickname;
    private int level = 1;
    private int friendship;
    private boolean shiny;
    private final Set<String> aspects = new HashSet<>();
    private final MoveSet moveSet = new MoveSet();
    private ItemStack heldItem = ItemStack.EMPTY;
    private final Set<Mark> marks = new HashSet<>();
    private Mark activeMark;
    private int maxHealth = 20;
    private int currentHealth = maxHealth;
    private PersistentStatusContainer status;
    private ServerPlayer owner;
    private PokemonEntity entity;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public void setSpecies(Species species) {
        this.species = species;
    }

    public MutableComponent getNickname() {
        return nickname;
    }

    public void setNickname(MutableComponent nickname) {
        this.nickname = nickname;
    }

    /** The nickname, else the species name; this stand-in adds no mark title. */
    public MutableComponent getDisplayName(boolean showTitle) {
        return nickname != null ? nickname.copy() : Component.literal(species.getName());
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getFriendship() {
        return friendship;
    }

    /** With coerceSafe the value is clamped to 0..255; without it an out-of-range value is refused (false). */
    public boolean setFriendship(int amount, boolean coerceSafe) {
        if (!coerceSafe && (amount < 0 || amount > MAX_FRIENDSHIP)) return false;
        friendship = Math.max(0, Math.min(MAX_FRIENDSHIP, amount));
        return true;
    }

    public boolean incrementFriendship(int amount, boolean coerceSafe) {
        return setFriendship(friendship + amount, coerceSafe);
    }

    public boolean getShiny() {
        return shiny;
    }

    public void setShiny(boolean shiny) {
        this.shiny = shiny;
    }

    public Set<String> getAspects() {
        return aspects;
    }

    public ElementalType getPrimaryType() {
        return species.primaryType;
    }

    public ElementalType getSecondaryType() {
        return species.secondaryType;
    }

    public MoveSet getMoveSet() {
        return moveSet;
    }

    public ItemStack heldItem() {
        return heldItem;
    }

    /** Holds one of the given stack (taken from it when decrement) and returns the item held before. */
    public ItemStack swapHeldItem(ItemStack stack, boolean decrement, boolean aiCanDrop) {
        ItemStack before = heldItem;
        heldItem = stack.copyWithCount(1);
        if (decrement) stack.shrink(1);
        return before;
    }

    public ItemStack removeHeldItem() {
        return swapHeldItem(ItemStack.EMPTY, false, true);
    }

    /** Mutable: the mod removes entries from it. */
    public Set<Mark> getMarks() {
        return marks;
    }

    public Mark getActiveMark() {
        return activeMark;
    }

    public void setActiveMark(Mark mark) {
        activeMark = mark;
    }

    /** Adds the mark, or removes it (clearing it as the active mark). */
    public void exchangeMark(Mark mark, boolean add) {
        if (add) {
            marks.add(mark);
        } else {
            marks.remove(mark);
            if (activeMark == mark) activeMark = null;
        }
    }

    public int getMaxHealth() {
        return maxHealth;
    }

    public int getCurrentHealth() {
        return currentHealth;
    }

    public void setCurrentHealth(int health) {
        currentHealth = Math.max(0, Math.min(maxHealth, health));
    }

    public PersistentStatusContainer getStatus() {
        return status;
    }

    public void setStatus(PersistentStatusContainer status) {
        this.status = status;
    }

    public boolean isFainted() {
        return currentHealth <= 0;
    }

    public UUID getOwnerUUID() {
        return owner == null ? null : owner.getUUID();
    }

    public ServerPlayer getOwnerPlayer() {
        return owner;
    }

    public LivingEntity getOwnerEntity() {
        return owner;
    }

    /** Stand-in only: set by PlayerPartyStore.add. */
    public void setOwnerPlayer(ServerPlayer owner) {
        this.owner = owner;
    }

    public boolean belongsTo(Player player) {
        return owner != null && player != null && owner.getUUID().equals(player.getUUID());
    }

    public PokemonEntity getEntity() {
        return entity;
    }

    /** Stand-in only: set by the PokemonEntity constructor. */
    public void setEntity(PokemonEntity entity) {
        this.entity = entity;
    }
}

// Stand-in for Minecraft's net.minecraft.world.entity.player.Player (host; not the real game).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);

    protected Player(Level level, GameProfile gameProfile) {
        super(level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile getGameProfile() { return gameProfile; }

    public Inventory getInventory() { return inventory; }

    /**
     * Always the right arm, where the game reads the main arm from the player's stored settings.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public boolean hasPermissions(int level) { return getPermissionLevel() >= level; }

    public void displayClientMessage(Component message, boolean actionBar) { }

    /** Drops the stack at the player's feet as an ItemEntity in the level. */
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // The game throws the item from near eye height with a pickup delay; here it sits still at
        // the feet.
        ItemEntity entity = new ItemEntity(level(), getX(), getY(), getZ(), stack);
        level().addFreshEntity(entity);
        return entity;
    }

    /** Stand-in: every block drops. */
    public boolean hasCorrectToolForDrops(BlockState state) { return true; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    /** The main hand is the inventory's selected hotbar slot, as in the game. */
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.selected, stack);
        else super.setItemSlot(slot, stack);
    }
}

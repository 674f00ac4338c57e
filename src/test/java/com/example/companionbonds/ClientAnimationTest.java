/*
 * Runs client-side checks of what players see: the petting arm pose on the player model, the
 * first-person swing freeze during a pat, the crown aura particles, and a Pokémon's name with its
 * title. Each test drives server sends through CompanionNetworking or sets client input, advances
 * the game with tick, then reads the client state the mod produced. Petting fades in and out over
 * a few ticks, so assertions come after enough ticks for the fade to finish.
 */
package com.example.companionbonds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.example.companionbonds.client.HeadpatAnimation;
import com.example.companionbonds.client.HeadpatAnimationState;
import com.example.companionbonds.client.HeadpatModelPose;
import com.example.companionbonds.contest.ContestRibbonBridge;
import com.example.companionbonds.mixin.client.HeadpatHeldItemRendererMixin;
import com.example.companionbonds.network.CompanionNetworking;
import com.example.companionbonds.network.CustomTitleSyncPayload;
import com.example.companionbonds.util.DynamicPokemonTitleResolver;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.EntityHitResult;
import org.junit.jupiter.api.Test;

/** J60 headpat arm animation (with J28's client gesture), J61 crown self-aura, J62 titled Pokémon names: what the client shows. */
class ClientAnimationTest extends ModTest {
    /**
     * Takes the first slot of the player's party as the partner.
     */
    private static Pokemon partner(ServerPlayer owner) {
        return Cobblemon.INSTANCE.getStorage().getParty(owner).get(0);
    }

    /**
     * Another player's pat arrives as a broadcast. After the fade, the model's right arm and
     * sleeve must carry armPose's angle in radians, and the left-hand pose must equal the right
     * one with x, yRotDeg and zRotDeg negated, which armPose's side factor of -1 produces.
     */
    @Test
    void anotherPlayersPettingRaisesTheirArmInAStrokeMirroredForTheLeftHand() {
        ServerPlayer misty = mod.player;
        tick(1); // the client takes up its connection (and drops any stale petting state)
        CompanionNetworking.broadcastPettingAnimation(misty, partner(misty).getEntity().getId(), true);
        tick(4); // fades fully in
        PlayerModel<?> model = new PlayerModel<>();
        HeadpatModelPose.apply(model, misty, 0.0F);
        HeadpatAnimation.ArmPose pose = HeadpatAnimation.armPose(false, misty, 0.0F);
        assertEquals((float) Math.toRadians(pose.xRotDeg()), model.rightArm.xRot, 1e-5F);
        // xRotDeg is -85 + press * 8 with press in 0..1, so it stays between -85 and -77 whatever
        // the stroke.
        assertTrue(pose.xRotDeg() < -75.0F); // raised to the head
        assertEquals(model.rightArm.xRot, model.rightSleeve.xRot);
        assertEquals(new HeadpatAnimation.ArmPose(-pose.x(), pose.y(), pose.z(), pose.xRotDeg(), -pose.yRotDeg(), -pose.zRotDeg()),
                HeadpatAnimation.armPose(true, misty, 0.0F));
        tick(1);
        // The pose follows sin(ticks * 0.55), so one more tick gives a different stroke.
        assertNotEquals(pose, HeadpatAnimation.armPose(false, misty, 0.0F)); // the stroke moves on
        // Entity id -1 with false stops the pat; once it has faded out, the arm rotation is back
        // at 0.
        CompanionNetworking.broadcastPettingAnimation(misty, -1, false);
        tick(4);
        PlayerModel<?> after = new PlayerModel<>();
        HeadpatModelPose.apply(after, misty, 0.0F);
        assertEquals(0.0F, after.rightArm.xRot);
    }

    /**
     * Holding use while the hit result is the partner's entity starts a local pat; -1.3 radians is
     * about -74.5 degrees, just short of the -77 to -85 range the pose covers.
     */
    @Test
    void holdingUseOnThePartnerRaisesTheLocalArmUntilLetGo() {
        Minecraft client = Minecraft.getInstance();
        tick(10); // any earlier pat has faded
        client.hitResult = new EntityHitResult(partner(mod.operator).getEntity());
        client.options.keyUse.setDown(true);
        tick(4);
        PlayerModel<?> model = new PlayerModel<>();
        HeadpatModelPose.apply(model, client.player, 0.0F);
        assertTrue(model.rightArm.xRot < -1.3F, "arm at " + model.rightArm.xRot); // about -80 degrees: over the head
        client.options.keyUse.setDown(false);
        tick(4);
        assertFalse(HeadpatAnimationState.isPatting(client.player));
    }

    /**
     * Calls the mixin's private handler by reflection. Without a pat the swing progress 0.7 passes
     * through unchanged; one tick after a pulse broadcast with the extra argument 6, it comes back
     * as 0.
     */
    @Test
    void wheelPetPulseFreezesTheFirstPersonSwing() throws Exception {
        Method freeze = HeadpatHeldItemRendererMixin.class.getDeclaredMethod("companionbonds$freezeVanillaSwingDuringHeadpat", float.class);
        freeze.setAccessible(true);
        HeadpatHeldItemRendererMixin mixin = new HeadpatHeldItemRendererMixin() {};
        tick(1);
        assertEquals(0.7F, freeze.invoke(mixin, 0.7F));
        CompanionNetworking.broadcastPettingAnimation(mod.operator, partner(mod.operator).getEntity().getId(), true, 6);
        tick(1);
        assertEquals(0.0F, freeze.invoke(mixin, 0.7F));
    }

    /**
     * A first-person send and a "none" send in third person must both spawn nothing; only the
     * "cool" aura in third person adds particles, two small flames.
     */
    @Test
    void crownSelfAuraSpawnsParticlesOnlyInThirdPerson() {
        Minecraft client = Minecraft.getInstance();
        // Cleared first, so only this test's spawns are counted.
        client.level.particles.clear();
        client.options.setCameraType(CameraType.FIRST_PERSON);
        CompanionNetworking.sendSelfCrownAura(mod.operator, "cool");
        client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        CompanionNetworking.sendSelfCrownAura(mod.operator, "none");
        assertTrue(client.level.particles.isEmpty());
        CompanionNetworking.sendSelfCrownAura(mod.operator, "cool");
        assertEquals(List.of(ParticleTypes.SMALL_FLAME, ParticleTypes.SMALL_FLAME), client.level.particles);
    }

    /**
     * The resolved name has the Pokémon's name as an untinted first part and the title as a second
     * part tinted 0xFFE8A3.
     */
    @Test
    void perfectPartnerTitleNamesThePokemonWithOnlyTheTitleTinted() {
        Pokemon pikachu = partner(mod.operator);
        ContestRibbonBridge.awardPerfectPartnerTitle(pikachu, CompanionBonds.DATA.pokemon(pikachu.getUuid()));
        Component name = DynamicPokemonTitleResolver.resolve(pikachu.getEntity());
        assertEquals("Pikachu the Perfect Partner", name.getString());
        assertNull(name.getSiblings().get(0).getStyle().getColor());
        assertEquals(TextColor.fromRgb(0xFFE8A3), name.getSiblings().get(1).getStyle().getColor());
    }

    /**
     * A synced title replaces the name and carries the payload's color; a later payload with an
     * empty title clears it, after which resolve returns null.
     */
    @Test
    void syncedCustomTitleIsShownUntilTheServerClearsIt() {
        Pokemon psyduck = partner(mod.player);
        CompanionNetworking.sendToPlayer(mod.operator, new CustomTitleSyncPayload(psyduck.getUuid(), "Sir Psyduck", 0x55FFFF, ""));
        Component name = DynamicPokemonTitleResolver.resolve(psyduck);
        assertEquals("Sir Psyduck", name.getString());
        assertEquals(TextColor.fromRgb(0x55FFFF), name.getSiblings().get(0).getStyle().getColor());
        CompanionNetworking.sendToPlayer(mod.operator, new CustomTitleSyncPayload(psyduck.getUuid(), "", 0xFFFFFF, ""));
        assertNull(DynamicPokemonTitleResolver.resolve(psyduck));
    }
}

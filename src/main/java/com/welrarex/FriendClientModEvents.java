/*
 * Client-side registration and connection hooks for the friends feature. The mod-bus handlers
 * register the friends key, connect position updates to the map integration, add the HUD layer,
 * and during setup load the local config and probe for the map mod. The game-bus handlers clear
 * friend positions and reset the integration on logout, and reset it again on login.
 */
package com.welrarex;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import org.lwjgl.glfw.GLFW;

// ─── Cliente ──────────────────────────────────────────────────
public class FriendClientModEvents {

    /**
     * GLFW_KEY_UNKNOWN leaves the key unbound until the player assigns it in the controls menu.
     * FriendClientGameEvents polls the key every tick.
     */
    public static final KeyMapping FRIENDS_KEY = new KeyMapping(
            "key.welrarex.friends",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_UNKNOWN,
            "key.categories.misc"
    );

    @EventBusSubscriber(modid = "welrarex", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ModBus {

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(FRIENDS_KEY);
            // Registrar el callback de posiciones para actualizar el mapa
            FriendClientState.onPositionsChanged = () ->
                    XaeroIntegration.updateTrackedFriends(FriendClientState.friendPositions.values());
        }

        @SubscribeEvent
        public static void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
            // The HUD panel is drawn above every other layer, so the friends list is never hidden.
            event.registerAboveAll(ResourceLocation.fromNamespaceAndPath(WelraRexMod.MODID, "friend_hud"),
                    FriendHudOverlay::render);
        }

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // enqueueWork runs this body on the main thread after the parallel part of mod setup,
            // so config loading and the probe happen there.
            event.enqueueWork(() -> {
                // Creates the welrarex folder under the config directory if needed, then loads the
                // saved list of hidden players.
                FriendClientState.initConfig(FMLPaths.CONFIGDIR.get().resolve("welrarex"));
                WelraRexMod.LOGGER.info("[WelraRex-Xaero] === FMLClientSetupEvent: probando integración Xaero ===");
                // Probar Xaero durante la carga de mods
                XaeroIntegration.probeNow();
            });
        }
    }

    @EventBusSubscriber(modid = "welrarex", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
    public static class GameBus {

        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            WelraRexMod.LOGGER.info("[WelraRex-Xaero] Cliente desconectado: limpiando integración.");
            // Clearing the map directly does not run onPositionsChanged, so the integration is
            // reset by the explicit call that follows.
            FriendClientState.friendPositions.clear();
            XaeroIntegration.onClientDisconnect();
        }

        @SubscribeEvent
        public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
            // Resetear — la prueba en FMLClientSetupEvent ya decidió si Xaero está disponible
            XaeroIntegration.onClientDisconnect();
        }
    }
}

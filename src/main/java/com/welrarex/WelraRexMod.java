/*
 * Entry point of the mod: the constructor wires listeners so commands are registered, network
 * payloads for the friend feature are declared, and all persistent state is loaded when the server
 * starts and saved when it stops. Game events go on NeoForge.EVENT_BUS, while payload registration
 * goes on the mod bus handed to the constructor.
 */
package com.welrarex;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;

/**
 * The EventBusSubscriber in WelraRexEventHandler uses this same MODID.
 */
@Mod(WelraRexMod.MODID)
public class WelraRexMod {

    public static final String MODID = "welrarex";
    public static final Logger LOGGER = LogUtils.getLogger();

    public WelraRexMod(IEventBus modEventBus) {
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onServerStarting);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
        // Payload registration fires on the mod bus during loading, not on the game bus, so this
        // listener is added to the bus given by the loader.
        modEventBus.addListener(this::onRegisterPayloads);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        WelraRexCommand.register(event.getDispatcher());
        ModeCommand.register(event.getDispatcher());
        BlockUsageCommand.register(event.getDispatcher());
        CustomBreakCommand.register(event.getDispatcher());
        ContestCommand.register(event.getDispatcher());
        GrupoCommand.register(event.getDispatcher());
        InscripcionCommand.register(event.getDispatcher());
        AyudaCommand.register(event.getDispatcher());
        FriendServerHandler.registerCommands(event.getDispatcher());
    }

    private void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Channel version "1" is marked optional, so a side without these payloads can still
        // connect.
        var registrar = event.registrar("1").optional();

        // Server → Client
        registrar.playToClient(
                FriendPackets.S2CFriendSyncPacket.TYPE,
                FriendPackets.S2CFriendSyncPacket.CODEC,
                (packet, ctx) -> ctx.enqueueWork(() ->
                        FriendClientState.onSyncPacket(packet.json(), packet.openScreen())));

        // Each handler uses enqueueWork, so the client state or server handler runs on the main
        // thread rather than the network thread that decoded the packet.
        registrar.playToClient(
                FriendPackets.S2CFriendPositionsPacket.TYPE,
                FriendPackets.S2CFriendPositionsPacket.CODEC,
                (packet, ctx) -> ctx.enqueueWork(() ->
                        FriendClientState.onPositionsPacket(packet.json())));

        // Client → Server
        registrar.playToServer(
                FriendPackets.C2SFriendActionPacket.TYPE,
                FriendPackets.C2SFriendActionPacket.CODEC,
                (packet, ctx) -> ctx.enqueueWork(() ->
                        FriendServerHandler.handleAction(packet, ctx)));

        registrar.playToServer(
                FriendPackets.C2SHandshakePacket.TYPE,
                FriendPackets.C2SHandshakePacket.CODEC,
                (packet, ctx) -> ctx.enqueueWork(() ->
                        FriendServerHandler.handleHandshake(packet, ctx)));
    }

    private void onServerStarting(ServerStartingEvent event) {
        // Each state class is loaded before players can join, so commands and event handlers read
        // the restored flags.
        WelraRexState.load(event.getServer());
        BlockUsageState.load(event.getServer());
        CustomBreakState.load(event.getServer());
        ContestState.load(event.getServer());
        FriendState.load(event.getServer());
        LOGGER.info("[WelraRex] Mod cargado. Estado restaurado.");
    }

    private void onServerStopping(ServerStoppingEvent event) {
        // Writes every state class at shutdown; WelraRexCommand also saves ore locks right after
        // each change.
        WelraRexState.save(event.getServer());
        BlockUsageState.save(event.getServer());
        CustomBreakState.save(event.getServer());
        ContestState.save(event.getServer());
        FriendState.save(event.getServer());
        LOGGER.info("[WelraRex] Servidor deteniéndose. Estado guardado.");
    }
}

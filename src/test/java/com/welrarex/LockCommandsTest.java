/*
 * Drives the lock commands through a Game harness that is built on a fresh temporary world before
 * each test and closed after it, with the op Admin and the non-op Bob online. Each test types
 * commands as the console or as a player. It then has Bob break, right-click or travel, and checks
 * the boolean or InteractionResult the action returns together with the reply lines. Refusal
 * messages to Bob are checked in the lines returned by the next game.tick(0), not in the action
 * call itself.
 */
package com.welrarex;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.InteractionResult;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.welrarex.Game.assertLine;
import static com.welrarex.Game.assertNoLine;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** /welrarex, /blockmine, /blockuse and /blockdim, and the events they refuse. */
class LockCommandsTest {

    /**
     * JUnit gives each test method a new empty directory, so each Game starts from a world folder
     * with no saved locks.
     */
    @TempDir Path world;
    Game game;

    @BeforeEach
    void start() throws Exception {
        game = new Game(world);
        // The second argument is the op flag: Admin can run the lock commands, and Bob's attempt
        // in oreLockRefusesUnknownOresAndNonOps is answered as an unknown command.
        game.join("Admin", true);
        game.join("Bob", false);
    }

    @AfterEach
    void stop() {
        // This runs even when an assertion failed, so the server from a failing test is still
        // closed.
        game.close();
    }

    @Test
    void lockedOreCannotBeBrokenInAnyForm() {
        assertLine(game.console("/welrarex lock diamond"), "[WelraRex] Diamante ha sido BLOQUEADO.");
        // One ore name covers both the stone and the deepslate variant, while iron ore, which is
        // not locked, still breaks.
        assertFalse(game.breaks("Bob", "minecraft:diamond_ore"));
        assertFalse(game.breaks("Bob", "minecraft:deepslate_diamond_ore"));
        // The refusal text reaches Bob in the lines of the next tick, not in the result of breaks.
        assertLine(game.tick(0), "Bob < [WelraRex] La minería de Diamante está bloqueada por el administrador.");
        assertTrue(game.breaks("Bob", "minecraft:iron_ore"));
        // Ancient debris has no netherite tag; it is matched by its id.
        game.console("/welrarex lock netherite");
        assertFalse(game.breaks("Bob", "minecraft:ancient_debris"));

        assertLine(game.console("/welrarex status"), "Diamante: [BLOQUEADO]");
        // Status shows netherite as ACTIVO after this, so "all" clears every ore lock and not only
        // diamond.
        game.console("/welrarex unlock all");
        assertTrue(game.breaks("Bob", "minecraft:diamond_ore"));
        assertLine(game.console("/welrarex status"), "Netherita (Escombros Ancestrales): [ACTIVO]");
    }

    @Test
    void oreLockRefusesUnknownOresAndNonOps() {
        assertLine(game.console("/welrarex lock mithril"), "Mineral desconocido: 'mithril'");
        // The non-op gets the plain unknown-command reply, and diamond ore still breaks
        // afterwards, so nothing was locked.
        List<String> bob = game.as("Bob", "/welrarex lock diamond");
        assertLine(bob, "Bob < Unknown or incomplete command");
        assertTrue(game.breaks("Bob", "minecraft:diamond_ore"));
    }

    @Test
    void blockmineLocksByIdAndByTag() {
        // Only a namespaced id is accepted; plain 'stone' is rejected in
        // blockmineRefusesBadIdsAndRepeats.
        assertLine(game.console("/blockmine lock block minecraft:stone"), "Bloque minecraft:stone bloqueado correctamente.");
        assertFalse(game.breaks("Bob", "minecraft:stone"));
        assertLine(game.tick(0), "Bob < [WelraRex] La minería de este bloque está bloqueada por el administrador.");

        // Typed as status shows it, with its '#'.
        game.console("/blockmine lock tag #minecraft:logs");
        assertFalse(game.breaks("Bob", "minecraft:oak_log"));
        List<String> status = game.console("/blockmine status");
        assertLine(status, "- minecraft:stone");
        assertLine(status, "- #minecraft:logs");

        game.console("/blockmine unlock block minecraft:stone");
        // Unlock is given the tag without '#', while lock took it with one, and both forms reach
        // the same entry.
        game.console("/blockmine unlock tag minecraft:logs");
        assertTrue(game.breaks("Bob", "minecraft:stone"));
        assertTrue(game.breaks("Bob", "minecraft:oak_log"));
        // "(ninguno)" is what status prints once no block or tag is locked.
        assertLine(game.console("/blockmine status"), "(ninguno)");
    }

    @Test
    void blockmineRefusesBadIdsAndRepeats() {
        assertLine(game.console("/blockmine lock block stone"), "ID de bloque inválido: 'stone'");
        assertLine(game.console("/blockmine lock tag logs"), "Tag inválido: 'logs'");
        game.console("/blockmine lock tag c:ores");
        // A second lock of the same tag is answered as already locked, and the tag c:ores then
        // covers coal ore.
        assertLine(game.console("/blockmine lock tag c:ores"), "El tag 'c:ores' ya estaba bloqueado.");
        assertFalse(game.breaks("Bob", "minecraft:coal_ore"));
        game.console("/blockmine unlock tag c:ores");
        // Unlocking a block that was never locked is reported instead of passing silently.
        assertLine(game.console("/blockmine unlock block minecraft:stone"), "El bloque 'minecraft:stone' no estaba bloqueado.");
    }

    @Test
    void lockedInteractableRefusesRightClick() {
        assertLine(game.console("/blockuse lock anvil"), "[WelraRex] Yunque ha sido BLOQUEADO.");
        // Every damage stage of the anvil is the same type.
        assertEquals(InteractionResult.FAIL, game.uses("Bob", "minecraft:damaged_anvil"));
        assertLine(game.tick(0), "Bob < [WelraRex] El uso de Yunque está bloqueado por el administrador.");
        // The enchanting table is not locked yet, so using it succeeds.
        assertEquals(InteractionResult.SUCCESS, game.uses("Bob", "minecraft:enchanting_table"));

        game.console("/blockuse lock all");
        // "lock all" covers the enchanting table as well as the anvil.
        assertEquals(InteractionResult.FAIL, game.uses("Bob", "minecraft:enchanting_table"));
        assertLine(game.console("/blockuse status"), "Mesa de Encantamientos: [BLOQUEADO]");
        game.console("/blockuse unlock all");
        assertEquals(InteractionResult.SUCCESS, game.uses("Bob", "minecraft:anvil"));
        // crafting_table is not one of the blocks /blockuse knows, so it gets the unknown-block
        // reply.
        assertLine(game.console("/blockuse lock crafting_table"), "Bloque desconocido: 'crafting_table'");
    }

    @Test
    void lockedDimensionCancelsTravel() {
        // A bare dimension name is stored under the minecraft namespace, as the reply's full id
        // shows.
        assertLine(game.console("/blockdim lock the_nether"), "Dimensión minecraft:the_nether bloqueada.");
        assertFalse(game.travels("Bob", "minecraft:the_nether"));
        assertLine(game.tick(0), "Bob < [WelraRex] El acceso a la dimensión minecraft:the_nether está bloqueado por el administrador.");
        assertTrue(game.travels("Bob", "minecraft:the_end"));
        assertLine(game.console("/blockdim status"), "Dimensiones bloqueadas (1):");

        // The full id reaches the entry that the bare name locked, so it is already locked; a
        // second unlock answers "not locked".
        assertLine(game.console("/blockdim lock minecraft:the_nether"), "ya está bloqueada");
        game.console("/blockdim unlock the_nether");
        assertLine(game.console("/blockdim unlock the_nether"), "no está bloqueada");
        assertTrue(game.travels("Bob", "minecraft:the_nether"));
        assertLine(game.console("/blockdim status"), "No hay dimensiones bloqueadas.");
    }

    @Test
    void lockCommandsOfferTheirArguments() throws Exception {
        assertEquals(List.of("diamond"), game.suggest("welrarex lock d"));
        // Completions come in the argument's own order, with "all" last, not sorted.
        assertEquals(List.of("enchanting_table", "anvil", "all"), game.suggest("blockuse unlock "));
        assertEquals(List.of("minecraft:the_nether", "minecraft:the_end"), game.suggest("blockdim lock minecraft:the"));
        assertEquals(List.of("lock", "unlock", "status"), game.suggest("blockmine "));
        // "ayuda" is not offered among the root commands that start with b.
        assertNoLine(game.suggest("b"), "ayuda");
    }
}

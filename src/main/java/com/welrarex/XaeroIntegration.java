/*
 * Shows friends' positions on Xaero's Minimap radar by driving its tracked-player manager purely
 * through reflection. init resolves the manager class and its update, remove and reset methods
 * once and caches the outcome. resolveManagerInstance finds the live manager by walking getters
 * from the current minimap session, and drops the cache when the session changes or disappears.
 * updateTrackedFriends keeps the positions in the current dimension, skips batches identical to
 * the last one, removes UUIDs no longer present and updates the rest. All state is static and
 * shared by these calls; onClientDisconnect and clearTrackedFriends reset it.
 */
package com.welrarex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

/**
 * Integración opcional con Xaero's Minimap: muestra las posiciones de los amigos
 * en el radar invocando por reflexión el manager de jugadores rastreados de Xaero.
 */
@OnlyIn(Dist.CLIENT)
public class XaeroIntegration {

    private static final String MANAGER_CLASS =
            "xaero.common.minimap.radar.tracker.synced.ClientSyncedTrackedPlayerManager";

    /**
     * Null means init has not run yet; afterwards it holds the cached result, so a failed probe is
     * not retried.
     */
    private static Boolean available = null;

    private static Class<?> managerClass;

    private static Method mUpdate;
    private static Method mRemove;
    private static Method mReset;

    /**
     * Cached for the current session only; lastSession is compared by identity to notice a new
     * one.
     */
    private static Object managerInstance;
    private static Object lastSession;

    /**
     * UUIDs successfully pushed through update, used later to decide which ones to remove.
     */
    private static final Set<UUID> activeUuids = new HashSet<>();
    /**
     * Signature of the last applied batch; resetting it to null forces the next update through.
     */
    private static String lastSignature = null;

    // ──────────────────────────────────────────────────────────────
    private static boolean init() {
        if (available != null) return available;
        // Set before any check so every early return below leaves it false, and later calls return
        // that at once.
        available = false;

        if (!ModList.get().isLoaded("xaerominimap")) {
            WelraRexMod.LOGGER.info("[WelraRex-Xaero] Xaero's Minimap no instalado.");
            return false;
        }

        try {
            managerClass = Class.forName(MANAGER_CLASS);
        } catch (ClassNotFoundException e) {
            WelraRexMod.LOGGER.warn("[WelraRex-Xaero] Clase {} no existe en esta versión de Xaero. " +
                    "Lanzando escaneo del JAR para diagnóstico...", MANAGER_CLASS);
            dumpRelevantClassesFromJar();
            return false;
        }

        // Walks up the superclasses with getDeclaredMethods so non-public methods are found too; a
        // later match overwrites an earlier one, so a superclass declaration wins over a subclass
        // one.
        for (Class<?> c = managerClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // update is identified by shape alone: five parameters, the first a UUID and the
                // last a ResourceKey; the three middle types are not checked.
                if (m.getName().equals("update")
                        && m.getParameterCount() == 5
                        && m.getParameterTypes()[0] == UUID.class
                        && m.getParameterTypes()[4] == ResourceKey.class) {
                    mUpdate = m; mUpdate.setAccessible(true);
                }
                if (m.getName().equals("remove")
                        && m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == UUID.class) {
                    mRemove = m; mRemove.setAccessible(true);
                }
                if (m.getName().equals("reset") && m.getParameterCount() == 0) {
                    mReset = m; mReset.setAccessible(true);
                }
            }
        }

        // Only update is required; remove and reset may stay null, and their callers check before
        // invoking them.
        if (mUpdate == null) {
            WelraRexMod.LOGGER.warn("[WelraRex-Xaero] No encontré el método " +
                    "update(UUID, double, double, double, ResourceKey).");
            return false;
        }

        WelraRexMod.LOGGER.info("[WelraRex-Xaero] API resuelta. update={}, remove={}, reset={}",
                mUpdate != null, mRemove != null, mReset != null);
        available = true;
        return true;
    }

    // ──────────────────────────────────────────────────────────────
    // Resolución de la instancia del manager
    // ──────────────────────────────────────────────────────────────
    private static Object resolveManagerInstance() {
        Object session = tryGetSession();
        // Without a session every per-session cache is cleared, so a later session starts from
        // scratch.
        if (session == null) {
            if (managerInstance != null) {
                WelraRexMod.LOGGER.info("[WelraRex-Xaero] Sesión perdida. Invalidando manager cacheado.");
                managerInstance = null;
                lastSession = null;
                activeUuids.clear();
                lastSignature = null;
            }
            return null;
        }

        // A different session object means the old manager and the UUIDs pushed to it no longer
        // apply.
        if (session != lastSession) {
            WelraRexMod.LOGGER.info("[WelraRex-Xaero] Sesión nueva detectada. Re-resolviendo manager.");
            managerInstance = null;
            activeUuids.clear();
            lastSignature = null;
            lastSession = session;
        }
        if (managerInstance != null) return managerInstance;

        // Depth 4 checks the session plus up to three getter hops, because a call at depth 1 still
        // tests its object but its recursive calls return immediately.
        Object found = findInstanceOf(session, managerClass, 4, new IdentityHashMap<>());
        if (found != null) {
            managerInstance = found;
            WelraRexMod.LOGGER.info("[WelraRex-Xaero] Manager instance localizada: {}",
                    found.getClass().getName());
        } else {
            // managerInstance stays null, so the next update call searches again.
            WelraRexMod.LOGGER.warn("[WelraRex-Xaero] No pude localizar la instancia del manager. Re-intentaré.");
        }
        return managerInstance;
    }

    public static void onClientDisconnect() {
        if (managerInstance != null && mReset != null) {
            // Reset is attempted while the manager is still known, then the cache is dropped.
            try { mReset.invoke(managerInstance); } catch (Throwable ignore) {}
        }
        managerInstance = null;
        lastSession = null;
        activeUuids.clear();
        lastSignature = null;
    }

    /** Búsqueda en profundidad por getters sin argumentos hasta encontrar una instancia de target. */
    private static Object findInstanceOf(Object root, Class<?> target, int depth,
                                         IdentityHashMap<Object, Boolean> visited) {
        if (root == null || depth <= 0) return null;
        // Visited objects are tracked by identity so getter cycles end instead of recursing.
        if (visited.containsKey(root)) return null;
        visited.put(root, true);

        if (target.isInstance(root)) return root;

        Class<?> cls = root.getClass();
        for (Method m : cls.getMethods()) {
            if (m.getParameterCount() != 0) continue;
            if (m.getDeclaringClass() == Object.class) continue;
            String rt = m.getReturnType().getName();
            // Only getters returning a xaero.* type or something assignable to the target are
            // followed; a throwing getter is skipped so the search continues.
            if (!rt.startsWith("xaero.") && !target.isAssignableFrom(m.getReturnType())) continue;
            try {
                Object next = m.invoke(root);
                Object hit = findInstanceOf(next, target, depth - 1, visited);
                if (hit != null) return hit;
            } catch (Throwable ignore) {}
        }
        return null;
    }

    /**
     * Tries each holder class and field name in turn, preferring getCurrentSession over
     * getSession, and returns the first non-null session. An InvocationTargetException escapes the
     * inner catch, so it abandons the rest of that holder class.
     */
    private static Object tryGetSession() {
        String[] holderClasses = {
                "xaero.hud.minimap.BuiltInHudModules",
                "xaero.hud.module.BuiltInHudModules"
        };
        String[] fieldNames = { "MINIMAP", "INSTANCE" };
        for (String cn : holderClasses) {
            try {
                Class<?> cls = Class.forName(cn);
                for (String fn : fieldNames) {
                    try {
                        Object minimapModule = cls.getField(fn).get(null);
                        if (minimapModule == null) continue;
                        Method m = findZeroArgMethod(minimapModule.getClass(), "getCurrentSession");
                        if (m == null) m = findZeroArgMethod(minimapModule.getClass(), "getSession");
                        if (m == null) continue;
                        Object s = m.invoke(minimapModule);
                        if (s != null) return s;
                    } catch (NoSuchFieldException | IllegalAccessException ignore) {}
                }
            } catch (ClassNotFoundException | InvocationTargetException ignore) {}
        }
        return null;
    }

    /**
     * getMethods covers only public methods, inherited ones included.
     */
    private static Method findZeroArgMethod(Class<?> cls, String name) {
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 0) return m;
        }
        return null;
    }

    // ──────────────────────────────────────────────────────────────
    // Actualización del minimapa
    // ──────────────────────────────────────────────────────────────
    public static void probeNow() {
        // Runs init only for its side effects: caching the result and logging.
        if (!init()) return;
    }

    public static void updateTrackedFriends(Collection<FriendClientState.FriendPosition> positions) {
        if (!init()) return;
        Minecraft mc = Minecraft.getInstance();
        // Nothing is sent while no world or player is loaded.
        if (mc.level == null || mc.player == null) return;

        Object mgr = resolveManagerInstance();
        if (mgr == null) return;

        ResourceKey<Level> currentDim = mc.level.dimension();
        String currentDimStr = currentDim.location().toString();

        Map<UUID, FriendClientState.FriendPosition> toShow = new HashMap<>();
        for (FriendClientState.FriendPosition pos : positions) {
            // Dimensions are compared as strings, for example "minecraft:overworld".
            if (!pos.dim.equals(currentDimStr)) continue;
            if (FriendClientState.isHiddenInWorld(pos.uuid)) continue;
            // Entries whose uuid string does not parse are skipped.
            try { toShow.put(UUID.fromString(pos.uuid), pos); }
            catch (IllegalArgumentException ignored) {}
        }

        // Evitar llamadas repetidas si nada cambió desde la última actualización
        StringBuilder sigBuilder = new StringBuilder(currentDimStr).append('|');
        // The signature takes the form "minecraft:overworld|<uuid>:10,64,-3;", so any change of
        // dimension, membership or coordinates produces a new string.
        for (var e : toShow.entrySet())
            sigBuilder.append(e.getKey()).append(':')
                    .append(e.getValue().x).append(',').append(e.getValue().y).append(',')
                    .append(e.getValue().z).append(';');
        String sig = sigBuilder.toString();
        if (sig.equals(lastSignature)) return;
        lastSignature = sig;

        // Removals come first; a failed remove leaves the UUID in activeUuids, so it is retried on
        // the next changed batch.
        if (mRemove != null) {
            for (UUID uuid : new ArrayList<>(activeUuids)) {
                if (!toShow.containsKey(uuid)) {
                    try { mRemove.invoke(mgr, uuid); activeUuids.remove(uuid); }
                    catch (Throwable t) { WelraRexMod.LOGGER.debug("[WelraRex-Xaero] Error en remove({}): {}", uuid, t.toString()); }
                }
            }
        }

        for (var entry : toShow.entrySet()) {
            UUID uuid = entry.getKey();
            FriendClientState.FriendPosition pos = entry.getValue();
            try {
                // Half a block is added to x and z to centre the marker: x 10 gives 10.5, while y
                // is passed unchanged.
                mUpdate.invoke(mgr, uuid, pos.x + 0.5, (double) pos.y, pos.z + 0.5, currentDim);
                // Only successful updates are recorded, so a failed one is not later sent to
                // remove.
                activeUuids.add(uuid);
            } catch (Throwable t) {
                WelraRexMod.LOGGER.warn("[WelraRex-Xaero] Error en update({}): {}", uuid, t.toString());
            }
        }
    }

    /**
     * Unlike onClientDisconnect, this keeps managerInstance and lastSession, so the next update
     * reuses the manager; the null signature forces a full resend.
     */
    public static void clearTrackedFriends() {
        if (managerInstance != null && mReset != null) {
            try { mReset.invoke(managerInstance); } catch (Throwable ignore) {}
        }
        activeUuids.clear();
        lastSignature = null;
    }

    /**
     * A cached false makes init return false at once; only while still null does this trigger the
     * real probe.
     */
    public static boolean isAvailable() { return Boolean.TRUE.equals(available) || init(); }

    /**
     * Diagnostic only: reaches the mod's jar through a reflective getter chain and logs its
     * top-level classes whose simple names contain "trackedplayer" or "playertracker"; any failure
     * is just logged.
     */
    private static void dumpRelevantClassesFromJar() {
        try {
            Optional<? extends ModContainer> modOpt =
                    ModList.get().getModContainerById("xaerominimap");
            if (modOpt.isEmpty()) return;
            Object container = modOpt.get();
            Object modInfo = container.getClass().getMethod("getModInfo").invoke(container);
            Object owningFile = modInfo.getClass().getMethod("getOwningFile").invoke(modInfo);
            Object modFile = owningFile.getClass().getMethod("getFile").invoke(owningFile);
            Path jarPath = (Path)
                    modFile.getClass().getMethod("getFilePath").invoke(modFile);
            if (!Files.exists(jarPath)) return;

            WelraRexMod.LOGGER.info("[WelraRex-Xaero] Clases relacionadas en {}:", jarPath);
            try (JarFile jf = new JarFile(jarPath.toFile())) {
                Enumeration<JarEntry> en = jf.entries();
                while (en.hasMoreElements()) {
                    JarEntry e = en.nextElement();
                    String n = e.getName();
                    // Inner classes, whose names contain '$', and non-class entries are skipped.
                    if (!n.endsWith(".class") || n.contains("$")) continue;
                    // Removes the 6-character ".class" suffix and turns the path into a class
                    // name: "xaero/a/TrackedPlayerX.class" becomes "xaero.a.TrackedPlayerX".
                    String fqn = n.substring(0, n.length() - 6).replace('/', '.');
                    String simple = fqn.substring(fqn.lastIndexOf('.') + 1);
                    if (simple.toLowerCase().contains("trackedplayer")
                            || simple.toLowerCase().contains("playertracker")) {
                        WelraRexMod.LOGGER.info("[WelraRex-Xaero]    {}", fqn);
                    }
                }
            }
        } catch (Throwable t) {
            WelraRexMod.LOGGER.warn("[WelraRex-Xaero] Error escaneando JAR: {}", t.toString());
        }
    }
}

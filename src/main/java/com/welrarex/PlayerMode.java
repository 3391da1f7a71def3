package com.welrarex;

/**
 * Enum que representa los modos visuales de un jugador.
 *
 * NORMAL: visible para todos, con nametag normal. Sin modo especial.
 * VANISH: invisible para jugadores no-op.
 * ADMIN:  visible para todos, pero con nametag prefijado [Moderando] y color oro.
 *
 * NORMAL es el estado por ausencia de cualquier modo (default).
 */
public enum PlayerMode {
    NORMAL,
    VANISH,
    ADMIN;

    /** Devuelve true si este modo es el mismo que el indicado. */
    public boolean is(PlayerMode other) {
        // Enum constants are singletons, so identity comparison equals equals(). A null argument
        // gives false.
        return this == other;
    }
}

/*
 * Holds the client's petting switches: two server flags plus the player's own choice. Petting
 * needs both the server petting flag and the personal switch, and the wheel option also needs the
 * server wheel flag. All three values are static, so applyServer overwrites them and reset returns
 * them to their defaults.
 */
package com.example.companionbonds.client;

public final class PettingClientState {
    private static boolean serverPettingEnabled = false;
    private static boolean serverWheelEnabled = false;
    /**
     * The personal switch starts on and the server flags start off, so nothing is enabled until
     * the server sends its settings.
     */
    private static boolean playerEnabled = true;

    private PettingClientState() {}

    public static boolean isEnabled() {
        return serverPettingEnabled && playerEnabled;
    }

    public static boolean isWheelEnabled() {
        return serverPettingEnabled && serverWheelEnabled && playerEnabled;
    }

    public static void setEnabled(boolean enabled) {
        playerEnabled = enabled;
    }

    /**
     * The server's values replace all three fields, including any local choice made before.
     */
    public static void applyServer(boolean pettingEnabled, boolean wheelEnabled, boolean personalEnabled) {
        serverPettingEnabled = pettingEnabled;
        serverWheelEnabled = wheelEnabled;
        playerEnabled = personalEnabled;
    }

    public static void reset() {
        serverPettingEnabled = false;
        serverWheelEnabled = false;
        playerEnabled = true;
    }
}

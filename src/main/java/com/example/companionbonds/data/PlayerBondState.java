package com.example.companionbonds.data;

public class PlayerBondState {
    public boolean pettingDisabled;
    public long lastContestShoutTick = Integer.MIN_VALUE; // never: further back than any (int) cooldown
    public boolean starterJournalGiven;

    // Movement sampling; only meaningful while the server runs, so not saved.
    public transient boolean hasLastPos;
    public transient double lastX;
    public transient double lastY;
    public transient double lastZ;
}

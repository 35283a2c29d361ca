/*
 * Stand-in for an identity card held to the phone (a device, not rebuilt). It answers every
 * command with one status word, as a card does that refuses the terminal, and keeps the commands
 * it got. Tests reach it through a Robolectric IsoDep shadow (see the README).
 */
package com.talvivan.lib.card.nfc;

import java.util.ArrayList;
import java.util.List;

public class StandInCard {

    private final byte[] statusWord;
    private final List<byte[]> commands = new ArrayList<byte[]>();

    public StandInCard(int statusWord) {
        this.statusWord = new byte[]{(byte) (statusWord >> 8), (byte) statusWord};
    }

    public byte[] transceive(byte[] command) {
        commands.add(command.clone());
        return statusWord.clone();
    }

    public List<byte[]> getCommands() {
        return commands;
    }
}

/*
 * Shows the Shiny Leaf certificate on the client: each received payload replaces the current
 * screen with a fresh certificate screen built from it.
 */
package com.example.companionbonds.client;

import com.example.companionbonds.network.OpenShinyLeafCertificatePayload;

import net.minecraft.client.Minecraft;

public final class ShinyLeafCertificateScreenOpener {
    private ShinyLeafCertificateScreenOpener() {
    }

    public static void open(OpenShinyLeafCertificatePayload payload) {
        Minecraft.getInstance().setScreen(new ShinyLeafCertificateScreen(payload));
    }
}

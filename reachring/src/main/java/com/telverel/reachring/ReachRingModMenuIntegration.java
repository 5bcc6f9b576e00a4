/*
 * Gives Mod Menu a factory that opens ReachRingConfigScreen, built from the parent screen.
 */
package com.telverel.reachring;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class ReachRingModMenuIntegration implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Each request builds a new screen instance.
        return ReachRingConfigScreen::new;
    }
}

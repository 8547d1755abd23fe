// Stand-in for NeoForge's net.neoforged.fml.config.ModConfig: the kinds of config a mod registers.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        CLIENT
    }
}

/* Stand-in for the host (Minecraft 1.21 with NeoForge): plain code so the mod runs, only what it calls. */
package net.minecraft.client;

public final class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    public T get() { return value; }

    public void set(T value) { this.value = value; }
}

// Stand-in for Minecraft's Holder (the game is not served here): a value with its registry key, if any.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

/**
 * Equal keys and values make two holders equal here, where the game's reference holders compare by
 * identity.
 */
public final class Holder<T> {
    private final ResourceKey<T> key;
    private final T value;

    private Holder(ResourceKey<T> key, T value) {
        this.key = key;
        this.value = value;
    }

    public static <T> Holder<T> reference(ResourceKey<T> key, T value) {
        return new Holder<>(key, value);
    }

    public static <T> Holder<T> direct(T value) {
        return new Holder<>(null, value);
    }

    public T value() {
        return value;
    }

    public Optional<ResourceKey<T>> unwrapKey() {
        return Optional.ofNullable(key);
    }

    public String getRegisteredName() {
        return key == null ? "[unregistered]" : key.identifier().toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Holder<?> holder && java.util.Objects.equals(key, holder.key) && value.equals(holder.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}

// Stand-in for Minecraft's registries (the game is not served here): ids map to values and back;
// an unknown id gives the default value.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> byValue = new LinkedHashMap<>();
    private final Identifier defaultId;

    public Registry(String defaultPath) {
        this.defaultId = defaultPath == null ? null : Identifier.withDefaultNamespace(defaultPath);
    }

    /**
     * A repeated path or value quietly replaces the earlier entry here, whereas the game's
     * registries reject duplicate registrations.
     */
    public <V extends T> V register(String path, V value) {
        Identifier id = Identifier.withDefaultNamespace(path);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public T getValue(Identifier id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public Identifier getKey(T value) {
        Identifier id = byValue.get(value);
        return id != null ? id : defaultId;
    }

    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    public Holder<T> wrapAsHolder(T value) {
        Identifier id = byValue.get(value);
        return id == null ? Holder.direct(value) : Holder.reference(ResourceKey.create(id), value);
    }
}

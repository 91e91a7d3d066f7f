// Stand-in for Mojang's DataFixerUpper DynamicOps (DataFixerUpper is not served here): converts a format to and from JSON.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    T fromJson(JsonElement json);

    JsonElement toJson(T value);
}

// Stand-in for Mojang's DataFixerUpper Codec (DataFixerUpper is not served here): encodes a value to
// JSON and back; a failure gives an empty result.
package com.mojang.serialization;

import com.google.gson.JsonElement;

import java.util.Optional;

public interface Codec<A> {
    JsonElement encode(A value);

    A decode(JsonElement json);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        try {
            return new DataResult<>(Optional.of(ops.fromJson(encode(value))), null);
        } catch (RuntimeException exception) {
            return new DataResult<>(Optional.empty(), String.valueOf(exception.getMessage()));
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        try {
            return new DataResult<>(Optional.of(decode(ops.toJson(input))), null);
        } catch (RuntimeException exception) {
            return new DataResult<>(Optional.empty(), String.valueOf(exception.getMessage()));
        }
    }
}

// Stand-in for Mojang's DataFixerUpper DataResult (DataFixerUpper is not served here): a value or an error.
package com.mojang.serialization;

import java.util.Optional;

public record DataResult<R>(Optional<R> result, String error) {
}

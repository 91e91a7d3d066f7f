// Stand-in for Mojang's authlib Property (authlib is not served here): a signed profile property such as textures.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
}

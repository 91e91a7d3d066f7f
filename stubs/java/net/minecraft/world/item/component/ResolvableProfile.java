// Stand-in for Minecraft's ResolvableProfile (the game is not served here): a player head's owner,
// with a codec that writes it to JSON and reads it back.
package net.minecraft.world.item.component;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;
import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.player.PlayerSkin;

public record ResolvableProfile(GameProfile partialProfile, PlayerSkin.Patch skinPatch) {
    public static final Codec<ResolvableProfile> CODEC = new Codec<>() {
        @Override
        public JsonElement encode(ResolvableProfile profile) {
            JsonObject json = new JsonObject();
            GameProfile gameProfile = profile.partialProfile();
            if (gameProfile.id() != null) {
                json.addProperty("id", gameProfile.id().toString());
            }
            if (gameProfile.name() != null) {
                json.addProperty("name", gameProfile.name());
            }
            JsonArray properties = new JsonArray();
            for (Map.Entry<String, Property> entry : gameProfile.properties().entries()) {
                JsonObject property = new JsonObject();
                property.addProperty("name", entry.getKey());
                property.addProperty("value", entry.getValue().value());
                if (entry.getValue().signature() != null) {
                    property.addProperty("signature", entry.getValue().signature());
                }
                properties.add(property);
            }
            json.add("properties", properties);
            return json;
        }

        @Override
        public ResolvableProfile decode(JsonElement element) {
            JsonObject json = element.getAsJsonObject();
            PropertyMap properties = new PropertyMap();
            // A missing properties array fails here, whereas the game's codec treats that field as
            // optional.
            for (JsonElement item : json.getAsJsonArray("properties")) {
                JsonObject property = item.getAsJsonObject();
                String name = property.get("name").getAsString();
                String signature = property.has("signature") ? property.get("signature").getAsString() : null;
                properties.put(name, new Property(name, property.get("value").getAsString(), signature));
            }
            UUID id = json.has("id") ? UUID.fromString(json.get("id").getAsString()) : null;
            String name = json.has("name") ? json.get("name").getAsString() : null;
            // Skin patch fields are neither written nor read here, so every decoded profile gets
            // the empty patch, unlike the game's codec.
            return new ResolvableProfile(new GameProfile(id, name, properties), PlayerSkin.Patch.EMPTY);
        }
    };

    public static ResolvableProfile createUnresolved(String name) {
        return new ResolvableProfile(new GameProfile(null, name), PlayerSkin.Patch.EMPTY);
    }

    public Optional<String> name() {
        return Optional.ofNullable(partialProfile.name());
    }
}

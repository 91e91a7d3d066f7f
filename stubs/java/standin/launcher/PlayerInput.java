// The stand-in host's player input (Minecraft is not served here): one typed line is one action of
// the player. Every line is followed by two ticks of 50 ms, as the game runs on while one types.
package standin.launcher;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

public final class PlayerInput {
    private static final Pattern TOKEN = Pattern.compile("(?:[^\\s\"]|\"[^\"]*\")+");
    private static final Map<String, Integer> KEYS = Map.of("enter", 257, "escape", 256, "backspace", 259, "tab", 258, "space", 32,
        "right", 262, "left", 263, "kp_enter", 335);

    private final Minecraft minecraft;
    private final PrintStream out;

    public PlayerInput(Minecraft minecraft, PrintStream out) {
        this.minecraft = minecraft;
        this.out = out;
    }

    /** Runs one line; false after quit. */
    public boolean run(String line) {
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return true;
        }
        out.println("> " + trimmed);
        List<String> words = tokens(trimmed);
        try {
            if (words.get(0).equals("quit")) {
                return false;
            }
            perform(words, trimmed);
            ticks(2);
        } catch (RuntimeException exception) {
            out.println("! " + exception.getMessage());
        }
        return true;
    }

    private void perform(List<String> words, String line) {
        switch (words.get(0)) {
            case "join" -> {
                if (words.get(1).equals("server")) {
                    minecraft.joinServer(words.get(2));
                } else {
                    minecraft.joinWorld(words.get(2));
                }
            }
            case "disconnect" -> minecraft.disconnect();
            case "dimension" -> minecraft.changeDimension(ResourceKey.create(Identifier.tryParse(words.get(1))));
            case "place" -> place(position(words, 1), words.subList(4, words.size()));
            case "put" -> put(position(words, 1), Integer.parseInt(words.get(4)), words.subList(5, words.size()));
            case "use" -> minecraft.useBlock(position(words, 1));
            case "key" -> minecraft.pressKey(key(words.get(1)));
            case "type" -> minecraft.typeText(line.substring(line.indexOf(' ') + 1));
            case "click" -> minecraft.click(Double.parseDouble(words.get(1)), Double.parseDouble(words.get(2)));
            case "scroll" -> minecraft.scroll(Double.parseDouble(words.get(1)), Double.parseDouble(words.get(2)), Double.parseDouble(words.get(3)));
            case "resize" -> minecraft.resize(Integer.parseInt(words.get(1)), Integer.parseInt(words.get(2)));
            case "tick" -> ticks(words.size() > 1 ? Integer.parseInt(words.get(1)) : 1);
            case "wait" -> ticks((int) Math.ceil(Double.parseDouble(words.get(1)) * 20));
            case "widgets" -> printWidgets();
            case "screenshot" -> screenshot(words.get(1));
            case "text" -> {
                minecraft.renderFrame();
                minecraft.frameText().forEach(text -> out.println("  " + text));
            }
            case "gizmos" -> minecraft.renderLevel().forEach(gizmo -> out.println("  " + gizmo));
            default -> throw new IllegalArgumentException("unknown line: " + words.get(0));
        }
    }

    /** Ticks 50 ms apart, each followed by a frame, as the game runs. */
    public void ticks(int count) {
        for (int tick = 0; tick < count; tick++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
            minecraft.tick();
            // Each tick is followed by exactly one frame, unlike Minecraft, which renders frames
            // apart from its twenty ticks a second, often several per tick.
            minecraft.renderFrame();
        }
    }

    private void place(BlockPos pos, List<String> options) {
        Block block = BuiltInRegistries.BLOCK.getValue(Identifier.tryParse(options.get(0)));
        BlockState state = block.defaultBlockState();
        for (String option : options.subList(1, options.size())) {
            String value = option.substring(option.indexOf('=') + 1).toUpperCase(Locale.ROOT);
            state = option.startsWith("facing=")
                ? state.setValue(ChestBlock.FACING, Direction.valueOf(value))
                : state.setValue(ChestBlock.TYPE, ChestType.valueOf(value));
        }
        minecraft.level.setBlock(pos, state);
    }

    private void put(BlockPos pos, int slot, List<String> options) {
        SimpleContainer container = Optional.ofNullable(minecraft.level.getContainer(pos))
            .orElseThrow(() -> new IllegalArgumentException("no container at " + pos));
        container.setItem(slot, stack(options));
    }

    /** item [count] [ench=id:level,...] [stored=id:level,...] [potion=id] [head=name] [name=text] [contains=item*count,...] */
    private ItemStack stack(List<String> options) {
        ItemStack stack = new ItemStack(item(options.get(0)), options.size() > 1 && options.get(1).matches("\\d+") ? Integer.parseInt(options.get(1)) : 1);
        for (String option : options.subList(1, options.size())) {
            String value = option.substring(option.indexOf('=') + 1);
            switch (option.substring(0, Math.max(0, option.indexOf('=')))) {
                case "ench" -> stack.set(DataComponents.ENCHANTMENTS, enchantments(value));
                case "stored" -> stack.set(DataComponents.STORED_ENCHANTMENTS, enchantments(value));
                case "potion" -> stack.set(DataComponents.POTION_CONTENTS, new PotionContents(
                    Optional.of(BuiltInRegistries.POTION.wrapAsHolder(BuiltInRegistries.POTION.getValue(Identifier.tryParse(value)))), Optional.empty(), List.of()));
                case "head" -> stack.set(DataComponents.PROFILE, ResolvableProfile.createUnresolved(value));
                case "name" -> stack.set(DataComponents.CUSTOM_NAME, Component.literal(value));
                case "contains" -> {
                    List<ItemStack> contents = new ArrayList<>();
                    for (String entry : value.split(",")) {
                        String[] parts = entry.split("\\*");
                        contents.add(new ItemStack(item(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 1));
                    }
                    if (stack.getItem() == Items.BUNDLE) {
                        stack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(contents));
                    } else {
                        stack.set(DataComponents.CONTAINER, new ItemContainerContents(contents));
                    }
                }
                default -> {
                }
            }
        }
        return stack;
    }

    private static ItemEnchantments enchantments(String value) {
        ItemEnchantments enchantments = new ItemEnchantments();
        for (String entry : value.split(",")) {
            String[] parts = entry.split(":(?=\\d+$)");
            Identifier id = Identifier.tryParse(parts[0]);
            if (!BuiltInRegistries.ENCHANTMENT.containsKey(id)) {
                throw new IllegalArgumentException("unknown enchantment: " + parts[0]);
            }
            enchantments.set(BuiltInRegistries.ENCHANTMENT.wrapAsHolder(BuiltInRegistries.ENCHANTMENT.getValue(id)), Integer.parseInt(parts[1]));
        }
        return enchantments;
    }

    private static Item item(String id) {
        Identifier identifier = Identifier.tryParse(id);
        if (identifier == null || !BuiltInRegistries.ITEM.containsKey(identifier)) {
            throw new IllegalArgumentException("unknown item: " + id);
        }
        return BuiltInRegistries.ITEM.getValue(identifier);
    }

    /** A key by name (enter, escape, backspace, a letter, ...) or by its code. */
    private static int key(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        // A digit string is a raw code, so "1" gives key code 1, not GLFW's 49 for the 1 key.
        if (lower.matches("\\d+")) {
            return Integer.parseInt(lower);
        }
        if (lower.length() == 1 && lower.charAt(0) >= 'a' && lower.charAt(0) <= 'z') {
            return Character.toUpperCase(lower.charAt(0));
        }
        Integer code = KEYS.get(lower);
        if (code == null) {
            throw new IllegalArgumentException("unknown key: " + name);
        }
        return code;
    }

    private void printWidgets() {
        if (minecraft.gui.screen() == null) {
            out.println("  no screen");
            return;
        }
        out.println("  screen " + minecraft.gui.screen().getClass().getSimpleName() + " \"" + minecraft.gui.screen().getTitle().getString() + "\"");
        for (AbstractWidget widget : minecraft.gui.screen().children()) {
            String label = widget instanceof EditBox box ? "box \"" + box.getValue() + "\"" : "\"" + widget.getMessage().getString().strip() + "\"";
            out.printf("  %s at %d,%d size %dx%d%s%s%s%n", label, widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(),
                widget.visible ? "" : " hidden", widget.active ? "" : " inactive", widget.isFocused() ? " focused" : "");
        }
    }

    private void screenshot(String file) {
        try {
            File target = new File(file);
            if (target.getAbsoluteFile().getParentFile() != null) {
                target.getAbsoluteFile().getParentFile().mkdirs();
            }
            ImageIO.write(minecraft.renderFrame(), "png", target);
            out.println("  saved " + target.getPath());
        } catch (java.io.IOException exception) {
            throw new IllegalStateException("screenshot failed: " + exception.getMessage(), exception);
        }
    }

    private static BlockPos position(List<String> words, int start) {
        return new BlockPos(Integer.parseInt(words.get(start)), Integer.parseInt(words.get(start + 1)), Integer.parseInt(words.get(start + 2)));
    }

    private static List<String> tokens(String line) {
        List<String> words = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(line);
        while (matcher.find()) {
            words.add(matcher.group().replace("\"", ""));
        }
        return words;
    }
}

// Stand-in for Minecraft's MutableComponent.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    public final List<MutableComponent> siblings = new ArrayList<>();
    public Style style = Style.EMPTY;
    private final String text;

    MutableComponent(String text) { this.text = text; }

    /**
     * Accepts only MutableComponent; Minecraft's append takes any Component.
     */
    public MutableComponent append(MutableComponent sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting color) {
        return withStyle(style -> style.withColor(color));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public String getString() {
        return text + String.join("", siblings.stream().map(Component::getString).toList());
    }
}

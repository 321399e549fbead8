// Stand-in for the game's MutableComponent: the one Component class here.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
	private final String text;
	private final String key;
	private final String fallback;
	private Style style = Style.EMPTY;
	private final List<Component> siblings = new ArrayList<>();

	MutableComponent(String text, String key, String fallback) {
		this.text = text;
		this.key = key;
		this.fallback = fallback;
	}

	@Override
	public String getString() {
		StringBuilder out = new StringBuilder(text != null ? text : Language.getInstance().getOrDefault(key, fallback != null ? fallback : key));
		for (Component sibling : siblings)
			out.append(sibling.getString());
		return out.toString();
	}

	@Override
	public Style getStyle() {
		return style;
	}

	@Override
	public MutableComponent copy() {
		MutableComponent copy = new MutableComponent(text, key, fallback);
		copy.style = style;
		copy.siblings.addAll(siblings);
		return copy;
	}

	public MutableComponent withStyle(ChatFormatting... formats) {
		// Every format is stored as the colour, so the last one wins; the game sets flags such as
		// bold or italic instead.
		for (ChatFormatting format : formats)
			style = style.withColor(format);
		return this;
	}

	public MutableComponent withStyle(UnaryOperator<Style> change) {
		style = change.apply(style);
		return this;
	}

	public MutableComponent append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	public MutableComponent append(String sibling) {
		return append(Component.literal(sibling));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MutableComponent other && getString().equals(other.getString()) && style.equals(other.style);
	}

	@Override
	public int hashCode() {
		return getString().hashCode();
	}

	@Override
	public String toString() {
		return getString();
	}
}

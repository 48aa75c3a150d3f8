// Stand-in for Minecraft 1.21.1 (component codecs): only the members the mods call.
package net.minecraft.network.chat;

import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.codec.StreamCodec;

/**
 * Minecraft's codec sends a component as NBT; this stub writes its own field layout, which only
 * this stub's reader understands.
 */
public final class ComponentSerialization {
    /** Contents (literal text, or a key with its arguments), style, then the siblings. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Component> STREAM_CODEC =
            StreamCodec.of(ComponentSerialization::write, ComponentSerialization::read);

    private ComponentSerialization() {
    }

    private static void write(RegistryFriendlyByteBuf buf, Component c) {
        if (c.getContents() instanceof TranslatableContents t) {
            buf.writeBoolean(true);
            buf.writeUtf(t.getKey());
            buf.writeVarInt(t.getArgs().length);
            for (Object arg : t.getArgs()) {
                // A component argument keeps its own contents; any other value goes as its text.
                buf.writeBoolean(arg instanceof Component);
                if (arg instanceof Component argument) write(buf, argument);
                else buf.writeUtf(String.valueOf(arg));
            }
        } else {
            buf.writeBoolean(false);
            buf.writeUtf(c.getContents().text());
        }
        Style s = c.getStyle();
        buf.writeOptional(Optional.ofNullable(s.color()), (b, color) -> b.writeVarInt(color));
        buf.writeBoolean(s.bold());
        buf.writeOptional(Optional.ofNullable(s.clickEvent()), (b, click) -> b.writeEnum(click.action()).writeUtf(click.value()));
        // Only a show-text hover survives: any other hover action is written as absent, and
        // reading always rebuilds a show-text event.
        buf.writeOptional(Optional.ofNullable(s.hoverEvent()).map(HoverEvent::text), (b, text) -> write(buf, text));
        buf.writeVarInt(c.getSiblings().size());
        for (Component sibling : c.getSiblings()) write(buf, sibling);
    }

    private static MutableComponent read(RegistryFriendlyByteBuf buf) {
        MutableComponent c;
        if (buf.readBoolean()) {
            String key = buf.readUtf();
            Object[] args = new Object[buf.readVarInt()];
            for (int i = 0; i < args.length; i++) args[i] = buf.readBoolean() ? read(buf) : buf.readUtf();
            c = new MutableComponent(new TranslatableContents(key, args));
        } else {
            c = new MutableComponent(PlainTextContents.create(buf.readUtf()));
        }
        Integer color = buf.readOptional(b -> b.readVarInt()).orElse(null);
        boolean bold = buf.readBoolean();
        ClickEvent click = buf.readOptional(b -> new ClickEvent(b.readEnum(ClickEvent.Action.class), b.readUtf())).orElse(null);
        HoverEvent hover = buf.readOptional(b -> new HoverEvent(HoverEvent.Action.SHOW_TEXT, (Component) read(buf))).orElse(null);
        c.setStyle(new Style(color, bold, click, hover));
        int siblings = buf.readVarInt();
        for (int i = 0; i < siblings; i++) c.append(read(buf));
        return c;
    }
}

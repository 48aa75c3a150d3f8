package com.belrovio.bloodtower.conclave;

import com.belrovio.bloodtower.game.Game;
import com.belrovio.bloodtower.game.PlayerState;
import com.belrovio.bloodtower.game.info.InfoGenerator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;

/**
 * What reading a clue tells a player, offered to the Storyteller as variants
 * with a suggested default.
 */
public final class ClueInfo {

    private ClueInfo() {}

    /**
     * Suggestion.defaultIndex picks the variant offered first. Sober readers default to 0, which
     * is the truth when the clue has one.
     */
    public static InfoGenerator.Suggestion read(Game game, PlayerState reader, Clue clue) {
        RandomSource rng = game.random();
        boolean malfunctioning = reader.abilityMalfunctions();
        String kind = clue.kind == Clue.Kind.BODY ? "body" : "track";

        Component ruined = Component.translatable("bloodtower.conclave.clue." + kind + ".lost");
        List<InfoGenerator.Variant> variants = new ArrayList<>();

        if (clue.truth == null) {
            // A clue without a bearing cannot say where it pointed; it can still lie.
            variants.add(variant(ruined));
            Bearing invented = Bearing.values()[rng.nextInt(8)];
            variants.add(variant(text(kind, invented)));
            // With no truth, the default is "lost". A malfunctioning reader has even odds of
            // defaulting to the invented bearing.
            return new InfoGenerator.Suggestion(variants, malfunctioning && rng.nextBoolean() ? 1 : 0);
        }

        // Truth when sober; a near-miss, the opposite, or "lost" when malfunctioning.
        variants.add(variant(text(kind, clue.truth)));
        // A near-miss is always one or two steps clockwise, never anticlockwise.
        variants.add(variant(text(kind, shift(clue.truth, 1 + rng.nextInt(2)))));
        variants.add(variant(text(kind, clue.truth.opposite())));
        variants.add(variant(ruined));

        // A malfunctioning reader defaults to 1, 2 or 3: the near-miss, the opposite, or "lost".
        int defaultIndex = malfunctioning ? 1 + rng.nextInt(3) : 0;
        return new InfoGenerator.Suggestion(variants, defaultIndex);
    }

    /** What a villager may tell the town: a bearing, or nothing. */
    public static List<Component> declarationOptions() {
        List<Component> options = new ArrayList<>();
        for (Bearing b : Bearing.values()) {
            options.add(Component.translatable("bloodtower.conclave.declare.option", b.displayName()));
        }
        // Appended after the eight bearings, at index 8, which declare() treats as saying nothing.
        options.add(Component.translatable("bloodtower.conclave.declare.nothing"));
        return options;
    }

    public static Component text(String kind, Bearing bearing) {
        return Component.translatable("bloodtower.conclave.clue." + kind, bearing.displayName());
    }

    private static InfoGenerator.Variant variant(Component text) {
        // The Storyteller's label and the player's text are the same component.
        return new InfoGenerator.Variant(text, text);
    }

    private static Bearing shift(Bearing b, int steps) {
        // Steps must not be negative, since % would then give a negative index.
        return Bearing.values()[(b.ordinal() + steps) % 8];
    }
}

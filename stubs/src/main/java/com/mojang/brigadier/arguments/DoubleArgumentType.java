// Stand-in for Brigadier (Mojang's command library): only the members the mods call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** A decimal number within [min, max]. */
public final class DoubleArgumentType implements ArgumentType<Double> {
    private final double min;
    private final double max;

    private DoubleArgumentType(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, double.class);
    }

    @Override
    public Double parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        double value = reader.readDouble();
        if (value < min || value > max) {
            reader.setCursor(start);
            throw CommandSyntaxException.error(value < min
                    ? "Double must not be less than " + min + ", found " + value
                    : "Double must not be more than " + max + ", found " + value, reader);
        }
        return value;
    }
}

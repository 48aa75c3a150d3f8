// Stand-in for Minecraft 1.21.1 (the font: a fixed width per character, no glyphs): only the members the mods call.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Every character is this many GUI pixels wide. */
    private static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** Wraps at spaces (and newlines) to lines no wider than maxWidth; a longer word is cut. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder current = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                while (word.codePointCount(0, word.length()) > perLine) {
                    if (current.length() > 0) {
                        lines.add(line(current.toString()));
                        current.setLength(0);
                    }
                    int cut = word.offsetByCodePoints(0, perLine);
                    lines.add(line(word.substring(0, cut)));
                    word = word.substring(cut);
                }
                String next = current.length() == 0 ? word : current + " " + word;
                if (current.length() > 0 && next.codePointCount(0, next.length()) > perLine) {
                    lines.add(line(current.toString()));
                    current.setLength(0);
                    current.append(word);
                } else {
                    current.setLength(0);
                    current.append(next);
                }
            }
            lines.add(line(current.toString()));
        }
        return lines;
    }

    private static FormattedCharSequence line(String text) {
        return () -> text;
    }
}

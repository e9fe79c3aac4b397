/*
 * Checks the static per-package text parsing in MessageTextParser. Its three steps are chained:
 * the message count is read first, and that count then decides whether the title and the content
 * are trimmed. It also checks how splitIntoLines wraps text into a fixed number of lines and ends
 * an overflow with "...".
 */
package com.go.screennotify.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTextParserTest {

    @Test
    public void countsComeFromWeChatBracketsAndQqParenthesesOnly() {
        assertEquals(12, MessageTextParser.getMessageCount("com.tencent.mm", "Ann", "[12\u6761]Ann: hi"));
        // A bracket with no closing count form falls back to 1.
        assertEquals(1, MessageTextParser.getMessageCount("com.tencent.mm", "Ann", "hi [x"));
        assertEquals(3, MessageTextParser.getMessageCount("com.tencent.mobileqq", "Team (3 new)", "hi"));
        // A parsed zero still counts as 1, and WhatsApp ignores parentheses entirely.
        assertEquals(1, MessageTextParser.getMessageCount("com.tencent.mobileqq", "Team (0)", "hi"));
        assertEquals(5, MessageTextParser.getMessageCount("im.yixin", "Bob(5)", "hi"));
        assertEquals(1, MessageTextParser.getMessageCount("com.whatsapp", "Team (3 new)", "hi"));
    }

    @Test
    public void titlesLoseTheirCountOnlyWhenThereIsMoreThanOne() {
        assertEquals("Team", MessageTextParser.getMessageTitle("com.tencent.mobileqq", "Team (3 new)", 3));
        // With a count of 1 the title is kept whole. QQ also keeps it when there is no space
        // before "(", while yixin strips "(5)" with no space.
        assertEquals("Team (3 new)", MessageTextParser.getMessageTitle("com.tencent.mobileqq", "Team (3 new)", 1));
        assertEquals("Team(3 new)", MessageTextParser.getMessageTitle("com.tencent.mobileqq", "Team(3 new)", 3));
        assertEquals("Bob", MessageTextParser.getMessageTitle("im.yixin", "Bob(5)", 5));
        assertEquals("Team (3 new)", MessageTextParser.getMessageTitle("com.tencent.mm", "Team (3 new)", 3));
    }

    @Test
    public void contentsLoseTheSenderPrefixPerPackage() {
        // WeChat drops the "[3..]Ann: " prefix only when the count is above 1.
        assertEquals("hello", MessageTextParser.getMessageContent("com.tencent.mm", "Ann", "[3\u6761]Ann: hello", 3));
        assertEquals("[3\u6761]Ann: hello", MessageTextParser.getMessageContent("com.tencent.mm", "Ann", "[3\u6761]Ann: hello", 1));
        // Facebook removes "title: " only when it matches the sender and only once, so "A.n: a: b"
        // becomes "a: b". Momo removes only the title and leaves ": hi". Yixin matches the sender
        // against the title without its count.
        assertEquals("a: b", MessageTextParser.getMessageContent("com.facebook.orca", "A.n", "A.n: a: b", 1));
        assertEquals("Ann: hi", MessageTextParser.getMessageContent("com.facebook.orca", "Bob", "Ann: hi", 1));
        assertEquals(": hi", MessageTextParser.getMessageContent("com.immomo.momo", "Bob", "Bob: hi", 1));
        assertEquals("hi", MessageTextParser.getMessageContent("im.yixin", "Bob(2)", "Bob: hi", 2));
        assertEquals("Bob: hi", MessageTextParser.getMessageContent("com.whatsapp", "Bob", "Bob: hi", 1));
    }

    @Test
    public void longTextIsCutToTheLineLimitWithAnEllipsis() {
        Paint paint = new Paint();
        String text = "The quick brown fox jumps over the lazy dog again and again and again";
        // The width is a quarter of the whole text, so two lines cannot hold it and the second
        // line must end in "...".
        String[] lines = MessageTextParser.splitIntoLines(text, paint.measureText(text) / 4, paint, 20f, 2);
        assertTrue(lines[0].length() > 0 && text.startsWith(lines[0]));
        assertTrue(lines[1].endsWith("..."));
        assertTrue(text.startsWith(lines[0] + lines[1].substring(0, lines[1].length() - 3)));

        // Short text fills the first line. The array still has one entry per allowed line, and the
        // unused ones are empty strings.
        String[] shortText = MessageTextParser.splitIntoLines("hi", 100f, paint, 20f, 2);
        assertEquals("hi", shortText[0]);
        assertEquals("", shortText[1]);

        // exactly as many lines as allowed: every line filled, no ellipsis
        paint.setTextSize(20f);
        // The paint is set to the same 20 that is passed as the fourth argument before measuring.
        // At a third of the width, three lines then hold the text exactly.
        String[] threeLines = MessageTextParser.splitIntoLines(text, paint.measureText(text) / 3, paint, 20f, 3);
        assertEquals(text, threeLines[0] + threeLines[1] + threeLines[2]);
    }
}

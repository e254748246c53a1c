/*
 * Breaks text into display lines. wrapText first cuts the text at a delimiter into paragraphs,
 * then wrapWords fills each paragraph word by word until the measured width reaches the limit in
 * the font chosen by fontId. splitText and splitTextToWidth call wrapText with font 0 and either
 * the screen width or a given width.
 */
package app.model;

import java.util.Vector;

public final class TextUtil {
			
	public static Vector splitText(String text, String delimiter) {
		return wrapText(text, delimiter, GameApp.screenWidth, 0);
	}
		
	public static Vector splitTextToWidth(String text, String delimiter, int width) {		
		return wrapText(text, delimiter, width, 0);
	}
	
	public static Vector wrapText(String text, String delimiter, int width, int fontId) {
		Vector paragraphs = new Vector();
		
		int offset = 0;
		int lineBreakPos;
		// The delimiter and the space are converted with primaryFont.toGlyphString before
		// searching, so they match only text that is already in that glyph form.
		String delim = GameApp.primaryFont.toGlyphString(delimiter);
		while((lineBreakPos = text.indexOf(delim, offset)) != -1) {
			paragraphs.addElement(text.substring(offset, lineBreakPos));
			offset = lineBreakPos + 1;
		}
		// A trailing delimiter adds no empty paragraph; an empty text yields no piece here and
		// falls through to a single empty paragraph below.
		if (offset < text.length()) {
			paragraphs.addElement(text.substring(offset, text.length()));
		}
		if (paragraphs.size() == 0) {
			paragraphs.addElement(text);
		}
		
		return wrapWords(paragraphs, width, fontId);
	}
	
	private static Vector wrapWords(Vector paragraphs, int maxWidth, int fontId) {
		Vector wrappedParagraphs = new Vector();
		String space = GameApp.primaryFont.toGlyphString(" ");
		
		int caret = 0, spaceOffset;
		String line = new String();
		String wrappedLine = null;
		for(int i = 0; i < paragraphs.size(); ++i) {
			String paragraph = (String) paragraphs.elementAt(i);
			caret = 0;
			line = new String();
			
			while ((spaceOffset = paragraph.indexOf(space, caret)) != -1) {
				// Each word keeps its trailing space, so every measured width includes it.
				wrappedLine = line + paragraph.substring(caret, spaceOffset + 1);
				if (measureWidth(wrappedLine, fontId) >= maxWidth) {
					// A single word wider than maxWidth is never split; it gets a line of its own.
					// If the first word overflows, an empty line is added before it.
					wrappedParagraphs.addElement(line);
					line = paragraph.substring(caret, spaceOffset + 1);
				}
				else {
					line = line + paragraph.substring(caret, spaceOffset + 1);
				}
				caret = spaceOffset + 1;
			}
			
			wrappedLine = line + paragraph.substring(caret);
			// The last word, which has no trailing space, is measured the same way; if it
			// overflows, the line so far and the word are added separately.
			if (measureWidth(wrappedLine, fontId) >= maxWidth) {
				wrappedParagraphs.addElement(line);
				wrappedParagraphs.addElement(paragraph.substring(caret));				
			}
			else {
				wrappedParagraphs.addElement(wrappedLine);				
			}
		}
		
		return wrappedParagraphs;
	}
		
	private static int measureWidth(String str, int fontId) {
		return GameApp.getFont(fontId).measureString(str);
	}
	
	public static void drawText(String text, int x, int y, int anchor, int font) {
		GameApp.getFont(font).drawString(text, x, y, anchor);
	}
	
	/**
	 * Splits milliseconds into zero-padded minutes, seconds and hundredths. For 65432, that gives
	 * 65 s, which is 1 min and 5 s, plus 432 ms, which is 43 hundredths, so the result is
	 * 01:05:43. Minutes above 99 simply get more digits.
	 */
	public static String formatTime(long time) {
		StringBuffer buffer = new StringBuffer();
		long value;
		value = time / 1000L;
		long minutes = value / 60L;
		long seconds = value % 60L;
		value = time % 1000L;
		long hundredths = value / 10L;
		if (minutes < 10L) {
			buffer.append(0);
		}
		buffer.append(minutes);
		buffer.append(":");
		if (seconds < 10L) {
			buffer.append(0);
		}
		buffer.append(seconds);
		buffer.append(":");
		if (hundredths < 10L) {
			buffer.append(0);
		}
		buffer.append(hundredths);
		
		return buffer.toString();
	}
}

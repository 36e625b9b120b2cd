/*
 * Converts an HTML string into a styled SpannableStringBuilder by serving as the SAX
 * ContentHandler of a supplied XMLReader. Most opening tags leave a zero-length marker object at
 * the current end of the text, character events append text, and the matching closing tag finds
 * the latest marker of its kind and replaces it with Android spans from the marker's position to
 * the new end. Once the document has been read, parse tightens paragraph spans, sets every span
 * again in reverse order and strips trailing whitespace. Images come from the ImageGetter or a
 * default drawable, and tags this class does not know go to the optional TagHandler.
 */
package com.fenvilin.player.strongclasslib.utils;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.fenvilin.player.strongclasslib.R;

class HtmlParser implements ContentHandler {
	private Html.ImageGetter imageGetter;
	private Html.TagHandler tagHandler;
	private XMLReader reader;

	private SpannableStringBuilder output;
	private String source;

	/**
	 * Size factors for h1 through h6, indexed by HeadingTag.level: h1 gives 1.5 and h6 gives 1.0.
	 */
	private static final float[] HEADING_SCALES = { 1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f };

	/**
	 * The reader argument must be an XMLReader, as it is cast here. The output builder is made
	 * once per instance and filled by parse.
	 */
	public HtmlParser(String source, Html.ImageGetter imageGetter, Html.TagHandler tagHandler, Object reader) {
		this.source = source;
		this.output = new SpannableStringBuilder();
		this.imageGetter = imageGetter;
		this.tagHandler = tagHandler;
		this.reader = (XMLReader) reader;
	}

	public SpannableStringBuilder parse() {
		reader.setContentHandler(this);
		try {
			// Drives the SAX callbacks below, which append to output; IOException and SAXException
			// are both rethrown wrapped in RuntimeException.
			reader.parse(new InputSource(new StringReader(source)));
		} catch (IOException e) {
			// We are reading from a string. There should not be IO problems.
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}

		// Fix flags and range for paragraph-type markup.
		Object[] obj = output.getSpans(0, output.length(), ParagraphStyle.class);
		for (int i = 0; i < obj.length; i++) {
			int start = output.getSpanStart(obj[i]);
			int end = output.getSpanEnd(obj[i]);

			// If the last line of the range is blank, back off by one.
			if (end - 2 >= 0) {
				if (output.charAt(end - 1) == '\n' && output.charAt(end - 2) == '\n')
					end--;
			}

			if (end == start) output.removeSpan(obj[i]);
			else output.setSpan(obj[i], start, end, Spannable.SPAN_PARAGRAPH);
		}

		// Removes and sets each span again with its own range and flags, walking from the last one
		// getSpans returned to the first, so they are re-added in reverse of that order.
		obj = output.getSpans(0, output.length(), Object.class);
		for (int i = obj.length - 1; i >= 0; i--) {
			int flags = output.getSpanFlags(obj[i]);
			int a = output.getSpanStart(obj[i]);
			int b = output.getSpanEnd(obj[i]);
			output.removeSpan(obj[i]);
			output.setSpan(obj[i], a, b, flags);
		}

		// Strips trailing newline, tab, carriage return, backspace, form feed and space
		// characters, e.g. Hi\n \n becomes Hi; spans ending there shrink with the text.
		int end = output.length();

		if (end > 0) {
			char e = output.charAt(end - 1);
			while (end > 0 && (e == '\n' || e == '\t' || e == '\r' || e == '\b' || e == '\f' || e == ' ')) {
				output.delete(end - 1, end);
				end = output.length();
				if (end > 0) e = output.charAt(end - 1);
			}
		}
		return output;
	}

	/**
	 * Tag names match case-insensitively. Most opening tags only attach a marker at the current
	 * end; block tags (div, blockquote, h1 to h6, p) first make sure the text ends with a newline.
	 * Any other tag goes to tagHandler with opening set to true, or is dropped when there is none.
	 */
	private void handleStartTag(String tag, Attributes attributes) {
		if (tag.equalsIgnoreCase("br")) {
			// The line break is emitted when the close tag is handled.
		} else if (tag.equalsIgnoreCase("p")) {
			startParagraph(output, attributes);
		} else if (tag.equalsIgnoreCase("div")) {
			ensureNewline(output);
		} else if (tag.equalsIgnoreCase("strong")) {
			attachSpan(output, new StrongTag());
		} else if (tag.equalsIgnoreCase("b")) {
			attachSpan(output, new StrongTag());
		} else if (tag.equalsIgnoreCase("em")) {
			attachSpan(output, new EmphasisTag());
		} else if (tag.equalsIgnoreCase("cite")) {
			attachSpan(output, new EmphasisTag());
		} else if (tag.equalsIgnoreCase("dfn")) {
			attachSpan(output, new EmphasisTag());
		} else if (tag.equalsIgnoreCase("i")) {
			attachSpan(output, new EmphasisTag());
		} else if (tag.equalsIgnoreCase("big")) {
			attachSpan(output, new BigTag());
		} else if (tag.equalsIgnoreCase("small")) {
			attachSpan(output, new SmallTag());
		} else if (tag.equalsIgnoreCase("font")) {
			startFont(output, attributes);
		} else if (tag.equalsIgnoreCase("blockquote")) {
			ensureNewline(output);
			attachSpan(output, new QuoteTag());
		} else if (tag.equalsIgnoreCase("tt")) {
			attachSpan(output, new MonospaceTag());
		} else if (tag.equalsIgnoreCase("a")) {
			startLink(output, attributes);
		} else if (tag.equalsIgnoreCase("u")) {
			attachSpan(output, new UnderlineTag());
		} else if (tag.equalsIgnoreCase("sup")) {
			attachSpan(output, new SuperscriptTag());
		} else if (tag.equalsIgnoreCase("sub")) {
			attachSpan(output, new SubscriptTag());
		} else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
			ensureNewline(output);
			attachSpan(output, new HeadingTag(tag.charAt(1) - '1'));
		} else if (tag.equalsIgnoreCase("img")) {
			appendImage(output, attributes, imageGetter);
		} else if (tagHandler != null) {
			tagHandler.handleTag(true, tag, output, reader);
		}
	}

	/**
	 * Each end tag closes the latest marker of its class; strong and b share StrongTag and em,
	 * cite, dfn and i share EmphasisTag, so for instance a closing strong tag closes a span opened
	 * by b.
	 */
	private void handleEndTag(String tag) {
		if (tag.equalsIgnoreCase("br")) {
			// One newline per br, unconditionally, unlike ensureNewline.
			appendNewline(output);
		} else if (tag.equalsIgnoreCase("p")) {
			endParagraph(output);
		} else if (tag.equalsIgnoreCase("div")) {
			ensureNewline(output);
		} else if (tag.equalsIgnoreCase("strong")) {
			replaceSpan(output, StrongTag.class, new StyleSpan(Typeface.BOLD));
		} else if (tag.equalsIgnoreCase("b")) {
			replaceSpan(output, StrongTag.class, new StyleSpan(Typeface.BOLD));
		} else if (tag.equalsIgnoreCase("em")) {
			replaceSpan(output, EmphasisTag.class, new StyleSpan(Typeface.ITALIC));
		} else if (tag.equalsIgnoreCase("cite")) {
			replaceSpan(output, EmphasisTag.class, new StyleSpan(Typeface.ITALIC));
		} else if (tag.equalsIgnoreCase("dfn")) {
			replaceSpan(output, EmphasisTag.class, new StyleSpan(Typeface.ITALIC));
		} else if (tag.equalsIgnoreCase("i")) {
			replaceSpan(output, EmphasisTag.class, new StyleSpan(Typeface.ITALIC));
		} else if (tag.equalsIgnoreCase("big")) {
			replaceSpan(output, BigTag.class, new RelativeSizeSpan(1.25f));
		} else if (tag.equalsIgnoreCase("small")) {
			replaceSpan(output, SmallTag.class, new RelativeSizeSpan(0.8f));
		} else if (tag.equalsIgnoreCase("font")) {
			endFont(output);
		} else if (tag.equalsIgnoreCase("blockquote")) {
			ensureNewline(output);
			replaceSpan(output, QuoteTag.class, new QuoteSpan());
		} else if (tag.equalsIgnoreCase("tt")) {
			replaceSpan(output, MonospaceTag.class, new TypefaceSpan("monospace"));
		} else if (tag.equalsIgnoreCase("a")) {
			endLink(output);
		} else if (tag.equalsIgnoreCase("u")) {
			replaceSpan(output, UnderlineTag.class, new UnderlineSpan());
		} else if (tag.equalsIgnoreCase("sup")) {
			replaceSpan(output, SuperscriptTag.class, new SuperscriptSpan());
		} else if (tag.equalsIgnoreCase("sub")) {
			replaceSpan(output, SubscriptTag.class, new SubscriptSpan());
		} else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h' && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
			ensureNewline(output);
			endHeading(output);
		} else if (tagHandler != null) {
			tagHandler.handleTag(false, tag, output, reader);
		}
	}

	/**
	 * Adds a newline only when the text is non-empty and does not already end with one, so a block
	 * at the very start adds no leading blank line and back-to-back blocks add a single break.
	 */
	private static void ensureNewline(SpannableStringBuilder text) {
		int len = text.length();
		if (len >= 1 && text.charAt(len - 1) == '\n') { return; }
		if (len != 0) text.append("\n");
	}

	private static void appendNewline(SpannableStringBuilder text) {
		text.append("\n");
	}

	/**
	 * Returns the last of the spans of that class that getSpans reports over the whole text, or
	 * null when none is attached.
	 */
	private static Object findLastSpan(Spanned text, Class kind) {
		Object[] objs = text.getSpans(0, text.length(), kind);
		if (objs.length == 0) return null;
		return objs[objs.length - 1];
	}

	/**
	 * A zero-length SPAN_MARK_MARK span stays at its offset while text is appended after it, so
	 * its start records where the tag opened.
	 */
	private static void attachSpan(SpannableStringBuilder text, Object mark) {
		int len = text.length();
		text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
	}

	/**
	 * Styles the range from the marker's start to the current end, e.g. a marker at 5 and length 9
	 * give 5..9; when no text came since the tag, only the marker is removed. Expects a marker of
	 * that class from the matching start tag.
	 */
	private static void replaceSpan(SpannableStringBuilder text, Class kind, Object repl) {
		int len = text.length();
		Object obj = findLastSpan(text, kind);
		int where = text.getSpanStart(obj);
		text.removeSpan(obj);
		if (where != len) text.setSpan(repl, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Records the align attribute, possibly null, in the marker for endParagraph to read.
	 */
	private static void startParagraph(SpannableStringBuilder text, Attributes attributes) {
		ensureNewline(text);
		String blockAlignment = attributes.getValue("", "align");
		int len = text.length();
		text.setSpan(new AlignmentTag(blockAlignment), len, len, Spannable.SPAN_MARK_MARK);
	}

	/**
	 * Always appends one newline, then maps align case-insensitively: center to ALIGN_CENTER,
	 * right to ALIGN_OPPOSITE, any other non-empty value to ALIGN_NORMAL; a missing or empty align
	 * adds no alignment span.
	 */
	private static void endParagraph(SpannableStringBuilder text) {
		appendNewline(text);
		int len = text.length();
		Object obj = findLastSpan(text, AlignmentTag.class);
		int where = text.getSpanStart(obj);
		text.removeSpan(obj);
		if (where != len) {
			AlignmentTag section = (AlignmentTag) obj;
			if (!TextUtils.isEmpty(section.alignment)) {
				Alignment alignment;
				if (section.alignment.toLowerCase().equals("center")) {
					alignment = Alignment.ALIGN_CENTER;
				} else if (section.alignment.toLowerCase().equals("right")) {
					alignment = Alignment.ALIGN_OPPOSITE;
				} else {
					alignment = Alignment.ALIGN_NORMAL;
				}
				text.setSpan(new AlignmentSpan.Standard(alignment), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	/**
	 * The getter's drawable is used as returned, so the getter sets its bounds; with no getter or
	 * a null result, a default resource drawable at its intrinsic size is used, read through the
	 * static HtmlUtils.context, which must be set by then.
	 */
	private static void appendImage(SpannableStringBuilder text, Attributes attributes, Html.ImageGetter img) {
		String src = attributes.getValue("", "src");

		Drawable d = null;
		if (img != null) {
			d = img.getDrawable(src);
		}
		if (d == null) {
			d = HtmlUtils.context.getResources().getDrawable(R.drawable.defualt_pic);
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}

		int len = text.length();
		// One object replacement character holds the place of the image; the ImageSpan covers just
		// that character and keeps src as its source.
		text.append("\uFFFC");

		text.setSpan(new ImageSpan(d, src), len, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Stores color, face and size raw, any of them possibly null; endFont interprets them.
	 */
	private static void startFont(SpannableStringBuilder text, Attributes attributes) {
		String color = attributes.getValue("", "color");
		String face = attributes.getValue("", "face");
		String size = attributes.getValue("", "size");

		int len = text.length();
		text.setSpan(new FontTag(color, face, size), len, len, Spannable.SPAN_MARK_MARK);
	}

	private static void endFont(SpannableStringBuilder text) {
		int len = text.length();
		Object obj = findLastSpan(text, FontTag.class);
		int where = text.getSpanStart(obj);

		text.removeSpan(obj);

		if (where != len) {
			FontTag font = (FontTag) obj;

			if (!TextUtils.isEmpty(font.color)) {
				// An @name color is looked up among the platform's own color resources and applied
				// as a TextAppearanceSpan; an unknown name (identifier 0) adds nothing.
				if (font.color.startsWith("@")) {
					Resources res = Resources.getSystem();
					String name = font.color.substring(1);
					int colorRes = res.getIdentifier(name, "color", "android");
					if (colorRes != 0) {
						ColorStateList colors = res.getColorStateList(colorRes);
						text.setSpan(new TextAppearanceSpan(null, 0, 0, colors, null), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} else {
					// -1 marks a failed parse, so a value that decodes to -1, such as -1 itself,
					// adds no span. Alpha is forced opaque: #FF0000 or red both give 0xFFFF0000.
					int c = parseColor(font.color);
					if (c != -1) {
						text.setSpan(new ForegroundColorSpan(c | 0xFF000000), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}

			if (font.face != null) {
				text.setSpan(new TypefaceSpan(font.face), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			if (font.size != null) {
				// size must be a plain decimal integer, otherwise no size span is added; the
				// single-argument AbsoluteSizeSpan treats it as pixels.
				try {
					int fontSize = Integer.parseInt(font.size);
					text.setSpan(new AbsoluteSizeSpan(fontSize), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} catch (NumberFormatException e) {
				}
			}
		}
	}

	private static void startLink(SpannableStringBuilder text, Attributes attributes) {
		String href = attributes.getValue("", "href");

		int len = text.length();
		text.setSpan(new LinkTag(href), len, len, Spannable.SPAN_MARK_MARK);
	}

	/**
	 * A link with no href or no enclosed text leaves only the removed marker.
	 */
	private static void endLink(SpannableStringBuilder text) {
		int len = text.length();
		Object obj = findLastSpan(text, LinkTag.class);
		int where = text.getSpanStart(obj);

		text.removeSpan(obj);

		if (where != len) {
			LinkTag link = (LinkTag) obj;

			if (link.href != null) {
				text.setSpan(new URLSpan(link.href), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private static void endHeading(SpannableStringBuilder text) {
		// Back off to style only the text, not the trailing blank lines.
		int len = text.length();
		Object obj = findLastSpan(text, HeadingTag.class);
		int where = text.getSpanStart(obj);

		text.removeSpan(obj);

		// Example: heading text Title at 4..9 followed by the newline from ensureNewline gives len
		// 10, which backs off to 9.
		while (len > 0 && len > where && text.charAt(len - 1) == '\n') {
			len--;
		}

		if (where != len) {
			HeadingTag h = (HeadingTag) obj;

			text.setSpan(new RelativeSizeSpan(HEADING_SCALES[h.level]), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			text.setSpan(new StyleSpan(Typeface.BOLD), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	// ======================== ContentHandler implements start ============================//
	@Override
	public void setDocumentLocator(Locator locator) {
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException {
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		handleStartTag(localName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		handleEndTag(localName);
	}

	/**
	 * Text is appended as it arrives, e.g. a\nb becomes ab; tabs, spaces and carriage returns are
	 * kept.
	 */
	@Override
	public void characters(char ch[], int start, int length) throws SAXException {
		StringBuilder sb = new StringBuilder();

		/*
		 * Newlines are dropped.
		 */

		for (int i = 0; i < length; i++) {
			char c = ch[i + start];

			if (c != '\n') {
				sb.append(c);
			}
		}

		output.append(sb);
	}

	/**
	 * Ignorable whitespace, processing instructions and skipped entities add nothing to output.
	 */
	@Override
	public void ignorableWhitespace(char ch[], int start, int length) throws SAXException {
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException {
	}

	@Override
	public void skippedEntity(String name) throws SAXException {
	}

	// ======================== ContentHandler implements end ============================//

	private static class HeadingTag {
		/**
		 * 0 for h1 up to 5 for h6; used as an index into HEADING_SCALES.
		 */
		private int level;

		public HeadingTag(int level) {
			this.level = level;
		}
	}

	/**
	 * The body-less tag classes are pure markers: only their type is used, to pair an end tag with
	 * its start in replaceSpan.
	 */
	private static class StrongTag {
	}

	private static class EmphasisTag {
	}

	private static class UnderlineTag {
	}

	private static class BigTag {
	}

	private static class SmallTag {
	}

	private static class FontTag {
		public String color;
		public String face;
		public String size;

		public FontTag(String color, String face, String size) {
			this.color = color;
			this.face = face;
			this.size = size;
		}
	}

	private static class LinkTag {
		public String href;

		public LinkTag(String href) {
			this.href = href;
		}
	}

	private static class AlignmentTag {
		private String alignment;

		public AlignmentTag(String alignment) {
			this.alignment = alignment;
		}
	}

	private static class QuoteTag {
	}

	private static class MonospaceTag {
	}

	private static class SuperscriptTag {
	}

	private static class SubscriptTag {
	}

	/*
	 * HTML color string constants:
	 */

	private static HashMap<String, Integer> COLOR_NAMES = buildColorMap();

	/**
	 * Sixteen names mapped to RGB without alpha; parseColor looks them up lower-cased, so Red and
	 * RED work too.
	 */
	private static HashMap<String, Integer> buildColorMap() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("aqua", 0x00FFFF);
		map.put("black", 0x000000);
		map.put("blue", 0x0000FF);
		map.put("fuchsia", 0xFF00FF);
		map.put("green", 0x008000);
		map.put("grey", 0x808080);
		map.put("lime", 0x00FF00);
		map.put("maroon", 0x800000);
		map.put("navy", 0x000080);
		map.put("olive", 0x808000);
		map.put("purple", 0x800080);
		map.put("red", 0xFF0000);
		map.put("silver", 0xC0C0C0);
		map.put("teal", 0x008080);
		map.put("white", 0xFFFFFF);
		map.put("yellow", 0xFFFF00);
		return map;
	}

	/**
	 * Converts an HTML color (named or numeric) to an integer RGB value.
	 *
	 * @param colorString Non-null color string.
	 * @return A color value, or {@code -1} 
	 */
	private static int parseColor(String colorString) {
		int color = -1;
		// Names win over numbers; otherwise decodeInt's NumberFormatException leaves -1, e.g. #GG
		// gives -1.
		Integer iColor = COLOR_NAMES.get(colorString.toLowerCase());
		if (iColor != null) {
			return iColor;
		} else {
			try {
				color = decodeInt(colorString, -1);
			} catch (NumberFormatException e) {
			}
		}

		return color;
	}

	/**
	 * <p>Data String 转 int</p>
	 * <p>支持格式：15，#F,0x333</p>
	 * @param nm
	 * @param def
	 * @return
	 */
	public static final int decodeInt(final CharSequence nm, final int def) {
		// Reads an optional minus sign, then a 0x or 0X prefix for hex, # for hex, a leading 0 for
		// octal, or else decimal: 15 gives 15, #F 15, 0x333 819, 017 15, -0x10 -16. Only a null
		// input returns def; unparsable digits throw NumberFormatException.
		int iVal = def;
		if (null != nm) {
			String str = nm.toString();
			int radix = 10;
			int length = str.length();
			int start = 0;
			int sign = 1;
			if ('-' == str.charAt(start)) {
				sign = -1;
				start += 1;
			}
			if ('0' == str.charAt(start)) {
				// A lone 0, with or without a minus sign, is 0 without reaching parseInt.
				if (start == length - 1) {
					iVal = 0 * sign;
					return iVal;
				}
				if ('x' == str.charAt(start + 1) || 'X' == str.charAt(start + 1)) {
					radix = 16;
					start += 2;
				} else {
					radix = 8;
					start += 1;
				}
			} else if ('#' == str.charAt(start)) {
				radix = 16;
				start += 1;
			}
			iVal = Integer.parseInt(str.substring(start), radix) * sign;
		}
		return iVal;
	}
}

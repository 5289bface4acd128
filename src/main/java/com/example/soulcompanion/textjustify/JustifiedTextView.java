/*
 * Draws its text itself as left-and-right justified lines instead of using TextView's layout,
 * unless useSuperDraw is set. Size and measure callbacks keep lineWidth as the width inside the
 * horizontal padding and raise needsRelayout, as does setText. On the next draw, layoutLines
 * splits the text into paragraphs, splitIntoLines wraps each paragraph's words greedily, and
 * breakLongWord cuts words wider than a line into hyphenated pieces. The resulting Line list is
 * cached in lines, and drawLine paints each entry, stretching the gaps on every line that does not
 * end a paragraph.
 */
package com.example.soulcompanion.textjustify;

import com.example.soulcompanion.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class JustifiedTextView extends TextView {
    
    /**
     * Runs of any whitespace, tabs included, separate words; newlines never reach it because
     * layoutLines splits paragraphs first.
     */
    public static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
    
    public final List<Line> lines = new ArrayList<>();
    public TextPaint paint;
    /**
     * Width available for text inside the horizontal padding; layoutLines builds nothing while it
     * is zero or negative.
     */
    public int lineWidth;
    public boolean needsRelayout = true;
    public float lineSpacingMultiplier = 1.0f;
    /**
     * When true, onDraw hands over to TextView's own drawing, which from API 26 uses the
     * inter-word justification set in init.
     */
    public boolean useSuperDraw = false;
    public int paddingLeft;
    public int paddingRight;
    /**
     * -1 matches no real width, so the first onMeasure always marks a relayout.
     */
    public int lastMeasuredWidth = -1;
    
    // Font handling
    public Typeface typeface;
    public Typeface boldTypeface;
    public boolean useBoldTypeface = false;
    public int textColor = Color.BLACK;
    public int customGravity = Gravity.NO_GRAVITY;
    
    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    
    public final void init(AttributeSet attrs) {
        // This is the TextView's own paint object, so a color or typeface set in drawLine stays on
        // it and also affects measureText in the next layout.
        paint = getPaint();
        textColor = getCurrentTextColor();
        
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.JustifiedTextView);
            try {
                customGravity = a.getInt(R.styleable.JustifiedTextView_gravity, Gravity.NO_GRAVITY);
                if (customGravity != Gravity.NO_GRAVITY) {
                    setGravity(customGravity);
                }
            } finally {
                a.recycle();
            }
        }
        
        // Check if typeface was set via XML
        Typeface tf = getTypeface();
        // A typeface from XML becomes the drawing typeface, and useBoldTypeface then sends bold
        // words to boldTypeface.
        if (tf != null) {
            this.typeface = tf;
            this.useBoldTypeface = true;
        }
        
        // Break strategy, hyphenation and justification mode shape only TextView's own layout,
        // used when useSuperDraw is true; the custom path wraps and spaces words itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setFontFeatureSettings("kern");
            setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
            setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL);
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }
    
    @Override
    public void setGravity(int gravity) {
        this.customGravity = gravity;
        super.setGravity(gravity);
    }
    
    public int getCustomGravity() {
        return customGravity;
    }
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paddingLeft = getPaddingLeft();
        paddingRight = getPaddingRight();
        // Example: width 500 with padding 20 and 30 gives lineWidth 450.
        lineWidth = w - paddingLeft - paddingRight;
        needsRelayout = true;
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only relayout if width changes
        int currentWidth = getMeasuredWidth() - paddingLeft - paddingRight;
        // onMeasure runs before the first onSizeChanged, while both padding fields are still 0, so
        // the first pass uses the full measured width and a later measure narrows it.
        if (currentWidth != lastMeasuredWidth) {
            needsRelayout = true;
            lineWidth = currentWidth;
            lastMeasuredWidth = currentWidth;
        }
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        if (useSuperDraw) {
            super.onDraw(canvas);
            return;
        }
        
        // Only do layout if needed
        if (needsRelayout) {
            // Layout waits until draw time, so several size or text changes in a row cost one
            // rebuild.
            layoutLines();
        }
        
        // y is the first baseline, one line height below the top padding; each later line,
        // separators included, moves down by lineHeight times the multiplier, e.g. 40 and 1.5 give
        // baselines at 40, 100 and 160 past the padding.
        float y = getPaddingTop() + getLineHeight();
        for (Line line : lines) {
            drawLine(canvas, line, y);
            y += getLineHeight() * lineSpacingMultiplier;
        }
    }
    
    public final void layoutLines() {
        // Lines are cleared first, so emptied text draws nothing. Returning before the flag is
        // cleared keeps needsRelayout true, so layout is retried on every draw until width and
        // text exist.
        lines.clear();
        if (lineWidth <= 0 || getText().length() == 0) return;
        
        // Split the text into paragraphs first
        String[] paragraphs = getText().toString().split("\n");
        
        // Example: "one\n\ntwo" gives three paragraphs, and the blank middle one adds no words but
        // still gets a separator: words, empty, empty, words, empty. split drops a trailing
        // newline, so "one\n" yields one paragraph and no separator.
        for (String paragraph : paragraphs) {
            if (!paragraph.trim().isEmpty()) {
                List<Line> paragraphLines = splitIntoLines(paragraph);
                lines.addAll(paragraphLines);
            }
            
            // Add an empty line after each paragraph, but only if we have multiple paragraphs
            if (paragraphs.length > 1) {
                // The separator has no words, so drawLine paints nothing, but onDraw still
                // advances one line for it.
                Line emptyLine = new Line();
                emptyLine.endsParagraph = true;
                lines.add(emptyLine);
            }
        }
        
        needsRelayout = false;
    }
    
    public final List<Line> splitIntoLines(String paragraph) {
        List<Line> paragraphLines = new ArrayList<>();
        Line currentLine = new Line();
        float lineLength = 0;
        
        String[] words = WHITESPACE_PATTERN.split(paragraph.trim());
        float spaceWidth = paint.measureText(" ");
        
        for (String word : words) {
            // A word fits only if room remains for it plus a trailing space. With lineWidth 100
            // and a space of 5, words of 40 and 40 bring lineLength to 90; a 30-wide word then
            // needs 125 and starts a new line.
            float wordWidth = paint.measureText(word);
            
            // Check if word fits in current line
            if (lineLength + wordWidth + spaceWidth > lineWidth) {
                // A word no wider than the line but too wide together with its space still lands
                // alone on a fresh line, because only the longer-than-line test follows this
                // flush.
                if (!currentLine.words.isEmpty()) {
                    paragraphLines.add(currentLine);
                    currentLine = new Line();
                    lineLength = 0;
                }
                
                // Check if the word itself is longer than a line
                if (wordWidth > lineWidth) {
                    // lineLength is 0 here, reset by the flush or already 0 on an empty line, so
                    // breakLongWord starts with the full width.
                    breakLongWord(word, paint, currentLine, paragraphLines, lineLength);
                    // All pieces of the word are already in paragraphLines
                    currentLine = new Line();
                    continue;
                }
            }
            
            currentLine.words.add(new Line.Word(word, wordWidth, false, null));
            lineLength += wordWidth + paint.measureText(" ");
            currentLine.lineWidth = lineLength;
        }
        
        if (!currentLine.words.isEmpty()) {
            // Marking the last line keeps drawLine from stretching it; it is drawn with normal
            // spaces.
            currentLine.endsParagraph = true;
            paragraphLines.add(currentLine);
        }
        
        return paragraphLines;
    }
    
    /**
     * Reassigning currentLine inside only changes the local copy; every filled line is appended to
     * paragraphLines, which is the only output.
     */
    public final void breakLongWord(String word, TextPaint paint, Line currentLine, List<Line> paragraphLines, float currentLineWidth) {
        int start = 0;
        float availableWidth = lineWidth - currentLineWidth;
        
        while (start < word.length()) {
            boolean spaceAdded = false;
            int end = start + 1;
            
            // Try to fit as many characters as possible; a piece ending before the word does is
            // measured with its hyphen
            while (end <= word.length()) {
                // Example with each character and the hyphen 10 wide and 45 available: "abc-"
                // measures 40 and fits, "abcd-" measures 50 and fails, so the piece is "abc-" and
                // the next one starts at "d". A piece reaching the word's end is measured without
                // a hyphen.
                if (paint.measureText(word.substring(start, end) + (end < word.length() ? "-" : "")) <= availableWidth) {
                    end++;
                    spaceAdded = true;
                    continue;
                }
                
                // Not even one character fits: continue on a fresh line if this one has content
                if (end - start != 1 || currentLine.words.isEmpty()) {
                    break;
                }
                // The partly filled line is flushed and the test retried at full width; if one
                // character still does not fit, the now empty line makes the next failure break
                // out.
                paragraphLines.add(currentLine);
                currentLine = new Line();
                availableWidth = lineWidth;
            }
            
            // If nothing fit even on an empty line, end is forced so that part below is one
            // character, which keeps the outer loop advancing.
            if (!spaceAdded) {
                end = start + 2; // At least take one character
            }
            
            String part = word.substring(start, end - 1);
            // When the whole rest of the word fit, the inner loop ran end past the word's length,
            // so no hyphen is added.
            boolean hyphenated = end <= word.length();
            if (hyphenated) {
                part += "-";
            }
            
            float partWidth = paint.measureText(part);
            
            currentLine.words.add(new Line.Word(part, partWidth, hyphenated, null));
            currentLine.lineWidth += partWidth + paint.measureText(" ");
            
            if (end <= word.length()) {
                paragraphLines.add(currentLine);
                currentLine = new Line();
                availableWidth = lineWidth;
            }
            
            start = end - 1;
        }
        
        // Keep the last piece of the word
        if (!currentLine.words.isEmpty()) {
            paragraphLines.add(currentLine);
        }
    }
    
    public final void drawLine(Canvas canvas, Line line, float y) {
        float x = paddingLeft; // Start from left padding
        // Despite its name, this is the full text width that the word widths are stretched to.
        float spaceWidth = lineWidth;
        float extraSpace = 0;
        
        if (!line.endsParagraph && line.words.size() > 1) {
            // Calculate extra spaces to evenly distribute
            float totalWordWidth = 0;
            for (Line.Word word : line.words) {
                totalWordWidth += word.width;
            }
            
            // Example: lineWidth 100 and words 30, 30 and 20 leave 20 to share over 2 gaps, so
            // each gap is 10 and the last word ends exactly at the right edge.
            extraSpace = (spaceWidth - totalWordWidth) / (line.words.size() - 1);
        } else {
            // Paragraph-ending and single-word lines are left-aligned with the ordinary space
            // width.
            extraSpace = paint.measureText(" ");
        }
        
        for (int i = 0; i < line.words.size(); i++) {
            Line.Word word = line.words.get(i);
            
            // Check if the word fits in the line
            if (x + word.width > lineWidth + paddingLeft) {
                // A word that would cross the right edge is skipped together with the rest of the
                // line rather than drawn clipped.
                break;
            }
            
            // Set text color and typeface
            paint.setColor(textColor);
            // Color and typeface are reset for each word so one word's spans do not carry into the
            // next.
            paint.setTypeface(typeface);
            
            // Apply spans if available
            if (word.spans != null) {
                // Apply color spans
                ForegroundColorSpan[] colorSpans = word.spans.getSpans(0, word.spans.length(), ForegroundColorSpan.class);
                if (colorSpans != null && colorSpans.length > 0) {
                    paint.setColor(colorSpans[0].getForegroundColor());
                }
                
                // Apply bold spans
                BoldSpan[] boldSpans = word.spans.getSpans(0, word.spans.length(), BoldSpan.class);
                if (boldSpans != null && boldSpans.length > 0) {
                    // If we have a bold typeface, use it
                    if (useBoldTypeface) {
                        paint.setTypeface(boldTypeface);
                    } else {
                        // If not, attempt to make current typeface bold
                        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
                    }
                }
            }
            
            canvas.drawText(word.text, x, y, paint);
            x += word.width;
            
            if (i < line.words.size() - 1) {
                // Add space between words except for the last word
                float nextX = x + extraSpace;
                // A gap that would pass the right edge is not added, so the next word is tested
                // against the edge starting from this word's end.
                if (nextX <= lineWidth + paddingLeft) {
                    x = nextX;
                }
            }
        }
    }
    
    /**
     * A one-argument overload, separate from TextView's two-argument setLineSpacing; the
     * multiplier is read only for the vertical step in onDraw, which invalidate schedules.
     */
    public void setLineSpacing(float multiplier) {
        this.lineSpacingMultiplier = multiplier;
        needsRelayout = true;
        invalidate();
    }
    
    @Override
    public void setText(CharSequence text, BufferType type) {
        // requestLayout asks for a new measure because new text can change the size; the line
        // rebuild itself waits for the next onDraw.
        super.setText(text, type);
        needsRelayout = true;
        requestLayout();
    }
    
    /**
     * One drawn row: its words with measured widths, lineWidth summing each word plus one space,
     * and whether it ends a paragraph, which turns off stretching.
     */
    public static class Line {
        public List<Word> words;
        public float lineWidth;
        public boolean endsParagraph;
        public String label;
        
        public static class Word {
            public String text;
            public float width;
            public boolean hyphenated;
            public Spanned spans;
            
            public Word(String text, float width, boolean hyphenated, Spanned spans) {
                this.text = text;
                this.width = width;
                this.hyphenated = hyphenated;
                this.spans = spans;
            }
        }
        
        public Line() {
            words = new ArrayList<>();
            lineWidth = 0;
            endsParagraph = false;
            label = null;
        }
    }
    
    /**
     * Custom span for bold text to use in JustifiedTextView
     */
    public abstract class BoldSpan extends MetricAffectingSpan {
    }
}

/*
 * Splits a string into lines, each a character range with a pixel width, measured with the font
 * set on the shared paint. calculate must be run again after the text, font, width or mode
 * changes; it clears the old lines and dispatches on the mode. SINGLE keeps one line and sets the
 * display width to its measured width. FORMAT breaks only at newlines and widens the display width
 * to the widest line. Any other value wraps character by character within the display width.
 */
package gameengine.scenes.scenes2d.ui;

import gameengine.GmEnter;
import gameengine.graphics.GmFont;
import gameengine.graphics.GmPaint;

import java.util.ArrayList;

public class TextLayout {	
	/**
	 * Distinct bits, but calculate matches them exactly, so a combined value falls through to auto
	 * wrapping.
	 */
	public static final int TEXTMODE_SINGLE = 1;
	public static final int TEXTMODE_FORMAT = 1 << 1;
	public static final int TEXTMODE_AUTO = 1 << 2;
	
	/**
	 * A line is the characters from mStart up to but not including mEnd; mWidth is its pixel width
	 * truncated to int.
	 */
	public static class LineText {				
		public int mStart;						
		public int mEnd;						
		public int mWidth;						
		
		public LineText(int start, int end, int width) {
			mStart = start;
			mEnd = end;
			mWidth = width;
		}
		
		public LineText() {
			mStart = 0;
			mEnd = 0;
			mWidth = 0;
		}
	}
	
	private String				mText;
	private GmFont              mFont = null;
	/**
	 * The wrap limit in auto mode; SINGLE replaces it and FORMAT only raises it.
	 */
	private float				mDisplayWidh;
	private int					mTextMode = TEXTMODE_AUTO;
	
	private ArrayList<LineText> mTextByLine = new ArrayList<LineText>();
	
	public TextLayout(GmFont font, String text, int displayWidth, int textMode ) {
		mDisplayWidh = displayWidth;
		mFont = font;	
		mText = text;
		mTextMode = textMode;
		
		// Lays out at once; null text leaves zero lines.
		calculate();	
	}
	
	public TextLayout(int textMode) {
		this(null, null, textMode);
	}
	
	public TextLayout(GmFont font, String text, int textMode) {
		this(font, text, 0, textMode);
		
	}
	
	public void setTextMode(int textMode) {
		mTextMode = textMode;
	}
	
	public void setGmFont(GmFont font) {
		mFont = font;
	}
	
	public void setDiaplayWidth(float width) {
		mDisplayWidh = width;
	}
	
	public void setText(String text) {
		mText = text;
	}
	
	public String getText() {
		return mText;
	}
	
	public int getTextMode() {
		return mTextMode;
	}
	
	public GmFont getGmFont() {
		return mFont;
	}
	
	public int getLineCount() {
		return mTextByLine.size();
	}
	
	public LineText getLineText(int index) {
		// Returns null for any index outside the line list.
		if(!mTextByLine.isEmpty() && index >= 0 && index < mTextByLine.size()) {
			return mTextByLine.get(index);
		}
		return null;
	}
	
	public float getDisplayWidth() {
		return mDisplayWidh;
	}
	
	
	public void calculate() {
		if(!mTextByLine.isEmpty()) {
			mTextByLine.clear();
		}
		
		// Null or empty text leaves the line list empty.
		if(mText == null || mText.length() <= 0){
			return;
		}
		
		GmPaint paint = GmEnter.graphics.getGmPaint();
		paint.setGmFont(mFont);
		
		int textLen = mText.length();
		switch (mTextMode) {
		case TEXTMODE_SINGLE:
			mDisplayWidh = (int)paint.measureText(mText);
			LineText tmpLineText = new LineText(0, textLen, (int)mDisplayWidh);
			mTextByLine.add(tmpLineText);
			break;
		case TEXTMODE_FORMAT:
			calculateFormat(paint);
			break;
		default:
			calculateAuto(paint);
			break;
		}
	}
	
	protected void calculateFormat(GmPaint paint) {
		int textLen = mText.length();
		int pos = 0;
		// "ab\n\ncd" gives [0,2), an empty [3,3) and [4,6). A trailing newline adds no empty line
		// after it.
		while(pos >= 0 && pos < textLen) {
			int tmp = mText.indexOf('\n', pos);
			float width;
			if(tmp >= 0 && tmp < textLen) {
				width = paint.measureText(mText, pos, tmp);
				mDisplayWidh = Math.max(mDisplayWidh, width);
				LineText tmpLineText = new LineText(pos, tmp, (int)width);
				mTextByLine.add(tmpLineText);
				pos = tmp + 1;
			}else{
				width = paint.measureText(mText, pos, textLen);
				mDisplayWidh = Math.max(mDisplayWidh, width);
				LineText tmpLineText = new LineText(pos, textLen, (int)width);
				mTextByLine.add(tmpLineText);
				break;
			}
		}
	}
	
	/**
	 * Example: width 100 and 30-pixel characters turn "abcd" into [0,3) of width 90 and [3,4) of
	 * width 30.
	 */
	protected void calculateAuto(GmPaint paint) {
		int textLen = mText.length();
		int curWidth = 0, offset = 0;
		int prevLineEnd = 0;
		char[] mesureText = new char[1];
		for(int i = 0; i < textLen; ++i) {
			char value = mText.charAt(i);
			if(value == '\n') {
				// A newline right after a line end adds nothing, so blank lines and a leading
				// newline are dropped.
				if(prevLineEnd >= i) {
					prevLineEnd = i + 1;
				}else {
					LineText tmpLineText = new LineText(prevLineEnd, i, curWidth);
					mTextByLine.add(tmpLineText);
					prevLineEnd = i + 1;
					curWidth = 0;
				}
			}else {
				offset = (int)mDisplayWidh - curWidth;
				mesureText[0] = value;
				int charWidth = (int)paint.measureText(mesureText, 0, mesureText.length);
				// A character wider than the whole width still goes on a line of its own. When it
				// starts a line, an empty [i,i) line is added before it.
				if(offset < charWidth) {
					LineText tmpLineText = new LineText(prevLineEnd, i, curWidth);
					mTextByLine.add(tmpLineText);
					prevLineEnd = i;
					curWidth = 0;
				}
				if(i == textLen - 1) {  //最后一个字符了，超出边界也必须分行
					LineText tmpLineText = new LineText(prevLineEnd, textLen, curWidth + charWidth);
					mTextByLine.add(tmpLineText);
					prevLineEnd = textLen;
					curWidth = 0;
					// Zeroing charWidth keeps curWidth at 0 after the final line is added.
					charWidth = 0;
				}		
				curWidth += charWidth;
			}			
		}	
	}
}

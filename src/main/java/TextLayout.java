/**
 * Layout and rendering engine for stylized text.
 *
 * This class operates on command records (stored in {@code commands}).
 */
public final class TextLayout {
	/** Range handed to the wrapping helper: start and end of the text slice. */
	private static int[] scratch = new int[2];
    /* ------------------------------
       ---- FIELDS ----
       ------------------------------ */

    /** Layout command buffer (encodes styling and structure) */
    private final ObjectList2 commands = new ObjectList2();

    /** Finalized layout lines */
    private final ObjectList2 lines = new ObjectList2();

    /** Backing string storage indexed by command operands */
    private final ObjectList2 strings = new ObjectList2();

    /** Line index and text length recorded for every new row */
    private final IntList cursor = new IntList();

    /** Cached layout parameters */
    private int textLength, usedWidth, usedHeight;
    /**
     * style is the font id passed to Engine; maxWidth seeds the vertical alignment factor
     * (state[8], cursor[7]).
     */
    private int style, maxWidth, currentWidth;

    /* Scratch buffers */
    private int[] cursorState = new int[17];
    /**
     * Static like scratch, so layouts must not run on two threads at once.
     */
    private static final int[] bounds1 = new int[2];
    private static final int[] bounds2 = new int[2];
	
	/**
	 * Initializes layout with default state.
	 */
	public TextLayout() {
	    commands.clear();
	    lines.clear();
	    cursor.size = 0;
	    textLength = 0;
	    style = 1;
	    maxWidth = 1 << 16;
	    currentWidth = 0;
	}

	/* ------------------------------
	   ---- PUBLIC CONTROLS ----
	   ------------------------------ */

	/** Returns the width used by the last layout. */
	public final int getUsedWidth() { return usedWidth; }

	/** Returns the height used by the last layout. */
	public final int getUsedHeight() { return usedHeight; }

	/** Sets the base style to 5. */
	public final void resetStyle() { style = 5; currentWidth = 0; }

	/* ------------------------------
	   ---- TEXT APPEND ----
	   ------------------------------ */

	/** Stores the string in the first free slot and emits a text command. */
	private void emitText(String text) {
	    // Reuses the first null slot before growing the list.
	    ObjectList2 store = strings;
	    Object[] arr = store.getElements();
	    int len = store.size();

	    int idx = -1;
	    for (int i = 0; i < len; i++) {
	        if (arr[i] == null) { idx = i; break; }
	    }

	    int id;
	    if (idx >= 0) {
	        store.getElements()[idx] = text;
	        id = idx;
	    } else {
	        id = store.add(text);
	    }

		int[] command = new int[] {9, id};
		commands.add(command);
	    // 0 marks the lines stale so the next layout() recomputes them; a layout for width 0 right
	    // after an append is skipped.
	    currentWidth = 0;
	}
	
	/** Appends substring slice. */
	public final void appendText(String text, int start, int end) {
	    // substring throws on a slice outside the text.
	    emitText(text.substring(start, end));
	}
	
	/** Appends single space. */
	public final void appendSpace() {
	    emitText(new StringBuffer().append("").append(' ').toString());
	}
	
	/* ------------------------------
	   ---- STYLE COMMANDS ----
	   ------------------------------ */
	
	/** Appends an inline image command. */
	public final void pushIndent(int indent) {
		// Emits type 1: cmd[1] is a sprite id, and ids of 0 or below take no space.
		int[] command = new int[] {1, indent};
		commands.add(command); 
		currentWidth = 0;
	}
	
	/** Appends a style change for following text. */
	public final void pushAlign(int align) {
		int[] command = new int[] {4, align};
		commands.add(command);
		currentWidth = 0;
	}
	
	/** Appends a horizontal alignment command using one factor for both terms. */
	public final void pushSpacing(int space) {
		// Type 5 carries two factors: the segment x is renderWidth times the first minus segW
		// times the second, in the 16.16 scale computeBounds shifts by.
		int[] command = new int[] {5, space, space};
		commands.add(command);
		currentWidth = 0;
	}	
	
	/** Appends a horizontal alignment command with two factors. */
	public final void pushPadding(int align, int space) {
		int[] command = new int[] {5, align, space};
		commands.add(command);
		currentWidth = 0;
	}
	
	/** Appends a vertical alignment command. */
	public final void pushWidth(int width) {
		int[] command = new int[] {6, width};
		commands.add(command);
		currentWidth = 0;
	}
	
	/** Appends a line break without extra height. */
	public final void resetMargin() { pushMargin(0); }
		
	/** Appends a line break with the given height. */
	public final void pushMargin(int margin) {
		int[] command = new int[] {7, margin};
		commands.add(command);
		currentWidth = 0;
	}

	/** Appends a flagged line break. */
	public final void pushLineBreak() {
		int[] command = new int[] {10, 0};
		commands.add(command);
		currentWidth = 0;
	}

	/** Appends a horizontal gap. */
	public final void pushLeading(int leading) {
		int[] command = new int[] {8, leading};
		commands.add(command);
		currentWidth = 0;
	}
	/** Returns command at index. */
	private int[] getCommand(int i) {
	    // Commands are int arrays, type then operands; type 2 reads width and height from cmd[2]
	    // and cmd[3], and type 3 (colour) is only read by draw.
	    return (int[]) commands.get(i);
	}

    /* ------------------------------
       LAYOUT - line breaking and alignment
       ------------------------------ */
    
    /**
     * Computes line breaks for the current command stream and fills the
     * lines list.
     *
     * @param renderWidth the width available for every line
     * @param justify true to shift all lines left by the slack they share
     *                and shrink the used width accordingly
	 */
	public final void layout(int renderWidth, boolean justify) {
	    // Skip when the last layout was done for the same width.
	    if (currentWidth == renderWidth) return;
	    currentWidth = renderWidth;
	
	    final ObjectList2 commands = this.commands;
	    int nCommands = commands.size();
	
	    lines.clear();
	    cursor.size = 0;
	    usedWidth = 0;
	    usedHeight = 0;
	
	    // Width and height of the current segment, and OR of its flags.
	    int segW = 0, segH = 0, flags = 0;
	
	    boolean prevWasJoin = false;
	
	    int[] state = new int[10];
	    state[6] = 0; // horizontal alignment factor
	    state[7] = 0; // second horizontal alignment factor
	    state[8] = maxWidth; // vertical alignment factor
	    state[4] = style; // current style
	    state[5] = 0;
	
	    int i = 0;
	    while (i < nCommands) {
	        // Alignment in effect before this command.
	        final int leading = state[6], spacing = state[7];
	
	        // First command on a fresh line.
	        final boolean freshLine = (segW == 0);
	
	        // Offset into the text where a previous wrap stopped.
	        final int start = state[1];
	
	        // Remaining horizontal space on the current line.
	        final int avail = renderWidth - segW;
	
	        // bRet: 0 = continue, 1 = end line, 2 = alignment change, 3 = move command to next line
	        int bRet;
	        // start, leading and spacing above are read before this clears state, so a wrapped
	        // command resumes at its offset and a segment closed by an alignment change keeps the
	        // alignment it was built with.
	        RandomUtil.clearMetrics(state);
	
	        final int[] cmd = getCommand(i);
	        final int cmdType = cmd[0];
	        final int cmdVal = cmd[1];
	        state[0] = cmdType;
	        state[1] = 0;
	        state[9] = 0;
	
	        String text = null;
	        measure: {
	            switch (cmdType) {
	
	                case 0: // text resolved from resources
	                    text = Resources.getString(cmdVal);
	                    break;
	                case 9: // text from the string table
	                    text = (String) strings.get(cmdVal);
	                    break;
	                case 1: // inline image
	                    if (cmdVal > 0) {
	                        state[2] = Engine.spriteWidth(cmdVal);
	                        state[3] = Engine.spriteHeight(cmdVal);
	                    }
	                    break;
	                case 4: // style change
	                    state[4] = cmdVal;
	                    break;
	                case 2: // fixed dimensions
	                    state[2] = cmd[2];
	                    state[3] = cmd[3];
	                    break;
	                case 8: // horizontal gap
	                    state[2] = cmdVal;
	                    break;
	                case 7: // line break with height
	                    state[3] = cmdVal;
	                    bRet = 1;
	                    break measure;
	                case 10: // flagged line break
	                    state[9] |= 1;
	                    bRet = 1;
	                    break measure;
	                case 5: // horizontal alignment
	                    state[6] = cmdVal;
	                    state[7] = cmd[2];
	                    bRet = 2;
	                    break measure;
	                case 6: // vertical alignment
	                    state[8] = cmdVal;
	                    break;
	                default:
	                    break;
	            }
	
	            // Text that does not fit is wrapped or moved to the next line.
	            if (text != null) {
	                state[3] = Engine.fontHeight(state[4]);
	                int textLen = text.length();
	                state[2] = Engine.substringWidth(state[4], text, start, textLen - start);
	
	                if (state[2] > avail) {
	                    scratch[0] = start;
	                    scratch[1] = textLen;
	                    boolean wrap = TextUtil.wrapText(scratch, state[4], text, avail, freshLine);
	
	                    // No break point on a non-fresh line: move to the next line.
	                    if (!freshLine && !wrap) {
	                        state[2] = 0;
	                        bRet = 3;
	                    } else {
	                        int wS = scratch[0];
	                        int wE = scratch[1];
	
	                        if (wE <= textLen) {
	                            state[2] = Engine.substringWidth(state[4], text, wS, wE - wS);
	
	                            // Skip whitespace after the break point.
	                            while (wE < textLen) {
	                                char schar = text.charAt(wE);
	                                if (!TextUtil.isSpace(schar)) break;
	                                wE++;
	                            }
	                            // A non-zero state[1] keeps i on this command, so the rest of the
	                            // text is laid out next pass.
	                            state[1] = wE;
	                            bRet = 1;
	                        } else {
	                            bRet = state[2] > avail ? 1 : 0;
	                        }
	                    }
	                } else {
	                    bRet = state[2] > avail ? 1 : 0;
	                }
	            } else {
	                // An item wider than what is left of the line moves to the next line.
	                bRet = state[2] > avail && !freshLine ? 3 : 0;
	            }
	        }
	
	        // A moved item is not counted; since 3 needs a non-fresh line, the next pass places it
	        // on the new line and the loop cannot stall.
	        if (bRet != 3) {
	            segW += state[2];
	            segH = MathUtil.max(segH, state[3]);
	        }
	
	        flags |= state[9];
	
	        // An alignment change closes a segment only when it holds something.
	        if (bRet == 1 || bRet == 3 || (bRet == 2 && segW > 0)) {
	            addSegment(renderWidth, leading, spacing, segW, segH, i, state[1], prevWasJoin, flags);
	
	            segH = segW = flags = 0;
	            // A segment right after an alignment change may share the row of the one before.
	            prevWasJoin = (bRet == 2);
	        }
	
	        // Stay on the same command while it was moved or only partly consumed.
	        if (bRet != 3 && state[1] == 0) i++;
	    }
	
	    // Flush the final partial segment.
	    if (segW > 0) addSegment(renderWidth, state[6], state[7], segW, segH, nCommands, 0, prevWasJoin, flags);
	
		if (lines.size() > 0) {
			usedWidth = renderWidth;

			if (justify) {
				int minLeft = 0;
				int minRight = 0;
				// Pass 0 finds the smallest left and right margins, counting empty lines as
				// centred; pass 1 shifts every line left by minLeft. Lines at x 30 width 100 and x
				// 50 width 120 in 200 give margins 30 and 30, so usedWidth is 140.
				for (int pass = 0; pass < 2; pass++) {
					for (int idx = 0; idx < lines.size(); idx++) {
						int[] cursorState = (int[]) lines.get(idx);
						if (pass == 0) {
							int mid = renderWidth >> 1;
							int left = mid;
							int right = mid;
							if (cursorState[2] > 0) {
								left = cursorState[0];
								right = renderWidth - cursorState[0] - cursorState[2];
							}
							if (idx == 0) {
								minLeft = left;
								minRight = right;
							} else {
								minLeft = MathUtil.min(minLeft, left);
								minRight = MathUtil.min(minRight, right);
							}
						} else {
							cursorState[0] -= minLeft;
						}
					}
				}
				usedWidth = renderWidth - minLeft - minRight;
			}

	    	int[] lastLine = (int[]) lines.get(lines.size() - 1);
	    	// Height runs to the bottom of the last segment.
	    	usedHeight = lastLine[1] + lastLine[3];
		}
	}

	/**
	 * Registers a completed line segment and recomputes the total text length.
	 *
	 * @param renderWidth width available for the segment
	 * @param leadingNum alignment factor applied to the render width
	 * @param leadingDIv alignment factor applied to the segment width
	 * @param segW segment width
	 * @param segH segment height
	 * @param drawEnd index of the command where the segment ends
	 * @param reuseStartIndex text offset in that command where the segment ends
	 * @param continuation true if the segment follows an alignment change
	 * @param flags OR'd attributes
	 * @return line tuple as added to lines list
	 */
	private int[] addSegment(int renderWidth, int leadingNum, int leadingDIv,
	                              int segW, int segH, int drawEnd,
	                              int reuseStartIndex, boolean continuation, int flags) {
	
		// Same formula as computeBounds, through FixedMath.toInt.
		int offX = FixedMath.toInt(leadingNum * renderWidth - leadingDIv * segW);
	
		boolean newRow = true;
		int offY = 0;
	
		// A segment after an alignment change shares the previous row
		// when the two do not overlap horizontally.
		if (lines.size() > 0) {
			// Without a continuation the new segment starts below the previous one.
			int[] prev = (int[]) lines.get(lines.size() - 1);
			offY = prev[1] + prev[3];
	
			if (continuation) {
				computeBounds(bounds1, segW, renderWidth, leadingNum, leadingDIv);
				computeBounds(bounds2, prev[2], renderWidth, prev[6], prev[7]);
				// Segments that overlap horizontally go on a new row; otherwise this one joins the
				// previous row, whose height becomes the larger of the two.
				boolean sameColumn = bounds1[0] < bounds2[1]
					&& bounds1[1] > bounds2[0]; // overlap test
				newRow = sameColumn;
			}
			if (!newRow) {
				offY = prev[1];
				prev[3] = MathUtil.max(segH, prev[3]);
				segH = prev[3];
			}
		}
	
		if (newRow) {
			// cursor gets a pair per row: its first line index and the text length before it.
			cursor.add(lines.size());
			cursor.add(textLength);
		}
	
	    // Layout:
	    // 0: offset X
	    // 1: offset Y
	    // 2: segW
	    // 3: segH
	    // 4: end command index
	    // 5: end text offset
	    // 6: leading
	    // 7: spacing
	    // 8: flags
		int[] currentLine = new int[9];
		currentLine[0] = offX;
		currentLine[1] = offY;
		currentLine[2] = segW;
		currentLine[3] = segH;
		currentLine[4] = drawEnd;
		currentLine[5] = reuseStartIndex;
		currentLine[6] = leadingNum;
		currentLine[7] = leadingDIv;
		currentLine[8] = flags;
	
		lines.add(currentLine);
	
	    // Recompute the total text length over all lines.
		resetCursor(cursorState);
		
		// textLength counts text characters plus one per inline item or fixed box, over all lines
		// so far; e.g. "Hi" and an image give 3.
		int start = 0, seg;
		while (advanceCursor(cursorState)) {
	        int command = cursorState[4];
	        int idx = cursorState[15];
	        int[] cmd = getCommand(idx);
	        measure: {
	            String text;
	            switch (command) {
	                case 0:
	                    text = Resources.getString(cmd[1]);
	                    break;
	                case 9:
	                    text = (String) strings.get(cmd[1]);
	                    break;
	                case 1:
	                case 2:
	                    // inline items count as one character
	                    seg = 1;
	                    break measure;
	                default:
	                    seg = 0;
	                    break measure;
	            }
	            int textLen = text.length();
	            // Only the slice on this line counts: from the item's start offset up to the
	            // line's end offset in its last command.
	            seg = (idx == cursorState[9] ? cursorState[11] : textLen) - cursorState[16];
	        }
			start += seg;
		}
		textLength = start;
	
		return currentLine;
	}

	/** Computes fixed-point bounds. */
	private static void computeBounds(int[] outXY, int width, int renderWidth,
	                                  int leadingNum, int leadingDenom) {
	    // 16.16 fixed point: renderWidth 200, width 80 and both factors 32768 give 60..140,
	    // centred; factors 0 and 0 align left.
	    outXY[0] = (renderWidth * leadingNum - leadingDenom * width) >> 16;
	    outXY[1] = outXY[0] + width;
	}

	/* ------------------------------
	   ---- CURSOR ----
	   ------------------------------ */

	/** Initializes cursor. */
	private void resetCursor(int[] c) {
	    ArrayUtil.fillArray(c, 0);
	    c[5] = -1;
	    c[6] = style;
	    c[7] = maxWidth;
	}

	/** Advances to next drawable unit. */
	private boolean advanceCursor(int[] c) {
		// Cursor record: 0..3 item x, y, width, height; 4 command type; 5 line index; 6 font; 7
		// vertical factor; 8 next command; 9 line's end command; 10 next text offset; 11 line's
		// end text offset; 12 line height; 13 pen x; 14 line y; 15 item command; 16 item text
		// start.
		while (true) {
			int lineCount = lines.size();
			int lineIdx = c[5];
			if (lineIdx >= lineCount) {
				return false;
			}
	
			// The end command is covered only up to txtEnd; a txtEnd of 0 leaves it wholly to the
			// next line.
			int cmdIdx = c[8];
			int cmdEnd = c[9];
			int txtIdx = c[10];
			int txtEnd = c[11];
	
			// Still in same line?
			if (cmdIdx < cmdEnd || (txtEnd > 0 && txtIdx < txtEnd)) {
	
				int cstate;
	
				c[15] = cmdIdx;
				c[16] = txtIdx;
	
				int width = 0, height = 0;
				{
					int[] cmd = getCommand(cmdIdx);
					cstate = cmd[0];
					int val = cmd[1];
					c[4] = cstate;
	
					String str = null;
					switch (cstate) {
						case 0: str = Resources.getString(val); break;
						case 9: str = (String)strings.get(val); break;
						case 1: // image
							if (val > 0) {
								width = Engine.spriteWidth(val);
								height = Engine.spriteHeight(val);
							}
							break;
						case 2: // fixed dimensions
							width = cmd[2];
							height = cmd[3];
							break;
						case 8: // horizontal gap
							width = val;
							break;
						default:
							if (cstate == 7) height = val; // line break height
							else if (cstate == 6) c[7] = val; // vertical alignment
							else if (cstate == 4) c[6] = val; // style
							break;
					}
	
					// Measure the part of the text that belongs to this line.
					if (str != null) {
						int strLen = str.length();
						// The line's last command is measured only up to txtEnd.
						strLen = cmdIdx == cmdEnd ? txtEnd : strLen;
						width = Engine.substringWidth(c[6], str, txtIdx, strLen - txtIdx);
						height = Engine.fontHeight(c[6]);
					}
				}
	
				// Vertical position within the line by the alignment factor.
				int x = c[13];
				int y = c[14] + FixedMath.toInt(c[7] * (c[12] - height));
	
				c[0] = x;
				c[1] = y;
				c[2] = width;
				c[3] = height;
				c[13] += width;
				// After the end command txtIdx stays at txtEnd and cmdIdx at cmdEnd, so the next
				// line resumes mid-text where the wrap stopped.
				if (cmdIdx < cmdEnd) {
					txtIdx = 0;
					++cmdIdx;
				}
				else {
					txtIdx = txtEnd;
				}
				c[8] = cmdIdx;
				c[10] = txtIdx;
				return true;
			}
	
			if (lineIdx + 1 >= lineCount) {
				break;
			}
			// Load the next line's bounds.
			int[] line = (int[])lines.get(++lineIdx);
			c[5] = lineIdx;
			c[13] = line[0];
			c[14] = line[1];
			c[12] = line[3];
			c[9] = line[4];
			c[11] = line[5];
		}
		return false;
	}

	/* ------------------------------
	   ---- DRAW ----
	   ------------------------------ */

	/**
     * Draws the laid out commands at the given origin, skipping items outside
     * the vertical clip range.
	 */
	public final void draw(int originX, int originY) {
	 
	    // Local count of characters and inline items still to draw; drawing stops when it reaches
	    // 0.
	    int textLength = this.textLength;
	
	    // Font of the text drawn; type 4 commands change it as they are passed.
	    int curStyle = style;

	    resetCursor(cursorState);
	
	    final int top = Engine.getClipY(),
                top2 = Engine.getClipHeight();
	    final int bottom = top + top2;
	    while (advanceCursor(cursorState)
	    		&& textLength > 0) {
	
	        boolean vertical = false;
	        final int cmdIndex = cursorState[15];
	        final int command = cursorState[4];
	        int x = originX + cursorState[0],
                y = originY + cursorState[1],
                h = cursorState[3];
	        // Items are drawn only when they meet the clip rows top..bottom.
	        if (y + h >= top && y < bottom) {
	            vertical = true;
	        }
	        final int value = this.getCommand(cmdIndex)[1];
	        String text = null;
	        switch (command) {
	
	            case 0:
	                text = Resources.getString(value);
	                break;
	            case 9:
	                text = (String) strings.get(value);
	                break;
	            case 1:
	                if (vertical && value > 0)  {
	                	Engine.drawSprite(value, x, y);
	                }
	                --textLength;
	                break;
	            case 3:
	            	// Colour commands take effect only here and stay set on Engine after draw.
	            	Engine.setArgbColor(value);
                    break;
	            case 4:
					curStyle = value;
	                break;
	            case 2:
	                --textLength;
	                break;
                default:
                    break;
	        }
	
	        if (vertical && (text != null)) {
				int strLen = text.length();
				strLen = (cmdIndex == cursorState[9] ? cursorState[11] : strLen) - cursorState[16];
	        	
				// The slice is cut to the remaining count.
				strLen = (textLength < strLen) ? textLength : strLen;
				Engine.drawSubstring(curStyle, text, cursorState[16], strLen, x, y);
				textLength -= strLen;
        	}
	    }
	}

public final String toString() {
    return super.toString();
}
}

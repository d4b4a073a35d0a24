/*
 * Parses an XML-like byte file with a hand-written state machine and passes each start or
 * self-closing tag, with its attributes, to a ConfigParser through applyEntry. Bytes are read one
 * or two at a time, every character is echoed to standard output, and line breaks are counted but
 * never reach the states. A Stack records the state to resume after a tag, entity, comment,
 * declaration or CDATA section. depth tracks open elements, so closing the root stops all further
 * reporting. Text content, end tag names and CDATA content are collected but never reported.
 */
import java.util.Hashtable;
import java.util.Stack;

public final class XmlParser {
    /**
     * Receives every applyEntry call; parse sets it, and all parses share it.
     */
    public static ConfigParser handler;

    // Character-driven state machine that reports every start tag and its attributes to the handler.
    private static final void parseBytes(byte[] data) {
        // line and column are used only in the diagnostic strings built in the error branches.
        int column = 0;
        boolean skipNext = false;
        int line = 1;
        int depth = 0;
        // States by role: 15 before the root, 1 element content, 2 entity, 3 tag name, 4 end tag,
        // 5 just after '<', 6 attribute name, 7 quoted value, 8 between attributes, 9 waiting for
        // '=', 10 waiting for a quote, 11 after the root, 12 self-close, 13 comment, 14
        // declaration, 16 CDATA.
        int state = 15;
        char quote = '"';
        String attrValue = null;
        String attrName = null;
        String tagName = null;
        Hashtable attributes = null;
        // Holds the state to resume once the construct being read ends.
        Stack stateStack = new Stack();
        StringBuffer text = new StringBuffer();
        StringBuffer entity = new StringBuffer();
        int pos = 0;

        while(pos < data.length) {
            char ch;
            byte[] charBytes;
            // A negative lead byte marks a two-byte character.
            if(data[pos] < 0) {
                // The first byte forms the high half and the second is added as a signed value; a
                // negative byte at the very end of data makes reading data[pos + 1] throw
                // ArrayIndexOutOfBoundsException.
                ch = (char)((data[pos] << 8) + data[pos + 1]);
                charBytes = new byte[]{data[pos++], data[pos++]};
            } else {
                ch = (char)data[pos];
                charBytes = new byte[]{data[pos++]};
            }

            // chunk decodes the one or two bytes with the platform's default charset and is what
            // the buffers receive, while ch alone drives the state choice.
            String chunk = new String(charBytes);
            System.out.print(chunk);
            // A line feed following a carriage return is skipped.
            if(ch == '\n' && skipNext) {
                skipNext = false;
            } else {
                skipNext = false;
                // Because line breaks are consumed here, no state ever sees a line feed or
                // carriage return, so they never enter names, text or attribute values.
                if(ch == '\n') {
                    ++line;
                    column = 0;
                    continue;
                }

                if(ch == '\r') {
                    skipNext = true;
                    ++line;
                    column = 0;
                    continue;
                }

                ++column;
                switch(state) {
                    // In content, '<' saves state 1 for the tag to return to and discards the text
                    // gathered so far; '&' saves 1 so the decoded entity comes back here.
                    case 1:
                        if(ch == '<') {
                            stateStack.push(new Integer(state));
                            state = 5;
                            if(text.length() > 0) {
                                text.setLength(0);
                            }
                        } else if(ch == '&') {
                            stateStack.push(new Integer(state));
                            state = 2;
                            entity.setLength(0);
                        } else {
                            text.append(chunk);
                        }
                        break;
                    case 2:
                        // The entity name is decoded into text, then the state that met the '&'
                        // resumes. For example "&#65;" and "&#x41;" both append 'A', and an
                        // unknown name adds nothing.
                        if(ch == ';') {
                            state = popState(stateStack);
                            String name = entity.toString();
                            entity.setLength(0);
                            if(name.equals("lt")) {
                                text.append('<');
                            } else if(name.equals("gt")) {
                                text.append('>');
                            } else if(name.equals("amp")) {
                                text.append('&');
                            } else if(name.equals("quot")) {
                                text.append('"');
                            } else if(name.equals("apos")) {
                                text.append('\'');
                            } else if(name.startsWith("#")) {
                                // A name such as "#zz" that is not a number throws
                                // NumberFormatException.
                                text.append((char)(name.startsWith("#x") ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1))));
                            } else {
                                (new StringBuffer("Unknown entity: &")).append(name).append(";").append("line=").append(line).append(" col=").append(column).toString();
                            }
                        } else {
                            entity.append(chunk);
                        }
                        break;
                    // The name buffer already holds the character appended in state 5, so "<!--"
                    // matches "!-" at its second dash, "<![CDATA[" matches "![CDATA" at '[', and
                    // "<!DOCTYPE" matches "!DOCTYP" at 'E'.
                    case 3:
                        if(ch == '>') {
                            // A bare start tag such as "<item>" takes its name here and is
                            // reported with the empty Hashtable made in state 5.
                            if(tagName == null) {
                                tagName = text.toString();
                            }

                            text.setLength(0);
                            ++depth;
                            XmlParser.handler.applyEntry(tagName, attributes);
                            tagName = null;
                            attributes = new Hashtable();
                            state = popState(stateStack);
                        } else if(ch == '/') {
                            state = 12;
                        } else if(ch == '-' && text.toString().equals("!-")) {
                            state = 13;
                        } else if(ch == '[' && text.toString().equals("![CDATA")) {
                            state = 16;
                            text.setLength(0);
                        } else if(ch == 'E' && text.toString().equals("!DOCTYP")) {
                            text.setLength(0);
                            state = 14;
                        } else if(ch == ' ') {
                            tagName = text.toString();
                            text.setLength(0);
                            state = 8;
                        } else {
                            text.append(chunk);
                        }
                        break;
                    case 4:
                        // The end tag's name is not matched against its start tag; returning depth
                        // to 0 moves to state 11, which no case handles, so anything after the
                        // root is only echoed.
                        if(ch == '>') {
                            state = popState(stateStack);
                            tagName = text.toString();
                            text.setLength(0);
                            --depth;
                            if(depth == 0) {
                                state = 11;
                            }
                        } else {
                            text.append(chunk);
                        }
                        break;
                    case 5:
                        // The saved state is popped and pushed back, except for '?', where it
                        // stays popped and the '>' closing the declaration pops again, which at
                        // top level finds the stack empty and gives 15.
                        int previous = popState(stateStack);
                        if(ch == '/') {
                            stateStack.push(new Integer(previous));
                            state = 4;
                        } else if(ch == '?') {
                            state = 14;
                        } else {
                            stateStack.push(new Integer(previous));
                            state = 3;
                            tagName = null;
                            attributes = new Hashtable();
                            text.append(chunk);
                        }
                        break;
                    case 6:
                        // An attribute name ends at a space, after which state 9 waits for '=', or
                        // directly at '='.
                        if(ch == ' ') {
                            attrName = text.toString();
                            text.setLength(0);
                            state = 9;
                        } else if(ch == '=') {
                            attrName = text.toString();
                            text.setLength(0);
                            state = 10;
                        } else {
                            text.append(chunk);
                        }
                        break;
                    case 7:
                        // Only the quote that opened the value ends it, so the other kind may
                        // appear inside; a repeated attribute name overwrites the earlier value in
                        // the Hashtable.
                        if(ch == quote) {
                            attrValue = text.toString();
                            text.setLength(0);
                            attributes.put(attrName, attrValue);
                            state = 8;
                        } else if(" \r\n\t".indexOf(ch) >= 0) {
                            // Only space and tab can reach this branch, since line breaks are
                            // consumed earlier; each is stored as a space.
                            text.append(' ');
                        } else if(ch == '&') {
                            // State 7 is saved so the decoded entity lands in the value's text.
                            stateStack.push(new Integer(state));
                            state = 2;
                            entity.setLength(0);
                        } else {
                            text.append(chunk);
                        }
                        break;
                    case 8:
                        // '>' reports the tag with its collected attributes and resumes the saved
                        // state; any other non-space character starts the next attribute name.
                        if(ch == '>') {
                            state = popState(stateStack);
                            XmlParser.handler.applyEntry(tagName, attributes);
                            ++depth;
                            tagName = null;
                            attributes = new Hashtable();
                        } else if(ch == '/') {
                            state = 12;
                        } else if(ch != ' ') {
                            state = 6;
                            text.append(chunk);
                        }
                        break;
                    case 9:
                        // Spaces and any character other than '=' leave the state at 9.
                        if(ch == '=') {
                            state = 10;
                        } else if(ch != ' ') {
                            (new StringBuffer("Error in attribute equal processing. line: ")).append(line).append(" col:").append(column).toString();
                        }
                        break;
                    case 10:
                        // The quote seen here is remembered so state 7 ends on the same one.
                        if(ch == '"' || ch == '\'') {
                            quote = ch;
                            state = 7;
                        } else if(ch != ' ') {
                            (new StringBuffer("Error in attribute rvalue processing. line: ")).append(line).append(" col:").append(column).toString();
                        }
                        break;
                    case 12:
                        // Reached from '/' in states 3 and 8; the tag is reported on the next
                        // character even when that is not '>', and depth does not change because
                        // the element closes itself.
                        if(tagName == null) {
                            tagName = text.toString();
                        }

                        if(ch != '>') {
                            (new StringBuffer("Expected > for tag: <")).append(tagName).append("/>").append("line=").append(line).append(" col=").append(column).toString();
                        }

                        XmlParser.handler.applyEntry(tagName, attributes);
                        if(depth != 0) {
                            text.setLength(0);
                            attributes = new Hashtable();
                            tagName = null;
                            state = popState(stateStack);
                        } else {
                            // A self-closing root ends the document, as in state 4.
                            state = 11;
                        }
                        break;
                    case 13:
                        // The buffer still begins with "!-", so for "<!-- a -->" the text before
                        // '>' is "!- a --" and the comment closes there.
                        if(ch == '>' && text.toString().endsWith("--")) {
                            text.setLength(0);
                            state = popState(stateStack);
                        } else {
                            text.append(chunk);
                        }
                        break;
                    case 14:
                        // Declarations and DOCTYPE are skipped up to the first '>'; a return to
                        // content state 1 becomes 15, so characters before the next '<' are
                        // ignored, entities included.
                        if(ch == '>') {
                            state = popState(stateStack);
                            if(state == 1) {
                                state = 15;
                            }
                        }
                        break;
                    case 15:
                        // Everything before the first '<' is skipped; pushing 1 makes the first
                        // tag return to content.
                        if(ch == '<') {
                            stateStack.push(new Integer(1));
                            state = 5;
                        }
                        break;
                    case 16:
                        // The section ends at a '>' that follows "]]", and its text is cleared
                        // before the saved state resumes, so CDATA content is dropped.
                        if(ch == '>' && text.toString().endsWith("]]")) {
                            text.setLength(text.length() - 2);
                            text.setLength(0);
                            state = popState(stateStack);
                        } else {
                            text.append(chunk);
                        }
                }
            }
        }

    }

    // Falls back to the initial state when nothing was pushed.
    private static int popState(Stack stack) {
        return stack.empty()?15:((Integer)stack.pop()).intValue();
    }

    public static void parse(ConfigParser parser, String path) {
        // The handler must be set before parseBytes starts, because every applyEntry call goes
        // through the static field.
        handler = parser;
        parseBytes(ByteConverter.loadBytes(path));
    }
}

/*
 * Runs a full-screen 240x320 activation prompt as a small state machine kept in the static field
 * state. activate returns false at once when state is 2; otherwise it calls beginPrompt, which
 * sets state 6 and lets pollKeys move it on. activate then records exit code 12 for state 2 and
 * reports success only for state 1. drawPrompt maps the current state through layoutFor to a
 * message and two soft-key labels, builds the text with messageFor, wraps it and draws it centred.
 * The shared fields carrierId and operatorCode choose the price and error wording.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class ActivationPrompt
{
    /**
     * Small plain system font. fontHeight is read once at class load and also serves as the
     * assumed width of one character when placing the right-hand label.
     */
    static Font smallFont = Font.getFont(0, 0, 8);
    static int fontHeight = smallFont.getHeight();
    static String operatorCode;
    static String protocol = "HTTP";
    /**
     * Texts addressed by index: layout rows pick 0, 1, 3, 4 or 7, messageFor appends 5, and
     * errorMessage substitutes 8 to 14 according to carrierId.
     */
    static final String messages[] = {
        "\u6fc0\u6d3b\u672c\u6e38\u620f\u9700", "\u7f51\u7edc\u8fde\u63a5\u4e2d\uff0c\u8bf7\u7a0d\u5019\uff01", "\u672c\u6b3e\u6e38\u620f\u514d\u8d39\u3002\u6fc0\u6d3b\u672c\u6e38\u620f\u97000\u5143\u3002", "\u6210\u529f\u6fc0\u6d3b\uff0c\u6210\u529f\u6263\u8d39", "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u9519\u8bef\u4ee3\u7801\uff1a", "\u6fc0\u6d3b\u540e\u4e0d\u518d\u4ea7\u751f\u5176\u4ed6\u8d39\u7528\u3002", "\u672c\u6b21\u6fc0\u6d3b\u514d\u8d39\u3002", "games.example\u5206\u4eab", "\u60a8\u8fd8\u6ca1\u6709\u8ba2\u8d2d\u8be5\u5957\u9910\uff0c\u8bf7\u5411\u4e2d\u56fd\u79fb\u52a8\u8ba2\u8d2d\u3002", "\u60a8\u7684\u624b\u673a\u5df2\u6b20\u8d39\u3002", 
        "\u60a8\u4e0d\u662f\u4e2d\u56fd\u79fb\u52a8\u5ba2\u6237\u3002", "\u51fa\u73b0\u7f51\u7edc\u5f02\u5e38\u3002", "\u7cfb\u7edf\u7e41\u5fd9\uff01", "\u7cfb\u7edf\u5f02\u5e38\uff01", "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25\uff01"
    };
    static final String buttonLabels[] = {
        "\u786e\u5b9a", "\u8fde\u63a5", "\u9000\u51fa"
    };
    /**
     * Each row is {message index, left label index, right label index}, where -1 leaves that soft
     * key blank.
     */
    static final int menuLayouts[][] = {
        {
            0, 1, 2
        }, {
            1, -1, -1
        }, {
            4, -1, 2
        }, {
            3, 0, -1
        }, {
            7, 0, -1
        }
    };
    static byte keyBuffer[] = new byte[1];
    /**
     * State 6 is set by beginPrompt, and states 3, 6 and 7 react to keys in pollKeys. State 1
     * means activated and 2 means refused. States without a layout draw nothing.
     */
    static int state = 0;
    static int carrierId;
    static int keyLayouts[][] = {
        {
            16, 32
        }, {
            16, 64
        }, {
            16, 128
        }, {
            16, 2
        }, {
            16, 4
        }, {
            16, 8
        }, {
            16, 256
        }, {
            16, 512
        }, {
            32, 16
        }, {
            32, 32
        }
    };


    
    static final boolean activate(MIDlet midlet)
    {
        // Once refused, later calls return false without showing the prompt again.
        if(state == 2)
            return false;
        beginPrompt(midlet);
        switch(state)
        {
        default:
            break;

        case 2: // '\002'
            Resources.exitCode = 12;
            break;
        }
        return state == 1;
    }
	

    
    /**
     * Returns the shared menuLayouts row itself, or null for any state not listed, which makes
     * drawPrompt draw nothing. Writing into the returned row changes later layouts.
     */
    static final int[] layoutFor(int state)
    {
        int result[] = null;
        switch(state)
        {
        default:
            break;

        case 3: // '\003'
            result = menuLayouts[0];
            break;

        case 4: // '\004'
        case 5: // '\005'
            result = menuLayouts[1];
            break;

        case 6: // '\006'
            // Row 3 (message 3, left label 0) is used only when carrierId is 1300; any other
            // carrier gets row 4.
            result = carrierId != 1300 ? menuLayouts[4] : menuLayouts[3];
            break;

        case 7: // '\007'
            result = menuLayouts[2];
            break;
        }
        return result;
    }

    /**
     * Appends 0 or 10 for the two listed operator codes and 12 for anything else, including null,
     * because equals on a literal with null is false. A fixed suffix follows the amount.
     */
    static final StringBuffer appendPrice(StringBuffer stringbuffer)
    {
        int i = 12;
        if("110221108000".equals(operatorCode))
            i = 0;
        else
        if("110221109000".equals(operatorCode))
            i = 10;
        return stringbuffer.append(i).append("\u5143\u3002");
    }
    
    /**
     * The wording depends on the current state, not on index. State 3 wraps the message in a
     * lead-in, the price and messages[5]. State 6 appends the price (except for message 7) and a
     * closing line. State 7 turns it into an error text. Any other state returns the message
     * unchanged.
     */
    static final String messageFor(int index)
    {
        String result = null;
        String message = messages[index];
        switch(state)
        {
        default:
            result = message;
            break;

        case 3: // '\003'
            result = appendPrice((new StringBuffer("\u8bf7\u8fde\u63a5\u7f51\u7edc\u6fc0\u6d3b\u6e38\u620f\uff01\u4e00\u6b21\u6fc0\u6d3b\uff0c\u7ec8\u8eab\u4f7f\u7528\uff01")).append(message)).append(messages[5]).toString();
            break;

        case 6: // '\006'
            StringBuffer stringbuffer = new StringBuffer(message);
            if(index != 7)
                appendPrice(stringbuffer);
            stringbuffer.append("\u8bf7\u6309\u786e\u5b9a\u8fdb\u5165\u6e38\u620f\u3002");
            result = stringbuffer.toString();
            break;
        
        case 7: // '\007'
            result = errorMessage(message);
            break;
        }
        return result;
    }    

	

    /**
     * Known carrierId values replace s with a canned message under a fixed prefix. Any other value
     * returns s with the number appended and no prefix. For example, 9599 gives the prefix plus
     * messages[12], while 42 gives s followed by 42.
     */
    static final String errorMessage(String s)
    {
        switch(carrierId)
        {
        default:
            return (new StringBuffer(s)).append(carrierId).toString();

        case 0: // '\0'
            s = messages[14];
            break;

        case 1181: 
            s = messages[9];
            break;

        case 1312: 
        case 1316: 
            s = messages[8];
            break;

        case 1876: 
            s = messages[10];
            break;

        case 9598: 
            s = messages[13];
            break;

        case 9599: 
            s = messages[12];
            break;

        case 9601: 
        case 9699: 
            s = messages[11];
            break;
        }
        return (new StringBuffer("\u5bf9\u4e0d\u8d77\uff01")).append(s).toString();
    }

    /**
     * In state 3 both key tests run in order, so if both keys are down the second one wins and the
     * state ends at 2.
     */
    static final void pollKeys()
    {
        switch(state)
        {
        default:
            break;

        case 3: // '\003'
            if(Resources.isKeyPressed(327712))
                state = 4;
            if(Resources.isKeyPressed(0x20000))
            {
                state = 2;
                return;
            }
            break;

        case 6: // '\006'
            if(Resources.isKeyPressed(327712))
            {
                state = 1;
                return;
            }
            break;

        case 7: // '\007'
            if(Resources.isKeyPressed(0x20000))
                state = 2;
            break;
        
        }
    }
    
    static final void drawPrompt(Graphics g)
    {
        int layout[] = layoutFor(state);
        if(layout == null)
            return;
        int messageIndex = layout[0];
        int leftLabel = layout[1];
        int rightLabel = layout[2];
        int lineHeight = fontHeight + 1;
        int lineCount = 0;
        String text;
        // Wraps at 240 pixels. Because a system font is passed, StringUtil counts every character
        // as fontHeight pixels wide.
        int length = (text = StringUtil.wrapText(messageFor(messageIndex), null, 240, false, smallFont)).length();
        // Holds the end offset of each line, with room for 20 lines.
        int lineEnds[] = new int[20];
        for(int pos = 0; pos < length; pos++)
            if(text.charAt(pos) == '\n')
                lineEnds[lineCount++] = pos;

        // The last line ends at the text length, so text without a newline still yields one line.
        lineEnds[lineCount++] = length;
        // Centres the block vertically. With fontHeight 13 and 3 lines, y = (320 - 42) >> 1 = 139.
        int y = 320 - lineCount * lineHeight >> 1;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xfffffff);
        g.setFont(smallFont);
        for(int line = 0; line < lineCount; line++)
        {
            // Anchor 33 is HCENTER|BOTTOM (1|32), so each line is centred on x = 120 with y as its
            // bottom. Each substring starts just past the previous newline.
            g.drawString(text.substring(line <= 0 ? 0 : lineEnds[line - 1] + 1, lineEnds[line]), 120, y, 33);
            y += lineHeight;
        }

        if(leftLabel > -1)
            g.drawString(buttonLabels[leftLabel], 0, 320 - fontHeight, 0);
        // Treats every character as fontHeight wide, so the label ends near the right edge at x =
        // 240.
        if(rightLabel > -1)
            g.drawString(buttonLabels[rightLabel], 240 - fontHeight * buttonLabels[rightLabel].length(), 320 - fontHeight, 0);
    }

    /**
     * Forces state 6 and runs a single key poll. It returns 1 if the accept key is already down
     * and 6 otherwise.
     */
    public static final int beginPrompt(MIDlet midlet)
    {
        int i = state;
        state = 6;
        pollKeys();
        return state;
    }
  
    
}

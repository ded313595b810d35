package util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document für Textfelder, das höchstens limit Zeichen annimmt. Eingaben, die das Limit
 * überschreiten würden, werden ganz verworfen.
 */
public class JTextFieldLimit extends PlainDocument {
    private static final long serialVersionUID = 1L;
    private final int limit;

    public JTextFieldLimit(int limit) {
        super();
        this.limit = limit;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        if (str == null) {
            return;
        }
        if (getLength() + str.length() <= limit) {
            super.insertString(offset, str, attr);
        }
    }
}

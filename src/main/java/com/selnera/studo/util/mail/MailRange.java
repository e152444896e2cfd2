/*
 * Location and length range that rejects negative values and stores a zero length as one.
 */
package com.selnera.studo.util.mail;

import com.zalvafen.Range;

public final class MailRange extends Range {

    public MailRange(long location, long length) {
        super(location, length);

        // These checks run after the superclass constructor, which has already received the
        // unchecked values.
        if (!(location >= 0L)) {
            throw new IllegalArgumentException("Failed requirement.");
        } else if (!(length >= 0L)) {
            throw new IllegalArgumentException("Failed requirement.");
        } else {
            // For example, new MailRange(5, 0) ends up with a length of 1.
            if (length == 0L) {
                this.length = 1L;
            }
        }
    }

    @Override
    public String toString() {
        long currentLength = this.length;
        String lengthStr;
        // Long.MAX_VALUE prints as Int.max, giving "(location:3 + length:Int.max)".
        if (currentLength == Long.MAX_VALUE) {
            lengthStr = "Int.max";
        } else {
            lengthStr = String.valueOf(currentLength);
        }

        return "(location:" + location + " + length:" + lengthStr + ")";
    }
}
